/*
 * Queries the result of one earlier payment at the bank's open platform under the business code
 * pay.single.query. pack sends the payment's bank serial and paying account, and WzbOpaHelper
 * wraps it and sets up the connection. parse turns the answer into the payment's state, leaving it
 * unknown whenever the reply code is not the success code.
 */
package kd.ebg.aqap.banks.wzb.opa.services.payment.single;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.wzb.opa.services.WzbOpaHelper;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

/**
 * 单笔付款查询（pay.single.query）：按付款流水号查询；查询失败时付款状态未知。
 */
public class QueryPaymentImpl extends AbstractQueryPayImpl implements IQueryPay {

    @Override
    public int getBatchSize() {
        // Each query carries one payment, which is why pack and parse read only the first entry of
        // the request.
        return 1;
    }

    @Override
    public String pack(BankPayRequest request) {
        PaymentInfo info = request.getPaymentInfos().get(0);
        // An ordered JSONObject, so serialNo goes out before payAcctNo in the body.
        JSONObject biz = new JSONObject(true);
        biz.put("serialNo", info.getBankDetailSeqId());
        biz.put("payAcctNo", info.getAccNo());
        return WzbOpaHelper.pack(getBizCode(), biz);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String response) {
        PaymentInfo info = request.getPaymentInfos().get(0);
        JSONObject answer = WzbOpaHelper.unpack(response);
        // A failed query does not show whether the money moved, so the payment becomes UNKNOWN and
        // keeps the bank's code and message.
        if (!WzbOpaHelper.SUCCESS.equals(answer.getString("code"))) {
            EBGBusinessUtils.setPaymentState(info, PaymentState.UNKNOWN, "", answer.getString("code"), answer.getString("msg"));
        } else {
            JSONObject biz = answer.getJSONObject("biz");
            WzbOpaHelper.state(info, biz.getString("status"), biz.getString("message"));
        }
        // The response wraps the request's own PaymentInfo list, which was updated in place above.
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
        return "pay.single.query";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("单笔付款查询", "QueryPaymentImpl_0", "ebg-aqap-banks-wzb-opa");
    }
}
