/*
 * Decides payment status locally instead of asking the bank. queryPay walks every PaymentInfo in
 * the request. When a payment is still SUBMITED and BankBusinessConfig reports its submit-success
 * time as timed out, it sets that payment to UNKNOWN with the message 交易未确认. The same list,
 * changed in place, is wrapped in the response, so other payments keep the state they came with.
 * pack and parse return null, and the batch size is 1.
 */
package kd.ebg.aqap.banks.citi.dc.services.payment.querypay;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.citi.dc.BankBusinessConfig;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;

public class QueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {
    @Override
    public EBBankPayResponse queryPay(BankPayRequest bankQueryRequest) {

        List<PaymentInfo> paymentInfos = bankQueryRequest.getPaymentInfos();
        // Only payments in SUBMITED state are checked; any other state, including one already
        // UNKNOWN, passes through untouched.
        paymentInfos.forEach(paymenInfo ->{
            //判断交易状态是否过期，时间已过期需要修改交易状态并返回
            if (paymenInfo.getStatus().equals(PaymentState.SUBMITED.getId())
                    && BankBusinessConfig.isPayStateTimeout(paymenInfo.getSubmitSuccessTime())){
                //交易未确认
                EBGBusinessUtils.setPaymentState(paymenInfo, PaymentState.UNKNOWN,
                        ResManager.loadKDString("交易未确认", "QueryPaymentImpl_1",
                                "ebg-aqap-banks-citi-dc", new Object[0]), "",
                        ResManager.loadKDString("交易未确认", "QueryPaymentImpl_1", "ebg-aqap-banks-citi-dc", new Object[0]));
            }
        });

        return  new EBBankPayResponse(paymentInfos);
    }

    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        return null;
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String s) {
        return null;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return null;
    }
}
