package kd.ebg.aqap.banks.ccb.ccip.services;

import java.nio.charset.Charset;
import java.util.Base64;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.ccb.ccip.utils.JDomExtUtils;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * Reads the two layers of an answer: the front proxy's envelope (header returnCode "0000",
 * body bankMsg in Base64) and the bank core's Transaction_Header (SYS_TX_STATUS "01" is a
 * failure; tran_response/status COMPLETE a finished transaction).
 */
public class CommonParser {

    public static CCBHCBankResponse getFrontResponse(String rspStr) {
        CCBHCBankResponse response = new CCBHCBankResponse();
        if (StringUtils.isEmpty(rspStr)) {
            response.setResponseCode("");
            response.setResponseMessage(ResManager.loadKDString("前置机无响应。", "CommonParser_0", "ebg-aqap-banks-ccb-ccip", new Object[0]));
            return response;
        }
        Element root = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        Element header = JDomUtils.getChildElement(root, "header");
        String returnCode = JDomUtils.getChildText(header, "returnCode");
        response.setResponseCode(returnCode);
        response.setResponseMessage(JDomUtils.getChildText(header, "returnMsg"));
        if (!"0000".equals(returnCode)) {
            return response;
        }
        response.setSuccess(true);
        Element body = JDomUtils.getChildElement(root, "body");
        try {
            String encoded = JDomUtils.getChildText(body, "bankMsg");
            response.setBankMsg(new String(Base64.getMimeDecoder().decode(encoded == null ? "" : encoded),
                    Charset.forName(RequestContextUtils.getCharset())));
        } catch (RuntimeException e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("解析银行响应内容节点发生异常。", "CommonParser_1",
                    "ebg-aqap-banks-ccb-ccip", new Object[0]), e);
        }
        return response;
    }

    public static CCBHCBankResponse getBankPreResponse(String rspStr) {
        CCBHCBankResponse response = new CCBHCBankResponse();
        Element root = JDomExtUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        Element header = JDomExtUtils.getChildElement(root, "Transaction_Header");
        String status = JDomExtUtils.getChildText(header, "SYS_TX_STATUS");
        response.setResponseCode(JDomExtUtils.getChildText(header, "SYS_RESP_CODE"));
        response.setResponseMessage(JDomExtUtils.getChildText(header, "SYS_RESP_DESC"));
        response.setBankMsg(response.getResponseMessage());
        response.setSuccess(!"01".equals(status));
        Element tranResponse = JDomExtUtils.getChildElement(header, "tran_response");
        if (tranResponse != null && "COMPLETE".equals(JDomExtUtils.getChildText(tranResponse, "status"))) {
            response.setPaySuccess(true);
            response.setUnkown(false);
        }
        return response;
    }
}
