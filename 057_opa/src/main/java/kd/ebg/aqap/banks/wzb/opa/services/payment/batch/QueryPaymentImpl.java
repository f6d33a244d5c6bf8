/*
 * Reads the outcome of a salary batch. pack asks by the batch number of the first payment, and
 * parse finds each returned detail's payment by serialNo and sets its state from the bank's
 * status. A refused query leaves every payment UNKNOWN; a payment missing from the answer keeps
 * the state it had.
 */
package kd.ebg.aqap.banks.wzb.opa.services.payment.batch;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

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
 * 批量付款查询（pay.batch.query）：按批次号查询，每笔明细按付款流水号对应。
 */
public class QueryPaymentImpl extends AbstractQueryPayImpl implements IQueryPay {

    @Override
    public int getBatchSize() {
        return 500;
    }

    @Override
    public String pack(BankPayRequest request) {
        JSONObject biz = new JSONObject(true);
        // Only one batch number is sent, so all payments of the request must belong to that batch.
        biz.put("batchNo", request.getPaymentInfos().get(0).getBankBatchSeqId());
        return WzbOpaHelper.pack(getBizCode(), biz);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String response) {
        List<PaymentInfo> infos = request.getPaymentInfos();
        // unpack is used instead of success so that a refused query becomes UNKNOWN states instead
        // of an exception; a bad signature still throws.
        JSONObject answer = WzbOpaHelper.unpack(response);
        if (!WzbOpaHelper.SUCCESS.equals(answer.getString("code"))) {
            EBGBusinessUtils.setPaymentState(infos, PaymentState.UNKNOWN, "", answer.getString("code"), answer.getString("msg"));
            return new EBBankPayResponse(infos);
        }
        // details holds entries with serialNo, status and message.
        JSONArray details = answer.getJSONObject("biz").getJSONArray("details");
        for (int i = 0; details != null && i < details.size(); i++) {
            JSONObject detail = details.getJSONObject(i);
            // selectPaymentInfo looks up the payment by serialNo, which payee filled with the
            // detail sequence id. A detail with no matching payment gives null and is skipped.
            PaymentInfo info = EBGBusinessUtils.selectPaymentInfo(infos, detail.getString("serialNo"));
            if (info != null) {
                // S, F and P become SUCCESS, FAIL and SUBMITED; any other status becomes UNKNOWN.
                WzbOpaHelper.state(info, detail.getString("status"), detail.getString("message"));
            }
        }
        return new EBBankPayResponse(infos);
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
        return "pay.batch.query";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("批量付款查询", "QueryPaymentImpl_1", "ebg-aqap-banks-wzb-opa");
    }
}
