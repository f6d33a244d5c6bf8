/*
 * Reads bank responses in two ways. parserCommonHead treats the text as "|"-separated and takes
 * the code and message from the first two pieces. parseRootElement takes the piece after "|#" and
 * parses it as XML in GBK. Both methods raise problems as EBServiceException.
 */
package kd.ebg.aqap.banks.qlb.dc.service;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class QLB_Parser implements QLB_Constants {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(QLB_Parser.class);

    public static BankResponse parserCommonHead(String revMsg) throws EBServiceException {
        BankResponse response = new BankResponse();
        try {
            // Only the first two pieces are used. For example, "0000|ok|x" gives code "0000" and
            // message "ok", and "x" is ignored.
            String[] strs = StringUtils.split(revMsg, "|");
            if (null == strs || strs.length < 2) {
                throw new EBServiceException(String.format(ResManager.loadKDString("银行返回响应信息异常, 银行响应报文：%s", "QLB_Parser_4"
                        , "ebg-aqap-banks-qlb-dc")
                        , revMsg));
            }
            String respCode = strs[0];
            String respMsg = strs[1];
            response.setResponseCode(respCode);
            response.setResponseMessage(respMsg);
        } catch (Exception e) {
            // This catch also takes the exception thrown just above for too few pieces. The caller
            // therefore gets it wrapped in the general head-parsing message, with the inner
            // exception formatted into the text.
            throw new EBServiceException(String.format(ResManager.loadKDString("解析报文头出现异常:%s。", "QLB_Parser_5"
                    , "ebg-aqap-banks-qlb-dc")
                    , e));
        }
        return response;
    }

    public static Element parseRootElement(String rspMsg) throws EBServiceException {
        try {
            // getRespXml fails with an EBServiceException too. So a response that has no second
            // piece is also logged and reported as not being XML.
            return JDomUtils.string2Root(getRespXml(rspMsg), ENCODING);
        } catch (EBServiceException e) {
            logger.error("解析银行返回的报文失败,报文不是XML格式");
            throw new EBServiceException(String.format(ResManager.loadKDString("解析银行返回的报文失败,报文不是XML格式.%s", "QLB_Parser_6"
                    , "ebg-aqap-banks-qlb-dc")
                    , e));
        }
    }

    private static String getRespXml(String revMsg) throws EBServiceException {
        String[] strs = StringUtils.split(revMsg, "|#");
        if (null == strs || strs.length < 2) {
            throw new EBServiceException(ResManager.loadKDString("银行返回响应信息异常，没有XML报文。", "QLB_Parser_3"
                    , "ebg-aqap-banks-qlb-dc"));
        }
        // Only the second piece is returned, so any text after another separator is dropped.
        return strs[1];
    }
}
