/*
 * Turns ICBC's PAYENT response into payment states, giving every payment in the batch the same
 * state, code and message. A successful response, or a failed one whose result is 0, stores the
 * bank's serial number under the serial_no system field and marks the batch SUBMITED.
 * QueryPayPacker later reads that field to build its status query. The other outcomes set FAIL or
 * UNKNOWN.
 */
package kd.ebg.aqap.banks.icbc.opa.service.payment.company;

import com.icbc.api.response.MybankEnterprisePayPayentResponseV2;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.opa.service.util.PayStatus;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.log.EBGLogger;

class PayParser {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(PayParser.class);

    public static void parse(PaymentInfo[] payInfoArray, MybankEnterprisePayPayentResponseV2 rsp) {
        int code = rsp.getReturnCode();
        String msg = rsp.getReturnMsg();
        // On success the serial number is saved together with the SUBMITED state so the later
        // QPAYENT query has something to ask about.
        if (rsp.isSuccess()) {
            String serial_no = rsp.getSerialNo();
            String result = rsp.getResult();
            logger.info("银行返回的code:" + code + "---msg:" + msg + "----result" + result);
            PaymentInfoSysFiled.set(payInfoArray, "serial_no", serial_no);
            EBGBusinessUtils.setPaymentState(payInfoArray, PaymentState.SUBMITED, ResManager.loadKDString("工行接收了批量付款，请稍后查询状态。", "PayParser_0",
                    "ebg-aqap-banks-icbc-opa", new Object[0]), code + "", msg);
        } else {
            // Return codes that PayStatus classes as failures end the batch as FAIL, with
            // PayStatus's text for that code in the message.
            if (PayStatus.INSTANCE.isFail(code)) {
                EBGBusinessUtils.setPaymentState(payInfoArray, PaymentState.FAIL, String.format(ResManager.loadKDString("交易失败,%s", "PayParser_4", "ebg-aqap-banks-icbc-opa", new Object[0]), PayStatus.INSTANCE.convertTrans(code)), code + "", msg);
            } else {
                String result = rsp.getResult();
                String returnMsg = rsp.getReturnMsg();
                // For other non-success codes the result field decides: 6 is a failure, 0 means
                // the bank accepted the request, and anything else, for example 3 or a null
                // result, leaves the batch UNKNOWN.
                if ("6".equals(result)) {
                    // Unlike the other branches, this one reports the result value instead of the
                    // return code as the code.
                    EBGBusinessUtils.setPaymentState(payInfoArray, PaymentState.FAIL, ResManager.loadKDString("交易失败", "PayParser_1", "ebg-aqap-banks-icbc-opa", new Object[0]), result, returnMsg);
                } else if ("0".equals(result)) {
                    PaymentInfoSysFiled.set(payInfoArray, "serial_no", rsp.getSerialNo());
                    EBGBusinessUtils.setPaymentState(payInfoArray, PaymentState.SUBMITED, ResManager.loadKDString("工行接收了代发请求，请稍后查询状态。", "PayParser_2", "ebg-aqap-banks-icbc-opa", new Object[0]), code + "", msg);
                } else {
                    EBGBusinessUtils.setPaymentState(payInfoArray, PaymentState.UNKNOWN, ResManager.loadKDString("状态未知", "PayParser_3", "ebg-aqap-banks-icbc-opa", new Object[0]), code + "", msg);
                }
            }
        }
    }
}
