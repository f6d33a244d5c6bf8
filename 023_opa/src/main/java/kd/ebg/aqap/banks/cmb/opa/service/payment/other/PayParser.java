/*
 * Interprets the bank's reply to the NTAGCAPY submit and records one result on every payment of
 * the batch. If the raw reply contains "ErrMsg", all payments become UNKNOWN with the raw text as
 * the message. Otherwise the message text is extracted with MsgParser.getReceMsg and parseOtherPay
 * branches on the response code. NCB2506 marks the batch FAIL, SUC0000 marks it SUBMITED and
 * stores the bank's request number, and any other code throws.
 */
package kd.ebg.aqap.banks.cmb.opa.service.payment.other;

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

/**
 * 单笔和代发其他
 */
public class PayParser {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(PayParser.class);

    public void parsePay(PaymentInfo[] paymentInfos, String rspStr) throws EBServiceException {
        // This substring test runs on the raw text before any parsing. It yields UNKNOWN rather
        // than FAIL, so such a reply does not mark the payments failed.
        if (rspStr.contains("ErrMsg")) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("交易状态未知", "PayParser_0", "ebg-aqap-banks-cmb-opa", new Object[0]), "", rspStr);
        } else {
                String res = MsgParser.getReceMsg(rspStr, logger);
                parseOtherPay(paymentInfos, res);
        }
    }

    public void parseOtherPay(PaymentInfo[] paymentInfos, String res) throws EBServiceException {
        BankResponse response = MsgParser.getResponse(res, logger);
        // NCB2506 is the only non-success code mapped to FAIL. The bank code and message are
        // stored with it.
        if ("NCB2506".equals(response.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, ResManager.loadKDString("交易失败", "PayParser_2", "ebg-aqap-banks-cmb-opa", new Object[0]), response.getResponseCode(), response.getResponseMessage());
        } else if (!"SUC0000".equalsIgnoreCase(response.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回异常：%s。", "PayParser_6", "ebg-aqap-banks-cmb-opa", new Object[0]), response.getResponseMessage()));
        } else {
            // 获取响应主体
            JSONObject root = JSONObject.parseObject(res);
            JSONObject resp = root.getJSONObject("response");
            resp.getJSONObject("head");
            JSONObject body = resp.getJSONObject("body");

            JSONArray array = body.getJSONArray("ntagcagcz1");
            // Only the first ntagcagcz1 entry is read, so one request number is shared by every
            // payment in the batch.
            JSONObject ntagcagcz1 = array.getJSONObject(0);

            String reqnbr = ntagcagcz1.getString("reqnbr");
            if (paymentInfos != null && paymentInfos.length > 0) {
                Arrays.asList(paymentInfos).forEach(info->{
                    // The request number is kept on each payment as the last submit request number
                    // and also as the system field reqnbr.
                    info.setLastSubmitRequestReq(reqnbr);//记录提交返回交易号
                });
            }
            PaymentInfoSysFiled.set(paymentInfos, "reqnbr", reqnbr);//银企交易号

            // SUBMITED means the bank is still processing. The final outcome comes later from the
            // NTAGCINY query handled by QueryPayParser.
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "PayParser_3", "ebg-aqap-banks-cmb-opa", new Object[0]), response.getResponseCode(), response.getResponseMessage());//返回码

        }
    }
}
