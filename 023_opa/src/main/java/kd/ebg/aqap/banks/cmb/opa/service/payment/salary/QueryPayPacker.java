/*
 * Only the first payment is read: its kept reqnbr, its batch sequence ID and its submit time are
 * enough to name the whole batch.
 */
package kd.ebg.aqap.banks.cmb.opa.service.payment.salary;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import kd.ebg.aqap.banks.cmb.opa.util.JsonUtil;
import kd.ebg.aqap.banks.cmb.opa.util.MsgPacker;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.log.EBGLogger;

/**
 * Builds the NTAGCINY query of a 代发工资 request (business code N03010): by the bank's request number
 * reqnbr kept at submission and the reference yurref (the batch sequence ID PayPacker sent), within
 * the submission day.
 */
public class QueryPayPacker {

    public String packQueryPay(PaymentInfo[] paymentInfos) throws EBServiceException {
        EBGLogger logger = EBGLogger.getInstance().getLogger(QueryPayPacker.class);
        PaymentInfo first = paymentInfos[0];
        String reqnbr = PaymentInfoSysFiled.get(first, "reqnbr");
        // Without a submit-success time the query uses the current day. With one, a batch
        // submitted shortly before midnight is still looked up on its own day.
        LocalDateTime submitted = first.getSubmitSuccessTime() == null ? LocalDateTime.now() : first.getSubmitSuccessTime();
        String day = submitted.format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        JSONObject x = new JSONObject();
        x.put("buscod", "N03010");
        // Always the batch ID, even for one payment, unlike the 代发其他 packer, which uses the detail
        // ID when the total count is at most 1.
        x.put("yurref", first.getBankBatchSeqId());
        x.put("reqnbr", reqnbr == null ? "" : reqnbr);
        // bgndat and enddat hold the same yyyyMMdd value, so the query covers that single day.
        x.put("bgndat", day);
        x.put("enddat", day);
        JSONArray array = new JSONArray();
        array.add(x);
        JSONObject body = new JSONObject();
        body.put("ntagcinyx1", array);
        String bizCode = "NTAGCINY";
        JSONObject head = JsonUtil.getHead(bizCode, Sequence.genSequence());
        return MsgPacker.getSendMsg(JsonUtil.getrequest(head, body), logger, bizCode);
    }
}
