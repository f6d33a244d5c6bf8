/*
 * Reads bank replies: parseRecvMsg removes the frame prefix, parser reduces the XML head to a
 * response code and message, and payResponse maps that code onto payment states.
 */
package kd.ebg.aqap.banks.bcs.cmp.utils;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class Parser {
    public Parser() {
    }

    public static BankResponse parser(Element root) {
        BankResponse rsp = new BankResponse();
        Element head = root.getChild("head");
        String succ_flag = head.getChildTextTrim("succ_flag");
        String ret_code = head.getChildTextTrim("ret_code");
        String ret_info = head.getChildTextTrim("ret_info");
        // Joined as succ_flag + "_" + ret_code, so "0" and "0000" give "0_0000", the form
        // Constant.SUCCESS_CODE uses.
        rsp.setResponseCode(succ_flag + "_" + ret_code);
        rsp.setResponseMessage(ret_info);
        return rsp;
    }

    public static String parseRecvMsg(String msg) {
        // Removes the 10-character length field and the "00" marker that Packer.buildCommonMsg
        // writes. Null or empty input gives "", and a non-empty message shorter than 12 characters
        // makes substring throw.
        return !StringUtils.isEmpty(msg) ? msg.substring(12) : "";
    }

    public static EBBankPayResponse payResponse(BankPayRequest bankPayRequest,String s){
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        PaymentInfo paymentInfo = paymentInfos.get(0);
        Element rspRoot = JDomUtils.string2Root(s, RequestContextUtils.getCharset());
        BankResponse bankResponse = parser(rspRoot);
        if(Constant.SUCCESS_CODE.equals(bankResponse.getResponseCode())){
            // On success every PaymentInfo in the request is marked SUBMITED.
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, ResManager.loadKDString("提交银行成功","Parser_0","ebg-aqap-banks-bcs-cmp",new Object[0]), bankResponse.getResponseCode(), bankResponse.getResponseMessage());
        }else {
            // On any other code only the first PaymentInfo is set to UNKNOWN, keeping the bank
            // code and message. The full list is returned either way.
            EBGBusinessUtils.setPaymentState(paymentInfo,PaymentState.UNKNOWN,"", bankResponse.getResponseCode(), bankResponse.getResponseMessage());
        }
        return new EBBankPayResponse(paymentInfos);
    }
}
