/*
 * Reads bank replies in two ways: parserCommonHead splits the raw text on "|" and takes the first
 * two pieces as the response code and message, while parseRootElement takes the second piece of a
 * "|#" split and parses it as XML with the shared CHARSET. findPaymentInfo checks one payment
 * against values taken from a reply and returns it on a full match, or null otherwise. Parsing
 * failures become service exceptions with localized messages.
 */
package kd.ebg.aqap.banks.bcs.dc.util;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class Parser implements Constants {

    /**
     * 回执报文解析
     */
    public static BankResponse parserCommonHead(String revMsg) {
        BankResponse response = new BankResponse();
        String[] strs;
        try {
            strs = StringUtils.split(revMsg, "|");
            if (null == strs || strs.length < 2) {
                throw EBExceiptionUtil.serviceException(
                        String.format(ResManager.loadKDString("银行返回响应信息异常, 银行响应报文：%s", "Parser_4", "ebg-aqap-banks-bcs-dc", new Object[0]), revMsg));
            }
            String respCode = strs[0];
            String respMsg = strs[1];
            response.setResponseCode(respCode);
            response.setResponseMessage(respMsg);
            return response;
        } catch (Exception e) {
            // The too-few-pieces exception thrown above is caught here too and wrapped again, so
            // callers always see the head-parsing message.
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("解析报文头出现异常:%s。", "Parser_5", "ebg-aqap-banks-bcs-dc", new Object[0]), e.getMessage()), e);
        }
    }

    public static Element parseRootElement(String rspMsg) {
        Element root;
        try {
            root = JDomUtils.string2Root(getRespXml(rspMsg), CHARSET);
        } catch (Exception e) {
            throw EBExceiptionUtil
                    .serviceException(ResManager.loadKDString("解析银行返回的报文失败,报文不是XML格式.", "Parser_2", "ebg-aqap-banks-bcs-dc", new Object[0]), e);
        }
        return root;
    }

    private static String getRespXml(String revMsg) {
        String[] strs = StringUtils.split(revMsg, "|#");
        // A reply with fewer than two pieces has no XML part to return.
        if (null == strs || strs.length < 2) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行返回响应信息异常，无XML报文。", "Parser_3", "ebg-aqap-banks-bcs-dc", new Object[0]));
        }
        return strs[1];
    }

    public static PaymentInfo findPaymentInfo(PaymentInfo paymentInfo, String batchNo, String recAcc, String recAccName,
            String amount) {
        String packageId = paymentInfo.getPackageId();
        // All four values must match exactly. The amount is compared as the text of
        // getAmount().toString(), so a difference in scale or formatting gives no match.
        if (paymentInfo.getIncomeAccNo().equals(recAcc) && paymentInfo.getIncomeAccName().equals(recAccName)
                && paymentInfo.getAmount().toString().equals(amount) && packageId.equals(batchNo)) {
            return paymentInfo;
        } else {
            return null;
        }
    }
}
