/*
 * Runs a state query for an application as pack, send, then parse. Subclasses supply only pack and
 * parse, and doBiz wraps any failure into a service exception.
 */
package kd.ebg.aqap.business.apply.atomic;

import kd.ebg.aqap.business.apply.bank.BankQueryApplyRequest;
import kd.ebg.aqap.business.apply.bank.EBBankQueryApplyResponse;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.impl.AbstractImpl;

/**
 * Base of the application state queries (pack, send, parse).
 */
public abstract class AbstractQueryApplyImpl extends AbstractImpl implements IBankService<BankQueryApplyRequest, EBBankQueryApplyResponse, BankQueryApplyRequest> {

    public abstract String pack(BankQueryApplyRequest request);

    public abstract EBBankQueryApplyResponse parse(BankQueryApplyRequest request, String response);

    @Override
    public EBBankQueryApplyResponse doBiz(BankQueryApplyRequest request) {
        try {
            // The flag marks the packing stage before it starts, so an exception can be tied to
            // the step that raised it.
            setProcessFlag(PROCESS_PACK);
            String message = pack(request);
            String response = sendAndReceive(message);
            setProcessFlag(PROCESS_PARSE);
            return parse(request, response);
        } catch (Exception e) {
            // Checked and unchecked exceptions alike are rewrapped, so callers see a single
            // failure type.
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * Delegates to doBiz so both entry points behave alike.
     */
    public EBBankQueryApplyResponse queryApply(BankQueryApplyRequest request) {
        return doBiz(request);
    }

    @Override
    public boolean match(BankQueryApplyRequest request) {
        // Always true: every request is accepted by any implementation picked for the bank.
        return true;
    }
}
