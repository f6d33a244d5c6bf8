package kd.ebg.aqap.banks.cmb.opa.service.payment;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.util.PostUtil;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

/**
 * The business reference (yurref) a CMB request carries, marked on the payments as their KD flag
 * so that statement lines can be matched back to them; and the exchange the pay classes share.
 */
public class PaymentUtil {

    /**
     * One payment's reference: its bank detail sequence ID.
     */
    public static String getBankDetailSeqId(PaymentInfo paymentInfo) {
        kd.ebg.aqap.business.payment.utils.PaymentUtil.setKdFlagIDByBankDetailSeqID(java.util.Collections.singletonList(paymentInfo));
        return paymentInfo.getBankDetailSeqId();
    }

    /**
     * A batch's reference: the bank batch sequence ID the payments share.
     */
    public static String getBankBatchSeqId(PaymentInfo[] paymentInfos) {
        for (PaymentInfo info : paymentInfos) {
            kd.ebg.aqap.business.payment.utils.PaymentUtil.setKdFlagIDByBankBatchSeqID(info);
        }
        return paymentInfos[0].getBankBatchSeqId();
    }

    /**
     * Packs, sends and parses a payment: a packing error fails it before anything is sent; an error
     * from the send on is recorded as after-send, since the bank may hold the request.
     */
    public static EBBankPayResponse send(AbstractPayImpl impl, BankPayRequest bankPayRequest) {
        String reqMsg;
        try {
            reqMsg = impl.pack(bankPayRequest);
        } catch (Exception ex) {
            throw EBExceiptionUtil.payFailException(String.format(ResManager.loadKDString("付款请求连接银行前异常:%s。", "PaymentUtil_0", "ebg-aqap-banks-cmb-opa", new Object[0]), ex.getMessage()), ex);
        }
        String rspStr;
        try {
            rspStr = PostUtil.sendMsgForPay(reqMsg);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            EBContext.getContext().setThrowableAfterSend(e);
            throw EBExceiptionUtil.serviceException(e);
        }
        try {
            return impl.parse(bankPayRequest, rspStr);
        } catch (RuntimeException e) {
            EBContext.getContext().setThrowableAfterSend(e);
            throw e;
        }
    }
}
