/*
 * Base for a bank's current/fixed state queries. queryCurrentAndFixed runs doBiz, which calls the
 * subclass's pack, sends the message through sendAndReceive and passes the reply with the original
 * request to the subclass's parse. Subclasses supply only pack and parse.
 */
package kd.ebg.aqap.business.currentandfixed.atomic;

import kd.ebg.aqap.business.currentandfixed.bank.BankCurAndFixedRequest;
import kd.ebg.aqap.business.currentandfixed.bank.EBBankCurAndFixedResponse;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.impl.AbstractImpl;

/**
 * Base of the current/fixed state queries: doBiz packs, sends to the bank login's front machine, reads and parses; any
 * failure leaves as a service exception.
 */
public abstract class AbstractQueryCAFImpl extends AbstractImpl
        implements IBankService<BankCurAndFixedRequest, EBBankCurAndFixedResponse, BankCurAndFixedRequest> {

    public abstract String pack(BankCurAndFixedRequest request);

    public abstract EBBankCurAndFixedResponse parse(BankCurAndFixedRequest request, String response);

    @Override
    public EBBankCurAndFixedResponse doBiz(BankCurAndFixedRequest request) {
        try {
            // The pack flag stays set through sendAndReceive; it switches to the parse flag only
            // once a reply has arrived.
            setProcessFlag(PROCESS_PACK);
            String message = pack(request);
            String response = sendAndReceive(message);
            setProcessFlag(PROCESS_PARSE);
            return parse(request, response);
        } catch (Exception e) {
            // Any exception from pack, send or parse, checked or not, is rethrown as a service
            // exception.
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    public EBBankCurAndFixedResponse queryCurrentAndFixed(BankCurAndFixedRequest request) {
        return doBiz(request);
    }

    /**
     * Accepts every request, so BankServices.choose takes a subclass that keeps this match in its
     * first loop.
     */
    @Override
    public boolean match(BankCurAndFixedRequest request) {
        return true;
    }
}
