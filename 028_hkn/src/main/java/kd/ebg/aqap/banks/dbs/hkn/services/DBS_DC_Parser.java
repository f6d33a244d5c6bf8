/*
 * Decrypts and checks a payment answer with PgpHelper, then applies its single transaction status
 * to every payment in the list. checkError is shared with the detail query, which calls it before
 * reading its own answer.
 */
package kd.ebg.aqap.banks.dbs.hkn.services;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.dbs.dc.services.utils.PgpHelper;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;

/**
 * Reads the DBS API answers of DBS_HKN: an "error" object fails the call; a payment answer's
 * txnStatus RJCT fails the payments, any other status leaves them SUBMITED for the status query.
 */
public class DBS_DC_Parser {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(DBS_DC_Parser.class);

    private DBS_DC_Parser() {
    }

    /**
     * Does nothing when the answer has no error object. Otherwise the error's status and
     * description go into the exception message.
     */
    public static void checkError(JSONObject total) {
        JSONObject error = total.getJSONObject("error");
        if (error != null) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("API接口交互异常 ,%1$s %2$s", "DBS_DC_Parser_0", "ebg-aqap-banks-dbs-hkn"),
                    error.getString("status"), error.getString("description")));
        }
    }

    public static void parsePay(List<PaymentInfo> paymentInfos, String rspStr) {
        String origin;
        try {
            // Any Throwable from decryption or signature checking, Errors included, is logged and
            // rethrown as a service exception carrying its message.
            origin = PgpHelper.decry(rspStr);
        } catch (Throwable e) {
            logger.error("解密验签时发生异常", e);
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("解密验签时发生异常:%s。", "DBS_DC_Parser_1", "ebg-aqap-banks-dbs-hkn"), e.getMessage()), e);
        }
        JSONObject total = JSONObject.parseObject(origin);
        checkError(total);
        JSONArray list = total.getJSONArray("txnResponses");
        // A txnResponses array takes precedence and only its first element is read; otherwise the
        // single txnResponse object is used.
        JSONObject response = list != null ? list.getJSONObject(0) : total.getJSONObject("txnResponse");
        String txnStatus = response.getString("txnStatus");
        String description = response.getString("txnStatusDescription");
        // RJCT in any letter case fails the payments and records the reject code. Every other
        // status, ACSP included, keeps them SUBMITED and records txnStatus itself.
        if ("RJCT".equalsIgnoreCase(txnStatus)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, "", response.getString("txnRejectCode"), description);
        } else {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, "", txnStatus, description);
        }
    }
}
