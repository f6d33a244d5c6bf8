/*
 * Base for bank services that fetch balance statements: doBiz sets the pack flag, builds the
 * message with the subclass's pack, exchanges it through sendAndReceive, sets the parse flag and
 * lets the subclass's parse turn the reply into statements. balanceStatement is only doBiz, and
 * match accepts any request until a subclass overrides it.
 */
package kd.ebg.aqap.business.balancereconciliation.atomic;

import kd.ebg.aqap.business.balancereconciliation.bank.BankBalanceStatementRequest;
import kd.ebg.aqap.business.balancereconciliation.bank.EBBankBalanceStatementResponse;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.impl.AbstractImpl;

/**
 * Base of the services: fetches the bank's balance statements to reconcile. (pack, send, parse).
 */
public abstract class AbstractBalanceStatementImpl extends AbstractImpl implements IBankService<BankBalanceStatementRequest, EBBankBalanceStatementResponse, BankBalanceStatementRequest> {

    public abstract String pack(BankBalanceStatementRequest request);

    public abstract EBBankBalanceStatementResponse parse(BankBalanceStatementRequest request, String response);

    /**
     * Any failure of pack, the exchange or parse, EBServiceException included, is rewrapped by
     * EBExceiptionUtil.serviceException(e) with nothing copied out separately.
     */
    @Override
    public EBBankBalanceStatementResponse doBiz(BankBalanceStatementRequest request) {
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

    public EBBankBalanceStatementResponse balanceStatement(BankBalanceStatementRequest request) {
        return doBiz(request);
    }

    @Override
    public boolean match(BankBalanceStatementRequest request) {
        // Every request is accepted; a subclass restricts this by overriding match.
        return true;
    }
}
