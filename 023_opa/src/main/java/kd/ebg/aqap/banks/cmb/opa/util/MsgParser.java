package kd.ebg.aqap.banks.cmb.opa.util;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * Reads the bank's answer: a refused call comes back as plain JSON with ErrMsg; an answered one as
 * Base64 of {"response": {"head": {resultcode, resultmsg, ...}, "body": {...}}, "signature": {...}},
 * signed as {@link MsgPacker} signs requests.
 */
public class MsgParser {

    /**
     * Checks the signature and returns the JSON text without it. An ErrMsg answer, an empty answer
     * or a wrong signature throws.
     */
    public static String getReceMsg(String rspStr, EBGLogger logger) {
        if (StringUtils.isEmpty(rspStr)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行返回报文为空。", "MsgParser_0", "ebg-aqap-banks-cmb-opa"));
        }
        String text = rspStr.trim();
        if (text.startsWith("{")) {
            JSONObject error = JSONObject.parseObject(text);
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行拒绝请求：%1$s %2$s", "MsgParser_1", "ebg-aqap-banks-cmb-opa"),
                    error.getString("ErrCode"), error.getString("ErrMsg")));
        }
        String json = new String(Base64.getMimeDecoder().decode(text), StandardCharsets.UTF_8);
        logger.info("招商银行响应报文：" + json);
        JSONObject root = JSONObject.parseObject(json);
        JSONObject signature = root.getJSONObject("signature");
        String sigdat = signature == null ? null : signature.getString("sigdat");
        if (StringUtils.isEmpty(sigdat)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行响应报文没有签名。", "MsgParser_2", "ebg-aqap-banks-cmb-opa"));
        }
        String expected = MsgPacker.hmac(json.replace(sigdat, MsgPacker.SIGDAT_PLACEHOLDER), RequestContextUtils.getBankParameterValue("sign_key"));
        if (!expected.equals(sigdat)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行响应报文验签失败。", "MsgParser_3", "ebg-aqap-banks-cmb-opa"));
        }
        root.remove("signature");
        return root.toJSONString();
    }

    /**
     * The head's resultcode (SUC0000 on success) and resultmsg.
     */
    public static BankResponse getResponse(String res, EBGLogger logger) {
        JSONObject head = JSONObject.parseObject(res).getJSONObject("response").getJSONObject("head");
        BankResponse response = new BankResponse();
        response.setResponseCode(head.getString("resultcode"));
        response.setResponseMessage(head.getString("resultmsg"));
        logger.info("招商银行返回码：" + response.getResponseCode() + " " + response.getResponseMessage());
        return response;
    }
}
