/*
 * Base for bank services that ask how an earlier reconciliation stands: doBiz marks the pack
 * phase, packs the request through the subclass, exchanges the text with sendAndReceive, marks the
 * parse phase and has the subclass's parse build the answer. queryBalanceReconciliation only calls
 * doBiz, and match accepts every request until a subclass overrides it.
 */
package kd.ebg.aqap.business.balancereconciliation.atomic;

import kd.ebg.aqap.business.balancereconciliation.bank.BankQueryBalanceReconciliationRequest;
import kd.ebg.aqap.business.balancereconciliation.bank.EBBankQueryBalanceReconciliationResponse;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.impl.AbstractImpl;

/**
 * Base of the services: asks the state of balance reconciliations. (pack, send, parse).
 */
public abstract class AbstractQueryBalanceReconciliationImpl extends AbstractImpl implements IBankService<BankQueryBalanceReconciliationRequest, EBBankQueryBalanceReconciliationResponse, BankQueryBalanceReconciliationRequest> {

    public abstract String pack(BankQueryBalanceReconciliationRequest request);

    public abstract EBBankQueryBalanceReconciliationResponse parse(BankQueryBalanceReconciliationRequest request, String response);

    /**
     * Each exception, EBServiceException included, is passed whole to
     * EBExceiptionUtil.serviceException(e), unlike the balance base, which copies an
     * EBServiceException's message and code into the new exception.
     */
    @Override
    public EBBankQueryBalanceReconciliationResponse doBiz(BankQueryBalanceReconciliationRequest request) {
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

    public EBBankQueryBalanceReconciliationResponse queryBalanceReconciliation(BankQueryBalanceReconciliationRequest request) {
        return doBiz(request);
    }

    @Override
    public boolean match(BankQueryBalanceReconciliationRequest request) {
        // Accepting every request means a subclass overrides match to limit the requests it takes.
        return true;
    }
}
