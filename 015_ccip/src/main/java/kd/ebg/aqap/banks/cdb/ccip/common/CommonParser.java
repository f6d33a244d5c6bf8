/*
 * Turns response strings into CDBBankResponse objects in two layers. getFrontResponse reads the
 * front proxy envelope and, on return code 0000, Base64-decodes the bank's own message.
 * getBankPreResponse reads that decoded message's Transaction_Header for the transaction status
 * and the optional tran_response status. preParse runs the first step, throws when the proxy
 * reports failure and returns only the decoded bank text.
 */
package kd.ebg.aqap.banks.cdb.ccip.common;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.ksql.util.Base64;
import kd.ebg.aqap.banks.cdb.ccip.util.JDomExtUtils;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class CommonParser {

    /**
     * 解析前置机返回的响应，成功时取出Base64解码后的银行报文
     *
     * @param rspStr 前置机响应报文
     */
    public static CDBBankResponse getFrontResponse(String rspStr) {
        final EBGLogger logger = EBGLogger.getInstance().getLogger(CDBBankResponse.class);
        CDBBankResponse response = new CDBBankResponse();
        // Parsed with the request context charset, the same one CommonPacker uses to serialize.
        Element root = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        final Element header = JDomUtils.getChildElement(root, "header");
        final String returnCode = JDomUtils.getChildText(header, "returnCode");
        final String returnMsg = JDomUtils.getChildText(header, "returnMsg");
        response.setResponseCode(returnCode);
        response.setResponseMessage(returnMsg);
        // Any code other than 0000, a missing one included, marks failure; the body is read only
        // on success, so bankMsg stays null on failure.
        if (!"0000".equals(returnCode)) {
            logger.info("returnCode返回" + returnCode);
            response.setSuccess(false);
        } else {
            response.setSuccess(true);
            final Element body = JDomUtils.getChildElement(root, "body");
            String bankMsg = "";
            try {
                // The bankMsg text is Base64-decoded to a string; a decode error aborts with a
                // service exception instead of returning a partial response.
                bankMsg = Base64.decodeToString(JDomUtils.getChildText(body, "bankMsg"));
            } catch (Exception e) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("解析银行响应内容节点发生异常。",
                        "CommonParser_0", "ebg-aqap-banks-cdb-ccip", new Object[0]), e);
            }
            response.setBankMsg(bankMsg);
            logger.info("返回报文：" + bankMsg);
        }
        return response;
    }

    /**
     * 银行核心发来的报文解析公用方法
     *
     * @param rspStr 银行响应报文
     */
    public static CDBBankResponse getBankPreResponse(String rspStr) {
        CDBBankResponse response = new CDBBankResponse();
        Element root = JDomExtUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        final Element header = JDomExtUtils.getChildElement(root, "Transaction_Header");
        final String statusCode = JDomExtUtils.getChildText(header, "SYS_TX_STATUS");
        final String bankCode = JDomExtUtils.getChildText(header, "SYS_RESP_CODE");
        final String bankMsg = JDomExtUtils.getChildText(header, "SYS_RESP_DESC");
        // Code and description are copied from the header whatever the status, so callers get them
        // on failure too.
        response.setResponseCode(bankCode);
        response.setResponseMessage(bankMsg);
        response.setBankMsg(bankMsg);
        // 判断交易状态成功或失败
        if ("01".equals(statusCode)) {
            response.setSuccess(false);
        } else {
            response.setSuccess(true);
        }
        // 下面判断银行核心返回成功 或 失败
        Element tranResponse = JDomExtUtils.getChildElement(header, "tran_response");
        // tran_response is optional: paySuccess is set only when its status is COMPLETE, and
        // otherwise the result is flagged unknown.
        if (null != tranResponse) {
            String status = JDomExtUtils.getChildText(tranResponse, "status");
            if ("COMPLETE".equals(status)) {
                response.setPaySuccess(true);
            } else {
                response.setUnkown(true);
            }
        } else {
            response.setUnkown(true);
        }
        return response;
    }

    public static String preParse(String rspStr) {
        CDBBankResponse rsp = CommonParser.getFrontResponse(rspStr);
        if (!rsp.isSuccess()) {
            //前置机返回异常
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("金蝶前置机返回异常。%1$s %2$s。",
                    "CommonParser_2", "ebg-aqap-banks-cdb-ccip",
                    new Object[0]), rsp.getResponseCode(), rsp.getResponseMessage()));
        }
        // On success the decoded bank message replaces the input and is returned for bank-level
        // parsing.
        rspStr = rsp.getBankMsg(); //前置机返回成功之后，取银行响应报文解析
        return rspStr;
    }

}
