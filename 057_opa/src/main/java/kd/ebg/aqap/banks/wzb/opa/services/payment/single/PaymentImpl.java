/*
 * Sends one payment at a time for every sub business type except pay_for_salary. pack starts from
 * the shared payee fields and adds the payer and two flags. parse records only whether the bank
 * accepted the payment, and the final state is left to QueryPaymentImpl.
 */
package kd.ebg.aqap.banks.wzb.opa.services.payment.single;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.wzb.opa.services.WzbOpaHelper;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

/**
 * 单笔付款（pay.single.submit），同行与跨行共用；结果由单笔付款查询（pay.single.query）获得。
 */
public class PaymentImpl extends AbstractPayImpl implements IPay {

    @Override
    public int getBatchSize() {
        // One payment per request, which is why pack reads only the first entry.
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return QueryPaymentImpl.class;
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // The complement of the batch class's match, with case ignored the same way, so salary
        // payments never reach this class.
        return !"pay_for_salary".equalsIgnoreCase(paymentInfo.getSubBizType());
    }

    @Override
    public String pack(BankPayRequest request) {
        PaymentInfo info = request.getPaymentInfos().get(0);
        // The payee fields come first, in order, and may carry the KD flag in the remark; the
        // payer fields follow them.
        JSONObject biz = WzbOpaHelper.payee(info);
        biz.put("payAcctNo", info.getAccNo());
        biz.put("payAcctName", info.getAccName());
        biz.put("currency", info.getCurrency());
        // sameBank and urgent are sent as "1" or "0" from the payment's own flags.
        biz.put("sameBank", info.is2SameBank() ? "1" : "0");
        biz.put("urgent", info.is2Urgent() ? "1" : "0");
        return WzbOpaHelper.pack(getBizCode(), biz);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String response) {
        // A success code marks the payment SUBMITED and a refusal marks it UNKNOWN; a bad
        // signature throws from unpack.
        WzbOpaHelper.submitted(request.getPaymentInfos(), response);
        return new EBBankPayResponse(request.getPaymentInfos());
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        WzbOpaHelper.configFactory(factory);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "pay.single.submit";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("单笔付款", "PaymentImpl_0", "ebg-aqap-banks-wzb-opa");
    }
}
