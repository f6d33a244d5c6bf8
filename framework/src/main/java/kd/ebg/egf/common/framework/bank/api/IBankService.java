package kd.ebg.egf.common.framework.bank.api;

import kd.ebg.egf.common.exception.EBExceptionEnum;
import kd.ebg.egf.common.framework.bank.info.BankRequest;
import kd.ebg.egf.common.framework.bank.info.EBBankResponse;

/**
 * A bank connector's service class: one business of one bank. A bank's registration lists them;
 * the business method picks the one whose interface and match(...) fit the request.
 *
 * @param <REQ> the bank request
 * @param <RSP> the response built from the bank's answer
 * @param <M>   what match(...) looks at (the request, or a payment)
 */
public interface IBankService<REQ extends BankRequest, RSP extends EBBankResponse, M> {

    /**
     * Stages of a bank call, kept as the context's process flag while the call runs.
     */
    int PROCESS_PACK = EBExceptionEnum.PROCESS_PACK.getState();
    int PROCESS_CONNECTION = EBExceptionEnum.PROCESS_CONNECTION.getState();
    int PROCESS_CONNECTED = EBExceptionEnum.PROCESS_CONNECTED.getState();
    int PROCESS_PARSE = EBExceptionEnum.PROCESS_PARSE.getState();

    RSP doBiz(REQ request);

    /**
     * Whether this class serves the item; among a bank's classes for the same business the first
     * that matches is taken.
     */
    boolean match(M m);

    String getDeveloper();

    String getBizCode();

    String getBizDesc();
}
