package kd.ebg.aqap.banks.cmb.opa.service.payment.other;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.util.PostUtil;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

/**
 * 代发其他单笔经办 (NTAGCAPY, N03020, one payment to an individual): packed by this package's PayPacker, answered through its PayParser. PretreatmentImpl
 * routes to it, so match is never used.
 */
public class OtherSinglePaymentImpl extends AbstractPayImpl implements IPay {

    private final PayPacker payPacker = new PayPacker();
    private final PayParser payParser = new PayParser();

    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return OtherPaymentQueryImpl.class;
    }

    @Override
    public EBBankPayResponse doBiz(BankPayRequest bankPayRequest) {
        String reqMsg;
        try {
            reqMsg = pack(bankPayRequest);
        } catch (Exception ex) {
            throw EBExceiptionUtil.payFailException(String.format(ResManager.loadKDString("付款请求连接银行前异常:%s。", "OtherSinglePaymentImpl_0", "ebg-aqap-banks-cmb-opa", new Object[0]), ex.getMessage()), ex);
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
            return parse(bankPayRequest, rspStr);
        } catch (RuntimeException e) {
            EBContext.getContext().setThrowableAfterSend(e);
            throw e;
        }
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        return payPacker.packPay(bankPayRequest.getPaymentInfoAsArray());
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rspStr) {
        payParser.parsePay(bankPayRequest.getPaymentInfoAsArray(), rspStr);
        return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "NTAGCAPY";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("代发其他单笔经办。", "OtherSinglePaymentImpl_1", "ebg-aqap-banks-cmb-opa", new Object[0]);
    }
}
