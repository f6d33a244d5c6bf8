package kd.ebg.aqap.banks.bsz.dc.services.interfaces;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.bsz.dc.bean.Header4Receive;
import kd.ebg.aqap.banks.bsz.dc.bean.Header4Send;
import kd.ebg.aqap.banks.bsz.dc.bean.Root;
import kd.ebg.aqap.banks.bsz.dc.constants.BSZConstants;
import kd.ebg.aqap.banks.bsz.dc.utils.Utils;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * The payment trades' common part: the body is a map of the BSZConstants keys, the answer body a
 * JSON object, and an order state (BSZConstants: 90 success, 91 failure, 96/99/00 in process, 95
 * partly done) gives the payment state.
 */
abstract class PayTradeSupport implements IMiniService<Root<Header4Send, Map<String, Object>>, Root<Header4Receive, JSONObject>,
        List<PaymentInfo>, List<PaymentInfo>> {

    abstract void fillBody(Map<String, Object> body, List<PaymentInfo> paymentInfos) throws Exception;

    abstract void read(JSONObject body, List<PaymentInfo> paymentInfos) throws Exception;

    @Override
    public Root<Header4Send, Map<String, Object>> getSendRoot(List<PaymentInfo> paymentInfos) throws Exception {
        Root<Header4Send, Map<String, Object>> root = new Root<>();
        Map<String, Object> body = new LinkedHashMap<>();
        body.put(BSZConstants.TRAN_CODE, getTransCode());
        fillBody(body, paymentInfos);
        root.setBody(body);
        return root;
    }

    @Override
    public Root<Header4Receive, JSONObject> getrecvRoot(String rspStr) {
        return JSON.parseObject(rspStr, new TypeReference<Root<Header4Receive, JSONObject>>() {
        });
    }

    @Override
    public List<PaymentInfo> recvStrategy(Root<Header4Receive, JSONObject> root, List<PaymentInfo> paymentInfos) throws Exception {
        Header4Receive header = root.getHeader();
        Utils.checkRspCode(Utils.nullAsBlank(header.getRET_CODE()), Utils.nullAsBlank(header.getRET_MSG()), BSZConstants.HSUCCESS);
        JSONObject body = root.getBody() == null ? new JSONObject() : root.getBody();
        read(body, paymentInfos);
        return paymentInfos;
    }

    /** Sets the state of one payment from the bank's order state code. */
    static void setState(PaymentInfo info, String stateCode, String message) {
        String expr = Utils.nullAsBlank(BSZConstants.STATUS_MAP.get(stateCode));
        if (BSZConstants.SUCCESS.equals(stateCode)) {
            EBGBusinessUtils.setPaymentState(info, PaymentState.SUCCESS, expr, stateCode, message);
        } else if (BSZConstants.FAIL.equals(stateCode)) {
            EBGBusinessUtils.setPaymentState(info, PaymentState.FAIL, expr, stateCode, message);
        } else if (BSZConstants.PRO1.equals(stateCode) || BSZConstants.PRO2.equals(stateCode) || BSZConstants.PRO3.equals(stateCode)) {
            EBGBusinessUtils.setPaymentState(info, PaymentState.SUBMITED, expr, stateCode, message);
        } else {
            EBGBusinessUtils.setPaymentState(info, PaymentState.UNKNOWN, StringUtils.isEmpty(expr)
                    ? ResManager.loadKDString("银企无法识别状态码", "PayTradeSupport_0", "ebg-aqap-banks-bsz-dc", new Object[0]) : expr, stateCode, message);
        }
    }

    static String amount(PaymentInfo info) {
        return info.getAmount().setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
    }
}
