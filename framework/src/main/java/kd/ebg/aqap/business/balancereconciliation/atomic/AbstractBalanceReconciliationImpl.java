/*
 * Base for bank services that send a customer's reconciliation answer: doBiz marks the pack phase,
 * calls the subclass's pack, sends the text through sendAndReceive, marks the parse phase and
 * hands the reply to the subclass's parse. balanceReconciliation only calls doBiz, and match
 * accepts every request, so a subclass narrows the accepted requests by overriding match.
 */
package kd.ebg.aqap.business.balancereconciliation.atomic;

import kd.ebg.aqap.business.balancereconciliation.bank.BankBalanceReconciliationRequest;
import kd.ebg.aqap.business.balancereconciliation.bank.EBBankBalanceReconciliationResponse;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.impl.AbstractImpl;

/**
 * Base of the services: sends a balance reconciliation (the customer confirms the bank's monthly balances). (pack, send, parse).
 */
public abstract class AbstractBalanceReconciliationImpl extends AbstractImpl implements IBankService<BankBalanceReconciliationRequest, EBBankBalanceReconciliationResponse, BankBalanceReconciliationRequest> {

    public abstract String pack(BankBalanceReconciliationRequest request);

    public abstract EBBankBalanceReconciliationResponse parse(BankBalanceReconciliationRequest request, String response);

    /**
     * Every exception, EBServiceException included, goes whole to
     * EBExceiptionUtil.serviceException(e), without the separate message-and-code path the balance
     * base uses for EBServiceException.
     */
    @Override
    public EBBankBalanceReconciliationResponse doBiz(BankBalanceReconciliationRequest request) {
        try {
            setProcessFlag(PROCESS_PACK);
            String message = pack(request);
            String response = sendAndReceive(message);
            setProcessFlag(PROCESS_PARSE);
            return parse(request, response);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    public EBBankBalanceReconciliationResponse balanceReconciliation(BankBalanceReconciliationRequest request) {
        return doBiz(request);
    }

    @Override
    public boolean match(BankBalanceReconciliationRequest request) {
        // Accepting everything means this class wins any choice among services unless a subclass
        // overrides match.
        return true;
    }
}
