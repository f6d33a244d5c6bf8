package kd.ebg.aqap.banks.cmb.opa.service.payment.company;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.ebg.aqap.banks.cmb.opa.service.payment.linkpay.PaymentImpl;
import kd.ebg.aqap.banks.cmb.opa.util.JsonUtil;
import kd.ebg.aqap.banks.cmb.opa.util.MsgPacker;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.log.EBGLogger;

/**
 * Builds the BB1PAYQR status query of one single payment (BB1PAYOP, business code N02030, or a link
 * payment's N31010): by its reference yurRef and, when the submission kept it, the bank's request
 * number reqNbr.
 */
public class QueryPayPacker {

    public String packQueryPay(PaymentInfo[] paymentInfos) throws EBServiceException {
        EBGLogger logger = EBGLogger.getInstance().getLogger(QueryPayPacker.class);
        JSONObject x = new JSONObject();
        boolean linkPay = PaymentImpl.class.getName().equalsIgnoreCase(paymentInfos[0].getImplClassName());
        x.put("busCod", linkPay ? PaymentImpl.BUS_COD : "N02030");
        x.put("yurRef", paymentInfos[0].getBankDetailSeqId());
        String reqnbr = PaymentInfoSysFiled.get(paymentInfos[0], "reqnbr");
        x.put("reqNbr", reqnbr == null ? "" : reqnbr);
        JSONArray array = new JSONArray();
        array.add(x);
        JSONObject body = new JSONObject();
        body.put("bb1payqrx1", array);
        String bizCode = "BB1PAYQR";
        JSONObject head = JsonUtil.getHead(bizCode, Sequence.genSequence());
        return MsgPacker.getSendMsg(JsonUtil.getrequest(head, body), logger, bizCode);
    }
}
