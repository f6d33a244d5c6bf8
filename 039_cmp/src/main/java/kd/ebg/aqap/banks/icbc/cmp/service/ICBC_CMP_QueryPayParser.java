/*
 * Applies the answer of a payment status query to the payments: parseQueryPay for plain records,
 * parseQueryPayNew for zipped ones. parse decodes and parses the XML, then reads the head. A
 * non-zero head leaves every payment unknown. Otherwise records and findRecord from
 * ICBC_CMP_PayParser pair each payment with its rd, and toState maps that record's Result to a
 * payment state.
 */
package kd.ebg.aqap.banks.icbc.cmp.service;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.cmp.service.payment.ICBC_CMP_ResultMap;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * Reads the answer to a payment status query: each record's Result (the instruction state) gives
 * the payment's state.
 */
public class ICBC_CMP_QueryPayParser {

    public static void parseQueryPay(List<PaymentInfo> paymentInfos, String responseStr) {
        parse(paymentInfos, responseStr, false);
    }

    public static void parseQueryPayNew(List<PaymentInfo> paymentInfos, String responseStr) {
        parse(paymentInfos, responseStr, true);
    }

    private static void parse(List<PaymentInfo> paymentInfos, String responseStr, boolean zip) {
        // decodeRsp throws on empty or errorCode answers. The XML is parsed in the context
        // charset, or GBK without one.
        Element root = JDomUtils.string2Root(ICBC_CMP_Parser.decodeRsp(responseStr, true), ICBC_CMP_PayParser.charset());
        Element eb = root.getChild("eb");
        BankResponse head = ICBC_CMP_Parser.parseHeader(eb.getChild("pub"));
        if (!"0".equals(head.getResponseCode())) {
            // The query itself failed (e.g. the bank knows no such packet): the state stays unknown.
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, String.format(ResManager.loadKDString("查询失败，银行返回：%s",
                    "ICBC_CMP_QueryPayParser_0", "ebg-aqap-banks-icbc-cmp"), head.getBankMsg()),
                    head.getResponseCode(), head.getResponseMessage());
            return;
        }
        List<Element> rds = ICBC_CMP_PayParser.records(eb.getChild("out"), zip);
        for (PaymentInfo info : paymentInfos) {
            Element rd = ICBC_CMP_PayParser.findRecord(rds, info);
            // A payment missing from the answer stays UNKNOWN with empty codes, so a later query
            // can still settle it.
            if (rd == null) {
                EBGBusinessUtils.setPaymentState(info, PaymentState.UNKNOWN, ResManager.loadKDString("银行未返回该笔付款的记录。",
                        "ICBC_CMP_QueryPayParser_1", "ebg-aqap-banks-icbc-cmp"), "", "");
                continue;
            }
            String result = StrUtil.trim(rd.getChildTextTrim("Result"));
            String retCode = rd.getChildTextTrim("iRetCode");
            String retMsg = rd.getChildTextTrim("iRetMsg");
            String advice = ICBC_CMP_ResultMap.convertResult2Advice(result);
            // If retMsg is empty the advice alone is used, which may be null. If the advice is
            // null, retMsg is used. With both, for example advice "A" and retMsg "B", the message
            // is "A B".
            String msg = StrUtil.isEmpty(retMsg) ? advice : (advice == null ? retMsg : advice + " " + retMsg);
            if (!StrUtil.isEmpty(rd.getChildTextTrim("OrderNo"))) {
                info.setBankSerialNo(rd.getChildTextTrim("OrderNo"));
            }
            // The state follows Result alone and Result is stored as the response code; iRetCode
            // only enters the message.
            EBGBusinessUtils.setPaymentState(info, toState(result), msg, result, StrUtil.join(" ", retCode, retMsg));
        }
    }

    /**
     * Result of an instruction: 7 done; 6 refused by the bank, 8 refused by the authoriser, 11
     * booking cancelled, 16 refunded: failed; 0-5, 9, 10 and 15 (refund under way) still in hand.
     */
    public static PaymentState toState(String result) {
        // This guard is needed because a switch on a null String throws NullPointerException.
        if (result == null) {
            return PaymentState.UNKNOWN;
        }
        // Any Result not listed, such as "12", "13" or "14", falls to UNKNOWN. For example, "15"
        // gives SUBMITED and "16" gives FAIL.
        switch (result) {
            case "7":
                return PaymentState.SUCCESS;
            case "6":
            case "8":
            case "11":
            case "16":
                return PaymentState.FAIL;
            case "0":
            case "1":
            case "2":
            case "3":
            case "4":
            case "5":
            case "9":
            case "10":
            case "15":
                return PaymentState.SUBMITED;
            default:
                return PaymentState.UNKNOWN;
        }
    }
}
