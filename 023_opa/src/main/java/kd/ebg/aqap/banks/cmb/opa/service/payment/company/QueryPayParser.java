/*
 * Reads the bank's answer to a payment-status query and records the resulting state on the given
 * payments through EBGBusinessUtils.setPaymentState. The two-argument overload extracts the
 * message text with MsgParser.getReceMsg and passes it to the three-argument overload. That
 * overload throws for any response code other than SUC0000, compared without regard to case. It
 * then reads only the first record of body.bb1payqrz1 and maps its reqSts and rtnFlg to a state.
 * The state is set once for the whole paymentInfos array, not per record.
 */
package kd.ebg.aqap.banks.cmb.opa.service.payment.company;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.util.MsgParser;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;

public class QueryPayParser {
    public void parseQueryPay(PaymentInfo[] paymentInfos, String rspStr) throws EBServiceException {
        EBGLogger logger = EBGLogger.getInstance().getLogger(QueryPayPacker.class);
        String res = MsgParser.getReceMsg(rspStr, logger);
        parseQueryPay(paymentInfos, res, logger);
    }


    /**
     * Can be called directly with already extracted message text, and it is the only place where
     * states are decided.
     */
    public void parseQueryPay(PaymentInfo[] paymentInfos, String res, EBGLogger logger) throws EBServiceException {
        BankResponse response = MsgParser.getResponse(res, logger);
        if (!"SUC0000".equalsIgnoreCase(response.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回异常%s。", "QueryPayParser_13", "ebg-aqap-banks-cmb-opa", new Object[0]), response.getResponseMessage()));
        }

        // The text is parsed again here to reach the body, because the BankResponse above only
        // provides the code and message.
        JSONObject root = JSONObject.parseObject(res);
        JSONObject resp = root.getJSONObject("response");
        resp.getJSONObject("head");
        JSONObject body = resp.getJSONObject("body");
        JSONArray array = body.getJSONArray("bb1payqrz1");
        // A missing or empty bb1payqrz1 array leaves the payments UNKNOWN, tagged with the overall
        // response code and message.
        if (array != null && array.size() > 0) {
            JSONObject bb1payopz1 = array.getJSONObject(0);
            String reqSts = bb1payopz1.getString("reqSts");
            String rtnFlg = bb1payopz1.getString("rtnFlg");
            String rtnNar = bb1payopz1.getString("rtnNar");
            // Order matters here. The FIN combinations are tested first, and then the flags R, C
            // and D are tested whatever reqSts is. For example, reqSts AUT with rtnFlg R becomes
            // FAIL rather than SUBMITED. A finished request with flag B is also treated as FAIL.
            if ("FIN".equalsIgnoreCase(reqSts) && "F".equalsIgnoreCase(rtnFlg)) {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, ResManager.loadKDString("交易失败", "QueryPayParser_1", "ebg-aqap-banks-cmb-opa", new Object[0]), rtnFlg, rtnNar);
            } else if ("FIN".equalsIgnoreCase(reqSts) && "S".equalsIgnoreCase(rtnFlg)) {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUCCESS, ResManager.loadKDString("交易成功", "QueryPayParser_2", "ebg-aqap-banks-cmb-opa", new Object[0]), rtnFlg, rtnNar);
            } else if ("FIN".equalsIgnoreCase(reqSts) && "B".equalsIgnoreCase(rtnFlg)) {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, ResManager.loadKDString("退票", "QueryPayParser_3", "ebg-aqap-banks-cmb-opa", new Object[0]), rtnFlg, rtnNar);
            } else if ("R".equalsIgnoreCase(rtnFlg)) {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, ResManager.loadKDString("交易失败,企业审批否决", "QueryPayParser_4", "ebg-aqap-banks-cmb-opa", new Object[0]), rtnFlg, rtnNar);
            } else if ("C".equalsIgnoreCase(rtnFlg)) {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, ResManager.loadKDString("交易失败,企业撤销", "QueryPayParser_5", "ebg-aqap-banks-cmb-opa", new Object[0]), rtnFlg, rtnNar);
            } else if ("D".equalsIgnoreCase(rtnFlg)) {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, ResManager.loadKDString("交易失败,企业过期不审批", "QueryPayParser_6", "ebg-aqap-banks-cmb-opa", new Object[0]), rtnFlg, rtnNar);
            } else if ("AUT".equals(reqSts)) {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, ResManager.loadKDString("等待审批", "QueryPayParser_7", "ebg-aqap-banks-cmb-opa", new Object[0]), rtnFlg, rtnNar);
            } else if ("BNK".equals(reqSts)) {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "QueryPayParser_8", "ebg-aqap-banks-cmb-opa", new Object[0]), rtnFlg, rtnNar);
            } else {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("交易状态未知", "QueryPayParser_9", "ebg-aqap-banks-cmb-opa", new Object[0]), response.getResponseCode(), response.getResponseMessage());
            }
        } else {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("交易状态未知", "QueryPayParser_9", "ebg-aqap-banks-cmb-opa", new Object[0]), response.getResponseCode(), response.getResponseMessage());
        }
    }
}
