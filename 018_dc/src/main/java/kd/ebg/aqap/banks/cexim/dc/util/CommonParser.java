/*
 * Turns the two reply layers into CEXIMDCBankResponse objects. getFrontResponse reads the front
 * proxy envelope and Base64-decodes its bankMsg body. getBankPreResponse reads the bank's
 * Transaction_Header status, paging and payment fields. getParseredPayStatus indexes per-payment
 * result nodes by their journal number. The first two parse and decode with the charset of the
 * current EBContext.
 */
package kd.ebg.aqap.banks.cexim.dc.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.apache.commons.codec.binary.Base64;
import org.jdom2.Element;

public class CommonParser {

    public static EBGLogger logger = EBGLogger.getInstance().getLogger(CommonParser.class);

    /**
     * Any returnCode other than "0000" (compared ignoring case) marks failure and leaves bankMsg
     * null, because the body is only read on success.
     */
    public static CEXIMDCBankResponse getFrontResponse(String rspStr) {
        //解析
        CEXIMDCBankResponse response = new CEXIMDCBankResponse();
        Element root = JDomUtils.string2Root(rspStr, EBContext.getContext().getCharsetName());
        Element header = JDomUtils.getChildElement(root, "header");
        String returnCode = JDomUtils.getChildText(header, "returnCode");
        String returnMsg = JDomUtils.getChildText(header, "returnMsg");
        String exception = JDomUtils.getChildText(header, "exception");
        response.setResponseCode(returnCode);
        response.setResponseMessage(returnMsg);
        if (!"0000".equalsIgnoreCase(returnCode)) {// 失败返回
            logger.info("蓝桥前置机返回失败。");
            response.setSuccess(false);
        } else {
            response.setSuccess(true);
            Element body = JDomUtils.getChildElement(root, "body");
            String bankMsgBase64 = JDomUtils.getChildText(body, "bankMsg");
            byte[] content;
            String bankMsg = "";
            try {
                // Decoding problems, including an unsupported charset, are rethrown as a service
                // exception with the cause attached.
                content = Base64.decodeBase64(bankMsgBase64);
                bankMsg = new String(content, EBContext.getContext().getCharsetName());
            } catch (Exception e) {
                throw EBExceiptionUtil
                        .serviceException(
                                ResManager.loadKDString("解析银行响应内容节点bankMsg发生异常。", "CommonParser_0", "ebg-aqap-banks-cexim-dc", new Object[0]), e);
            }
            response.setBankMsg(bankMsg);
            logger.info("蓝桥前置机返回报文：" + bankMsg);
        }
        return response;
    }

    /**
     * Only SYS_TX_STATUS "01" means failure; any other value, including a missing one, sets
     * success true. SYS_RESP_DESC fills both the response message and the bank message.
     */
    public static CEXIMDCBankResponse getBankPreResponse(String rspStr) {
        CEXIMDCBankResponse response = new CEXIMDCBankResponse();
        Element root = JDomExtUtils.string2Root(rspStr, EBContext.getContext().getCharsetName());
        Element header = JDomExtUtils.getChildElement(root, "Transaction_Header");
        String SYS_TX_STATUS = JDomExtUtils.getChildText(header, "SYS_TX_STATUS");
        String SYS_RESP_CODE = JDomExtUtils.getChildText(header, "SYS_RESP_CODE");
        String SYS_RESP_DESC = JDomExtUtils.getChildText(header, "SYS_RESP_DESC");
        response.setResponseCode(SYS_RESP_CODE);
        response.setResponseMessage(SYS_RESP_DESC);
        response.setBankMsg(SYS_RESP_DESC);
        if ("01".equalsIgnoreCase(SYS_TX_STATUS)) {
            // 失败返回
            response.setSuccess(false);
        } else {
            response.setSuccess(true);
        }
        // tran_response is looked up inside the header. A status of COMPLETE sets paySuccess,
        // while any other status or a missing node sets unknown, which is already its default.
        Element tran_response = JDomExtUtils.getChildElement(header, "tran_response");
        if (null != tran_response) {
            String status = JDomExtUtils.getChildText(tran_response, "status");
            //如果status=COMPLETE，则支付成功
            if ("COMPLETE".equalsIgnoreCase(status)) {
                response.setPaySuccess(true);
            } else {
                response.setUnkown(true);
            }
        } else {
            response.setUnkown(true);
        }
        String STS_TRACE_ID = JDomExtUtils.getChildText(header, "STS_TRACE_ID");
        String TOTAL_PAGE = JDomExtUtils.getChildText(header, "TOTAL_PAGE");
        // Trace id and total page stay null when the header field is empty.
        if(StringUtils.isNotEmpty(STS_TRACE_ID))
            response.setStsTraceId(STS_TRACE_ID);
        if(StringUtils.isNotEmpty(TOTAL_PAGE))
            response.setTotalPage(TOTAL_PAGE);
        return response;
    }

    /**
     * Builds one response per result node, keyed by CstPty_Py_Jrnl_No, so a repeated journal
     * number replaces the earlier entry. Err_Inf fills both the bank and the response message, and
     * the success flags keep their defaults.
     */
    public static Map<String, CEXIMDCBankResponse> getParseredPayStatus(List<Element> reslutList) {
        Map<String, CEXIMDCBankResponse> parseredMap = new HashMap<>(16);
        for (Element node : reslutList) {
            String sequence = JDomExtUtils.getChildText(node, "CstPty_Py_Jrnl_No");
            String resultCode = JDomExtUtils.getChildText(node, "CshMgt_Txn_Rslt_Cd");
            String errorMsg = JDomExtUtils.getChildText(node, "Err_Inf");
            String resultDesc = JDomExtUtils.getChildText(node, "CshMgt_Err_Cd");
            CEXIMDCBankResponse response = new CEXIMDCBankResponse();
            response.setBankMsg(errorMsg);
            response.setResponseCode(resultCode);
            response.setResponseMessage(errorMsg);
            parseredMap.put(sequence, response);
        }
        return parseredMap;
    }

}
