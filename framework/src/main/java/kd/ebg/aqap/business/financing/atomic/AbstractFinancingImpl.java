/*
 * Subclasses supply pack and parse; doBiz wraps them with the process flag steps and
 * sendAndReceive. redeemFinancing and queryRedeemFinancing both just run doBiz, so one subclass
 * serves whichever operation it is registered for.
 */
package kd.ebg.aqap.business.financing.atomic;

import kd.ebg.aqap.business.financing.bank.BankFinancingRequest;
import kd.ebg.aqap.business.financing.bank.EBBankFinancingResponse;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.impl.AbstractImpl;

/**
 * Base of the financing services: doBiz packs, sends to the bank login's front machine, reads and
 * parses; any failure leaves as a service exception.
 */
public abstract class AbstractFinancingImpl extends AbstractImpl implements IBankService<BankFinancingRequest, EBBankFinancingResponse, BankFinancingRequest> {

    public abstract String pack(BankFinancingRequest request);

    public abstract EBBankFinancingResponse parse(BankFinancingRequest request, String response);

    @Override
    public EBBankFinancingResponse doBiz(BankFinancingRequest request) {
        try {
            // The flag is set to packing before the message is built and to parsing after the
            // answer arrives, marking how far the exchange got.
            setProcessFlag(PROCESS_PACK);
            String message = pack(request);
            String response = sendAndReceive(message);
            setProcessFlag(PROCESS_PARSE);
            return parse(request, response);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    public EBBankFinancingResponse redeemFinancing(BankFinancingRequest request) {
        return doBiz(request);
    }

    public EBBankFinancingResponse queryRedeemFinancing(BankFinancingRequest request) {
        return doBiz(request);
    }

    @Override
    public boolean match(BankFinancingRequest request) {
        return true;
    }
}
