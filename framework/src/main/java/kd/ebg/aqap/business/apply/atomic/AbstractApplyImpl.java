/*
 * Fixes the pack, send, parse sequence for application services. Each subclass supplies only pack
 * and parse.
 */
package kd.ebg.aqap.business.apply.atomic;

import kd.ebg.aqap.business.apply.bank.BankApplyRequest;
import kd.ebg.aqap.business.apply.bank.EBBankApplyResponse;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.impl.AbstractImpl;

/**
 * Base of the application services (pack, send, parse).
 */
public abstract class AbstractApplyImpl extends AbstractImpl implements IBankService<BankApplyRequest, EBBankApplyResponse, BankApplyRequest> {

    public abstract String pack(BankApplyRequest request);

    public abstract EBBankApplyResponse parse(BankApplyRequest request, String response);

    @Override
    public EBBankApplyResponse doBiz(BankApplyRequest request) {
        try {
            // The process flag is set before each stage, so a failure can be traced to packing or
            // to parsing.
            setProcessFlag(PROCESS_PACK);
            String message = pack(request);
            String response = sendAndReceive(message);
            setProcessFlag(PROCESS_PARSE);
            return parse(request, response);
        } catch (Exception e) {
            // Any exception, including one from sendAndReceive or parse, leaves as a service
            // exception.
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * Gives callers the same path as doBiz.
     */
    public EBBankApplyResponse apply(BankApplyRequest request) {
        return doBiz(request);
    }

    @Override
    public boolean match(BankApplyRequest request) {
        // Always matches, so any implementation picked for the bank accepts every request.
        return true;
    }
}
