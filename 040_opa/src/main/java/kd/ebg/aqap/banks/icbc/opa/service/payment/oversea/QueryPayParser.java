/*
 * Maps a status query reply onto individual payments. On a successful reply, each returned row is
 * matched to a payment by erpSeqno, which PayPacker set to the payment's bank detail sequence id.
 * That payment's state is then set from the row's result. On any other reply, every payment in the
 * list is marked unknown.
 */
package kd.ebg.aqap.banks.icbc.opa.service.payment.oversea;

import com.icbc.api.response.MybankOspayEnterpriseGlobalcashmanagementMoegglobalpayqryResponseV1;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;

public class QueryPayParser {
    public static void parse(List<PaymentInfo> paymentInfos, MybankOspayEnterpriseGlobalcashmanagementMoegglobalpayqryResponseV1 response) {
        //返回码意义：0-交易请求受理成功 -1-交易请求受理失败
        int code = response.getReturnCode();    //返回码
        String msg = response.getReturnMsg();   //返回信息
        if (response.isSuccess()) {
            List<MybankOspayEnterpriseGlobalcashmanagementMoegglobalpayqryResponseV1.MybankOspayEnterpriseGlobalcashmanagementMoegglobalpayqryResponseRdV1> rds = response.getRd();
            // Rows whose erpSeqno matches no payment are skipped, and payments with no row keep
            // their current state.
            for (MybankOspayEnterpriseGlobalcashmanagementMoegglobalpayqryResponseV1.MybankOspayEnterpriseGlobalcashmanagementMoegglobalpayqryResponseRdV1 rd : rds) {
                String result = rd.getResult();   //业务执行状态
                String erpSeqno = rd.getErpSeqno(); //企业单据号

                PaymentInfo paymentInfo = EBGBusinessUtils.selectPaymentInfo(paymentInfos, erpSeqno);
                if (null == paymentInfo) {
                    continue;
                }
                // Unlike in PayParser, result 7 counts as success here, while 0, 5 and 9 stay
                // submitted. For example, a row with result 7 and erpSeqno D1 marks payment D1
                // SUCCESS.
                if ("0".equalsIgnoreCase(result) || //0-提交到贸金平台 未经复核
                        "5".equals(result) || //5-待复核 已经提交贸金平台
                        "9".equals(result)) { //9-已退汇 退款给原账户
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "QueryPayParser_2", "ebg-aqap-banks-icbc-opa", new Object[0]), result, msg);
                } else if ("7".equalsIgnoreCase(result)) {  //7-待入账 已经成功提交银行
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUCCESS, ResManager.loadKDString("交易成功","QueryPayParser_0", "ebg-aqap-banks-icbc-opa", new Object[0]), result, msg);
                } else if ("6".equalsIgnoreCase(result)) {
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.FAIL, ResManager.loadKDString("交易失败","QueryPayParser_1", "ebg-aqap-banks-icbc-opa", new Object[0]), result, msg);
                } else {
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN, ResManager.loadKDString("状态未知","QueryPayParser_3", "ebg-aqap-banks-icbc-opa", new Object[0]), code + "", msg);
                }
            }
        } else {
            // A failed query reply never marks payments as failed, only as unknown, with the
            // return code and message attached.
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("状态未知","QueryPayParser_3", "ebg-aqap-banks-icbc-opa", new Object[0]), code + "", msg);
        }
    }
}
