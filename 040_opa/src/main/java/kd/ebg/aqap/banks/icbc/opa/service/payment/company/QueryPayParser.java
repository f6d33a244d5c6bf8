/*
 * Writes payment states from a QPAYENT answer straight into the PaymentInfo objects it is given. A
 * refused query marks every payment unknown in one call. Otherwise each payment is looked up among
 * the returned records, and that record's result code picks success, fail, submitted or unknown.
 */
package kd.ebg.aqap.banks.icbc.opa.service.payment.company;

import java.util.List;

import com.icbc.api.response.MybankEnterprisePayQpayentResponseV1;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.opa.service.util.PackerUtils;
import kd.ebg.aqap.banks.icbc.opa.service.util.PayStatus;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.log.EBGLogger;

/**
 * Reads the answer of the payment instruction query (QPAYENT): each record's result (the
 * instruction state) gives the state of the payment whose detail sequence id it carries
 * (uniBusiId).
 */
class QueryPayParser {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(QueryPayParser.class);

    /**
     * Returns nothing. The caller reads the new states back from the same array it passed in.
     */
    public static void parse(PaymentInfo[] paymentInfos, MybankEnterprisePayQpayentResponseV1 rsp) {
        int code = rsp.getReturnCode();
        String msg = rsp.getReturnMsg();
        if (!rsp.isSuccess()) {
            // The query itself was refused: the payments keep an unknown state.
            String text = PayStatus.INSTANCE.convertTrans(code);
            // The wording PayStatus gives for the return code is preferred. When convertTrans has
            // no text for that code, the gateway's returnMsg is shown instead.
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, String.format(ResManager.loadKDString("查询失败，银行返回：%s",
                    "QueryPayParser_0", "ebg-aqap-banks-icbc-opa", new Object[0]), text == null ? msg : text), code + "", msg);
            return;
        }
        List<MybankEnterprisePayQpayentResponseV1.MybankEnterprisePayQpayentResponseRdV1> rds = rsp.getRd();
        for (PaymentInfo paymentInfo : paymentInfos) {
            MybankEnterprisePayQpayentResponseV1.MybankEnterprisePayQpayentResponseRdV1 rd = null;
            // The scan does not stop at a match, so if two records carry the same uniBusiId the
            // last one wins. A payment with no bankDetailSeqId never matches and falls to the
            // unknown branch, as does every payment when rd is null.
            for (int i = 0; rds != null && i < rds.size(); i++) {
                if (paymentInfo.getBankDetailSeqId() != null && paymentInfo.getBankDetailSeqId().equals(rds.get(i).getUniBusiId())) {
                    rd = rds.get(i);
                }
            }
            if (rd == null) {
                // A payment missing from the answer stays unknown. It carries the overall response
                // code and message, since there is no record of its own to take them from.
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN, ResManager.loadKDString("银行未返回该笔付款的记录。",
                        "QueryPayParser_1", "ebg-aqap-banks-icbc-opa", new Object[0]), code + "", msg);
                continue;
            }
            String result = rd.getResult();
            String retCode = rd.getInstrRetCode();
            String retMsg = rd.getInstrRetMsg();
            logger.info("付款" + paymentInfo.getBankDetailSeqId() + "银行返回状态:" + result + " " + retCode + " " + retMsg);
            // Only 7 means success. For example, a refusal such as result 6 with instrRetCode
            // B1004 goes to the FAIL branch below.
            if ("7".equals(result)) {
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUCCESS, PackerUtils.staMap.get(result), result, retMsg);
            } else if ("5".equals(result) || "6".equals(result) || "8".equals(result)) {
                // 5 expired, 6 refused by the bank, 8 refused by the authoriser
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.FAIL, PackerUtils.staMap.get(result), result, retMsg);
            } else if (PackerUtils.staMap.containsKey(result)) {
                // Any other code that PackerUtils.staMap knows counts as submitted and not yet
                // final.
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUBMITED, PackerUtils.staMap.get(result), result, retMsg);
            } else {
                // A code outside staMap is left as unknown. The raw result and message are still
                // kept as the bank status.
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN, ResManager.loadKDString("状态未知",
                        "QueryPayParser_2", "ebg-aqap-banks-icbc-opa", new Object[0]), result, retMsg);
            }
        }
    }
}
