/*
 * Reads the bank's reply to a global payment submit and sets one state on every payment in the
 * batch, because the reply carries a single result rather than per-payment rows. A successful
 * reply is judged by its result field; a failed one by its return code through PayStatus.
 */
package kd.ebg.aqap.banks.icbc.opa.service.payment.oversea;

import com.icbc.api.response.MybankOspayEnterpriseGlobalcashmanagementMoegglobalpaysubmitResponseV1;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.opa.service.util.PayStatus;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;

public class PayParser {
    public static void parse(List<PaymentInfo> paymentInfos, MybankOspayEnterpriseGlobalcashmanagementMoegglobalpaysubmitResponseV1 response) {
        //仅返回码意义：0-交易请求受理成功 -1-交易请求受理失败
        int code = response.getReturnCode();    //返回码
        String msg = response.getReturnMsg();   //返回信息
        // On success, result 6 fails the whole batch, and 0, 5, 7 or 9 marks it submitted.
        // Anything else, including null, leaves it unknown. For example, result 7 gives SUBMITED
        // here, which QueryPayParser later turns into SUCCESS.
        if (response.isSuccess()) {
            String result = response.getResult();   //业务执行状态
            String returnMsg = response.getReturnMsg(); //返回消息
            if ("6".equalsIgnoreCase(result)) { //失败
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, ResManager.loadKDString("交易失败", "PayParser_1", "ebg-aqap-banks-icbc-opa", new Object[0]), result, returnMsg);
            } else if ("0".equalsIgnoreCase(result) || //0-提交到贸金平台 未经复核
                    "5".equalsIgnoreCase(result) || //5-待复核 已经提交贸金平台
                    "7".equalsIgnoreCase(result) || //7-待入账 已经成功提交银行
                    "9".equalsIgnoreCase(result)) { //9-已退汇 退款给原账户
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, ResManager.loadKDString("工行接收了全球集中付款申请，请稍后查询状态", "PayParser_5", "ebg-aqap-banks-icbc-opa", new Object[0]), result, returnMsg);
            } else {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("状态未知","PayParser_3", "ebg-aqap-banks-icbc-opa", new Object[0]), result, returnMsg);
            }
        } else {
            // When the call itself failed, only codes that PayStatus treats as failures mark the
            // batch FAIL, with PayStatus's text for that code in the message. Every other code
            // gives UNKNOWN.
            if (PayStatus.INSTANCE.isFail(code)) {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, String.format(ResManager.loadKDString("交易失败,%s","PayParser_4", "ebg-aqap-banks-icbc-opa", new Object[0]), PayStatus.INSTANCE.convertTrans(code)), code + "", msg);
            } else {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("状态未知","PayParser_3", "ebg-aqap-banks-icbc-opa", new Object[0]), code + "", msg);
            }
        }
    }
}
