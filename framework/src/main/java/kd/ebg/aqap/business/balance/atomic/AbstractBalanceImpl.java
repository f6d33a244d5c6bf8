package kd.ebg.aqap.business.balance.atomic;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.impl.AbstractImpl;

/**
 * Base of the balance services: doBiz packs the request, sends it to the bank login's front
 * machine, reads the answer and parses it; any failure leaves as a service exception.
 */
public abstract class AbstractBalanceImpl extends AbstractImpl
        implements IBankService<BankBalanceRequest, EBBankBalanceResponse, BankBalanceRequest> {

    public abstract String pack(BankBalanceRequest request);

    public abstract EBBankBalanceResponse parse(BankBalanceRequest request, String response);

    /**
     * A bank that never says its last page stops here.
     */
    private static final int MAX_PAGES = 10000;

    /**
     * One exchange; a service that answers page by page (isSupportPage) goes through doBizWithPage.
     */
    @Override
    public EBBankBalanceResponse doBiz(BankBalanceRequest request) {
        return isSupportPage(request) ? doBizWithPage(request) : process(request);
    }

    /**
     * The service is asked again until its parse says setLastPage(true), and the pages' balances
     * come back together; a service may merge them otherwise.
     */
    public EBBankBalanceResponse doBizWithPage(BankBalanceRequest request) {
        List<BalanceInfo> balances = new ArrayList<>(8);
        int pages = 0;
        do {
            setLastPage(false);
            EBBankBalanceResponse page = process(request);
            if (page != null && page.getBalances() != null) {
                balances.addAll(page.getBalances());
            }
            pages++;
        } while (!isLastPage() && pages < MAX_PAGES);
        return new EBBankBalanceResponse(balances);
    }

    /**
     * One exchange with the bank: pack, send, read, parse. The exception leaving it has the
     * bank's error (the parser's exception) as its cause, as the balance classes read it.
     */
    public EBBankBalanceResponse process(BankBalanceRequest request) {
        try {
            setProcessFlag(PROCESS_PACK);
            String message = pack(request);
            String response = sendAndReceive(message);
            setProcessFlag(PROCESS_PARSE);
            return parse(request, response);
        } catch (EBServiceException e) {
            throw EBExceiptionUtil.serviceException(e.getMessage(), e.getErrorCode(), e);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    public EBBankBalanceResponse balance(BankBalanceRequest request) {
        return doBiz(request);
    }

    public EBBankBalanceResponse hisBalance(BankBalanceRequest request) {
        return doBiz(request);
    }

    public EBBankBalanceResponse batchBalance(BankBalanceRequest request) {
        return doBiz(request);
    }

    @Override
    public boolean match(BankBalanceRequest request) {
        return true;
    }

    /**
     * The earliest day the bank answers for; null when it has no limit.
     */
    public LocalDate limitDate() {
        return null;
    }

    /**
     * How many accounts one batch call may carry.
     */
    public int limit() {
        return 1;
    }

    public boolean async() {
        return false;
    }

    public boolean isSupportPage(BankBalanceRequest request) {
        return false;
    }
}
