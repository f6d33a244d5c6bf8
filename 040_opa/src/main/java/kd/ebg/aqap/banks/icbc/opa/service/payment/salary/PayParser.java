/*
 * Turns the bank's reply to a salary batch submission into one state for every payment in the
 * batch. A successful reply, or an unsuccessful one whose result is "0", marks all payments
 * submitted and stores the bank serial number under the "serial_no" system field. A return code
 * that PayStatus classes as failure, or a result of "6", marks them failed; anything else leaves
 * them unknown. The stored serial number is what QueryPayPacker later sends to ask for per-payment
 * outcomes.
 */
package kd.ebg.aqap.banks.icbc.opa.service.payment.salary;

import com.icbc.api.response.MybankEnterpriseSalaryFinancialofficeMesfinstrsubmitResponseV1;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.opa.service.util.PayStatus;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.log.EBGLogger;

class PayParser {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(PayParser.class);

    public static void parse(
            PaymentInfo[] paymentInfos,
            MybankEnterpriseSalaryFinancialofficeMesfinstrsubmitResponseV1 response
    ) {

        // The return code and message are recorded with the state in each branch, so the bank's
        // own answer stays visible beside the localized text.
        int code = response.getReturnCode();
        String msg = response.getReturnMsg();
        // This branch stores the bank serial number. QueryPayPacker reads "serial_no" from
        // the first payment to build a status query, so the key must match there.
        if (response.isSuccess()) {
            String serial_no = response.getSerialNo();
            String result = response.getResult();
            logger.info("银行返回的code:" + code + "---msg:" + msg + "----result" + result);
            // Every payment in the array gets the same serial number, so a later query batch built
            // from any of these payments still finds it on its first element.
            PaymentInfoSysFiled.set(
                    paymentInfos,
                    "serial_no",
                    serial_no
            );
            EBGBusinessUtils.setPaymentState(
                    paymentInfos,
                    PaymentState.SUBMITED,
                    ResManager.loadKDString(
                            "工行接收了批量付款，请稍后查询状态。",
                            "PayParser_0",
                            "ebg-aqap-banks-icbc-opa"
                    ),
                    code + "",
                    msg);
            return;
        } else if (PayStatus.INSTANCE.isFail(code)) {
            EBGBusinessUtils.setPaymentState(
                    paymentInfos,
                    PaymentState.FAIL,
                    String.format(
                            ResManager.loadKDString(
                                    "交易失败,%s",
                                    "PayParser_4",
                                    "ebg-aqap-banks-icbc-opa"
                            ),
                            PayStatus.INSTANCE.convertTrans(code)
                    ),
                    code + "",
                    msg);
            return;

        } else {
            // Without success or a failure code, the result field decides. "6" means failed and
            // records the result as the code, "0" means accepted and stores serial_no for the
            // later query, and anything else is unknown.
            String result = response.getResult();
            String returnMsg = response.getReturnMsg();
            if ("6".equals(result))
                EBGBusinessUtils.setPaymentState(
                        paymentInfos,
                        PaymentState.FAIL,
                        ResManager.loadKDString(
                                "交易失败",
                                "PayParser_1",
                                "ebg-aqap-banks-icbc-opa"
                        ),
                        result,
                        returnMsg);
            else if ("0".equals(result)) {
                // Without this stored serial number, QueryPayPacker refuses to build a query for
                // these payments.
                PaymentInfoSysFiled.set(paymentInfos, "serial_no", response.getSerialNo());
                EBGBusinessUtils.setPaymentState(
                        paymentInfos,
                        PaymentState.SUBMITED,
                        ResManager.loadKDString(
                                "工行接收了代发请求，请稍后查询状态。",
                                "PayParser_2",
                                "ebg-aqap-banks-icbc-opa"
                        ),
                        code + "",
                        msg);
            } else
                EBGBusinessUtils.setPaymentState(
                        paymentInfos,
                        PaymentState.UNKNOWN,
                        ResManager.loadKDString(
                                "状态未知",
                                "PayParser_3",
                                "ebg-aqap-banks-icbc-opa"
                        ),
                        code + "",
                        msg);
            return;

        }
    }
}
