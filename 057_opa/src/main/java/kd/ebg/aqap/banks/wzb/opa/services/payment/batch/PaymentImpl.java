/*
 * Sends salary payments as one batch. match claims only pay_for_salary payments, up to 500 per
 * request. pack sends the payer taken from the first payment, the count, the total and one payee
 * object per payment. parse records only whether the bank accepted the batch; QueryPaymentImpl
 * later reads each payment's outcome by batch number.
 */
package kd.ebg.aqap.banks.wzb.opa.services.payment.batch;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.List;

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
 * 批量付款（pay.batch.submit），用于代发工资：一个批次号下多笔明细；结果由批量付款查询（pay.batch.query）获得。
 */
public class PaymentImpl extends AbstractPayImpl implements IPay {

    @Override
    public int getBatchSize() {
        // At most 500 payments go into one request.
        return 500;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return QueryPaymentImpl.class;
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // The match ignores case, and the single PaymentImpl matches every other sub business
        // type, so each payment goes to exactly one of the two.
        return "pay_for_salary".equalsIgnoreCase(paymentInfo.getSubBizType());
    }

    @Override
    public String pack(BankPayRequest request) {
        List<PaymentInfo> infos = request.getPaymentInfos();
        JSONObject biz = new JSONObject(true);
        // Batch number, payer account, payer name and currency are taken from the first payment
        // only; the other payments' values for these are not sent.
        biz.put("batchNo", infos.get(0).getBankBatchSeqId());
        biz.put("payAcctNo", infos.get(0).getAccNo());
        biz.put("payAcctName", infos.get(0).getAccName());
        biz.put("currency", infos.get(0).getCurrency());
        biz.put("totalCount", infos.size());
        // totalAmount is the exact BigDecimal sum, so 100.50 and 20.25 give 120.75. It is built in
        // the same loop as details, so the total, totalCount and the list describe the same
        // payments.
        BigDecimal total = BigDecimal.ZERO;
        JSONArray details = new JSONArray();
        for (PaymentInfo info : infos) {
            total = total.add(info.getAmount());
            // When the bank is so configured, payee also sets each payment's KD flag and rewrites
            // its remark.
            details.add(WzbOpaHelper.payee(info));
        }
        biz.put("totalAmount", total.toPlainString());
        biz.put("details", details);
        return WzbOpaHelper.pack(getBizCode(), biz);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String response) {
        // States are set on the request's own PaymentInfo objects, and the response then returns
        // those same objects.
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
        return "pay.batch.submit";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("批量付款", "PaymentImpl_1", "ebg-aqap-banks-wzb-opa");
    }
}
