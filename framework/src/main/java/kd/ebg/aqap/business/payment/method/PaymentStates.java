package kd.ebg.aqap.business.payment.method;

import java.util.List;

import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBBaseException;
import kd.ebg.egf.common.exception.EBExceptionEnum;

/**
 * The state a failed bank call leaves its payments in: failed when the bank surely did not take
 * them (a refusal, or a failure before the message was sent), unknown when it may have.
 */
final class PaymentStates {

    private PaymentStates() {
    }

    static void failed(List<PaymentInfo> paymentInfos, Throwable t, EBContext context) {
        String msg = t.getMessage() == null ? t.toString() : t.getMessage();
        String code = t instanceof EBBaseException ? ((EBBaseException) t).getErrorCode() : null;
        PaymentState state;
        if ("payFail".equals(code)) {
            state = PaymentState.FAIL;
        } else if ("payUnknown".equals(code) || mayHaveBeenSent(context)) {
            state = PaymentState.UNKNOWN;
        } else {
            state = PaymentState.FAIL;
        }
        for (PaymentInfo info : paymentInfos) {
            EBGBusinessUtils.setPaymentState(info, state, msg, info.getBankStatus(), msg);
            info.setErrorMsg(msg);
        }
    }

    /**
     * The connection was made, or the service noted a failure after sending.
     */
    static boolean mayHaveBeenSent(EBContext context) {
        return context.getProcessFlag() >= EBExceptionEnum.PROCESS_CONNECTED.getState()
                || context.getThrowableAfterSend() != null;
    }

    static boolean isFinal(PaymentInfo info) {
        Integer status = info.getStatus();
        return status != null && (status == PaymentState.SUCCESS.getId() || status == PaymentState.FAIL.getId());
    }

    static void resetCall(EBContext context) {
        context.setProcessFlag(EBExceptionEnum.PROCESS_INIT.getState());
        context.setThrowableAfterSend(null);
    }
}
