/*
 * Interprets the bank's reply to a salary batch submission and sets the same state on every
 * payment in the batch. If the raw reply contains "ErrMsg", all payments become UNKNOWN with the
 * raw reply as the message, and nothing is parsed. Otherwise the received message is extracted and
 * passed to the three-argument overload. That overload throws unless the code is SUC0000. It then
 * reads the request number from the first ntagcagcz1 entry, stores it on each payment, and marks
 * all payments SUBMITED.
 */
package kd.ebg.aqap.banks.cmb.opa.service.payment.salary;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.util.MsgParser;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;

public class PayParser {

    public void parsePay(PaymentInfo[] paymentInfos, String rspStr) throws EBServiceException {
        EBGLogger logger = EBGLogger.getInstance().getLogger(PayParser.class);

        // This is a plain substring test, so "ErrMsg" appearing anywhere in the reply takes this
        // branch without throwing.
        if (rspStr.contains("ErrMsg")) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
                    ResManager.loadKDString("交易状态未知", "PayParser_0", "ebg-aqap-banks-cmb-opa", new Object[0]),
                    "", rspStr);
        } else {
            String res = MsgParser.getReceMsg(rspStr, logger);
            parsePay(paymentInfos, res, logger);
        }
    }

    /**
     * Expects a message that has already been through MsgParser.getReceMsg.
     */
    public void parsePay(PaymentInfo[] paymentInfos, String res, EBGLogger logger) throws EBServiceException {
        BankResponse response = MsgParser.getResponse(res, logger);
        // 1. 这个字段是报文级的。以此判断报文是否被正确执行
        if (!"SUC0000".equalsIgnoreCase(response.getResponseCode())) {
            throw EBExceiptionUtil
                    .serviceException(String.format(
                            ResManager.loadKDString("银行返回异常：%s。", "PayParser_6", "ebg-aqap-banks-cmb-opa", new Object[0]),
                            response.getResponseMessage()));
        }
        JSONObject root = JSONObject.parseObject(res);
        JSONObject resp = root.getJSONObject("response");
        JSONObject head = resp.getJSONObject("head");
        JSONObject body = resp.getJSONObject("body");
        JSONArray array = body.getJSONArray("ntagcagcz1");
        // Only the first entry is read; its single reqnbr applies to every payment in the batch.
        JSONObject ntagcagcz1 = array.getJSONObject(0);
        String reqnbr = ntagcagcz1.getString("reqnbr");

        // The null and empty guard covers only this loop; PaymentInfoSysFiled.set and
        // setPaymentState still receive the array as given.
        if (paymentInfos != null && paymentInfos.length > 0) {
            Arrays.asList(paymentInfos).forEach(info -> info.setLastSubmitRequestReq(reqnbr));
        }
        // The request number is also stored as the system field "reqnbr" on the payments.
        PaymentInfoSysFiled.set(paymentInfos, "reqnbr", reqnbr);
        // The bank's message-level code and message are recorded alongside the SUBMITED state.
        EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED,
                ResManager.loadKDString("银行处理中", "PayParser_3", "ebg-aqap-banks-cmb-opa", new Object[0]),
                response.getResponseCode(), response.getResponseMessage());
    }
}
