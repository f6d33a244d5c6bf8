/*
 * Checks a client's financing request and fills each instruction's batch serial number and account
 * from the body and the context. It then packs the instructions into a BankFinancingRequest and
 * runs one bank service, picked by interface type. The bank's instructions replace the client's
 * when the answer has any. If the call throws, the client's instructions get a FAIL or UNKNOWN
 * state and the exception does not leave. The context's process flag and after-send throwable are
 * reset before the call and read after it to choose that state.
 */
package kd.ebg.aqap.business.financing.method;

import java.util.List;
import java.util.function.BiFunction;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.common.BankServices;
import kd.ebg.aqap.business.financing.bank.BankFinancingRequest;
import kd.ebg.aqap.business.financing.bank.EBBankFinancingResponse;
import kd.ebg.aqap.business.financing.util.FinancingUtil;
import kd.ebg.aqap.common.entity.biz.status.FinancingState;
import kd.ebg.aqap.common.model.financing.FinancingInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBExceptionEnum;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.log.EBGLogger;

/**
 * One financing call to the bank's service of the interface; a failure leaves the instructions
 * failed when the bank surely did not get them, unknown when it may have (always, for a status
 * query of submitted instructions).
 */
final class FinancingMethods {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(FinancingMethods.class);

    private FinancingMethods() {
    }

    @SuppressWarnings("rawtypes")
    static <S extends IBankService> FinancingResponse call(FinancingRequest request, EBContext context, Class<S> type,
                                                          BiFunction<S, BankFinancingRequest, EBBankFinancingResponse> bankCall, boolean submitted) {
        FinancingRequest.Body body = request.getBody();
        // A missing body or an empty list is rejected before anything is packed or sent.
        if (body == null || body.getInfos() == null || body.getInfos().isEmpty()) {
            throw EBExceiptionUtil.preCheckException(ResManager.loadKDString("请求中没有理财指令。", "FinancingMethods_0",
                    "ebg-aqap-framework"));
        }
        List<FinancingInfo> infos = body.getInfos();
        // Fills gaps only: an instruction's own batch serial number wins over the body's, and its
        // own account number wins over the context account's, which is used only when that account
        // exists.
        for (FinancingInfo info : infos) {
            if (info.getBatchSeqId() == null) {
                info.setBatchSeqId(body.getBatchSeqId());
            }
            if (info.getAccNo() == null && context.getBankAcnt() != null) {
                info.setAccNo(context.getBankAcnt().getAccNo());
            }
        }
        BankFinancingRequest bankRequest = new BankFinancingRequest();
        bankRequest.setHeader(BankServices.bankHeader(request.getHeader(), context.getBankAcnt(), null));
        bankRequest.setBatchSeqId(body.getBatchSeqId());
        bankRequest.setInfos(infos);
        S service = BankServices.pick(BankServices.bank(context), type, bankRequest);
        // Resetting the flag and the after-send throwable means only this call's progress decides
        // whether a failure counts as sent.
        context.setProcessFlag(EBExceptionEnum.PROCESS_INIT.getState());
        context.setThrowableAfterSend(null);
        try {
            EBBankFinancingResponse bankResponse = bankCall.apply(service, bankRequest);
            if (bankResponse != null && bankResponse.getInfos() != null && !bankResponse.getInfos().isEmpty()) {
                infos = bankResponse.getInfos();
            }
        } catch (Throwable t) {
            logger.error("理财银行调用失败", t);
            // Uses toString when the message is null, so the state text is never null, for example
            // for a bare NullPointerException.
            String msg = t.getMessage() == null ? t.toString() : t.getMessage();
            // Sent when the caller marked the instructions as submitted, when the flag reached
            // PROCESS_CONNECTED, or when something failed after sending. For example, a query
            // always gives UNKNOWN, while a redeem whose flag is still PROCESS_INIT with no
            // after-send throwable gives FAIL.
            boolean sent = submitted || context.getProcessFlag() >= EBExceptionEnum.PROCESS_CONNECTED.getState()
                    || context.getThrowableAfterSend() != null;
            // The bank status stays empty, and both the gateway and bank messages carry the error
            // text.
            FinancingUtil.setState(infos, sent ? FinancingState.UNKNOWN : FinancingState.FAIL, msg, "", msg);
        }
        FinancingResponse response = new FinancingResponse();
        response.getBody().setBatchSeqId(body.getBatchSeqId());
        response.getBody().setInfos(infos);
        return response;
    }
}
