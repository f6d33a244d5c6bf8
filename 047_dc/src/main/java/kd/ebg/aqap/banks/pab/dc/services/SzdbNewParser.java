/*
 * Turns the answer to a transfer submission into payment states. The head's return code and
 * message are read through ParserHelper, and one state, code and message are set on every payment
 * in the array, because a single answer covers the whole submission. The parsed body is not used.
 */
package kd.ebg.aqap.banks.pab.dc.services;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.bank.info.BankResponse;

/**
 * 转账提交（4004、4052）的响应解析。返回码：000000 银行已受理、MA9111 已提交（结果以单笔转账结果查询 4005 为准）；
 * MA9112、MA0103 失败；其它返回码付款状态未知。
 */
public class SzdbNewParser {

    public static void parsePay(PaymentInfo[] paymentInfos, String responseStr) {
        BankResponse rsp = new BankResponse();
        ParserHelper.parseResponse(responseStr, rsp);
        String code = rsp.getResponseCode();
        for (PaymentInfo paymentInfo : paymentInfos) {
            // Codes are matched ignoring case. An empty array leaves nothing changed even though
            // the answer is still parsed and checked for length.
            if ("000000".equalsIgnoreCase(code) || "MA9111".equalsIgnoreCase(code)) {
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUBMITED,
                        ResManager.loadKDString("银行已受理", "SzdbNewParser_0", "ebg-aqap-banks-pab-dc", new Object[0]), code, rsp.getResponseMessage());
            } else if ("MA9112".equalsIgnoreCase(code) || "MA0103".equalsIgnoreCase(code)) {
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.FAIL,
                        ResManager.loadKDString("交易失败", "SzdbNewParser_1", "ebg-aqap-banks-pab-dc", new Object[0]), code, rsp.getResponseMessage());
            } else {
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN, "", code, rsp.getResponseMessage());
            }
        }
    }
}
