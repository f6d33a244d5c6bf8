/*
 * Builds the bank's payment-status query for a batch of payments and applies the reply back onto
 * those payments. getSendRoot reads the stored flow numbers of the first payment into the request
 * body. getrecvRoot parses the JSON reply into the same Root header-and-body shape that
 * recvStrategy then reads. recvStrategy checks the header code, matches each result item to a
 * payment by its old flow number and turns the item's state code into a PaymentState. One shared
 * instance is handed out through getInstance.
 */
package kd.ebg.aqap.banks.bsz.dc.services.interfaces;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.bsz.dc.bean.Header4Receive;
import kd.ebg.aqap.banks.bsz.dc.bean.Header4Send;
import kd.ebg.aqap.banks.bsz.dc.bean.OPCB000025_Receive;
import kd.ebg.aqap.banks.bsz.dc.bean.OPCB000025_ReceiveItem;
import kd.ebg.aqap.banks.bsz.dc.bean.OPCB000025_Send;
import kd.ebg.aqap.banks.bsz.dc.bean.Root;
import kd.ebg.aqap.banks.bsz.dc.constants.BSZConstants;
import kd.ebg.aqap.banks.bsz.dc.utils.Utils;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

public class OPCB000025 implements IMiniService<Root<Header4Send, OPCB000025_Send >, Root<Header4Receive, OPCB000025_Receive>, List<PaymentInfo>, List<PaymentInfo>> {
    /**
     * Holder is loaded only on the first getInstance call, so the single instance is created
     * lazily, once, without explicit locking.
     */
    private static class Holder {
        private static final OPCB000025 instance = new OPCB000025();
    }

    public static OPCB000025 getInstance() {
        return Holder.instance;
    }

    /**
     * Written into the request as TRAN_CODE and returned by getTransCode.
     */
    public static String transCode = "OPCB000025";

    @Override
    public Root<Header4Send, OPCB000025_Send> getSendRoot(List<PaymentInfo> paymentInfos) throws Exception {
        Root<Header4Send, OPCB000025_Send> root = new Root<>();
        OPCB000025_Send body = new OPCB000025_Send();
        // Only the first payment's numbers are sent, so an empty list fails here with
        // IndexOutOfBoundsException.
        PaymentInfo paymentInfo = paymentInfos.get(0);
        body.setTRAN_CODE(transCode);
        String flowNo = PaymentInfoSysFiled.get(paymentInfo, "ORDER_FLOWNO");
        String orgLowNo = PaymentInfoSysFiled.get(paymentInfo, "CONSUMER_SEQ_NO");
        // Either number alone is enough to query; the exception is raised only when both are
        // blank.
        if (StringUtils.isEmpty(flowNo) && StringUtils.isEmpty(orgLowNo)) {
            // 单据无流水号，无法查询付款状态
            throw EBExceiptionUtil.payUnknownException(
                    ResManager.loadKDString("单据无流水号，无法查询付款状态", "OPCB000025_0", "ebg-aqap-banks-bsz-dc", new Object[0]));
        }
        // A blank number is still set as-is, leaving the bank to match on the other field.
        body.setFLOW_NO(flowNo);
        body.setORG_LOW_NO(orgLowNo);
        root.setBody(body);
        return root;
    }

    @Override
    public Root<Header4Receive, OPCB000025_Receive> getrecvRoot(String rspStr) {
        Root<Header4Receive, OPCB000025_Receive> root = JSON.parseObject(rspStr,
                new TypeReference<Root<Header4Receive, OPCB000025_Receive>>() {
                });
        return root;
    }

    @Override
    public List<PaymentInfo> recvStrategy(Root<Header4Receive, OPCB000025_Receive> root, List<PaymentInfo> paymentInfos) throws Exception {
        Header4Receive header = root.getHeader();
        OPCB000025_Receive body = root.getBody();
        String headStatusCode = Utils.nullAsBlank(header.getRET_CODE());
        String headStatusMsg = Utils.nullAsBlank(header.getRET_MSG());
        // The header return code is checked against BSZConstants.HSUCCESS before any part of the
        // body is read.
        Utils.checkRspCode(headStatusCode, headStatusMsg, BSZConstants.HSUCCESS);
        // With no body content, every payment in the batch is marked UNKNOWN with the header code
        // and message before the exception is thrown, so none keeps a stale state.
        if (Utils.allfieldIsNUll(body)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
                    ResManager.loadKDString("body节点不存在", "OPCB000025_1", "ebg-aqap-banks-bsz-dc", new Object[0]),
                    headStatusCode, headStatusMsg);
            throw EBExceiptionUtil.serviceException(
                    ResManager.loadKDString("银行返回报文header状态为000000，但body为空，需详询银行！", "OPCB000025_2",
                            "ebg-aqap-banks-bsz-dc", new Object[0]));
        }
        List<OPCB000025_ReceiveItem> items = body.getRESULT_ARRAY();
        // An empty result array aborts without changing any payment state.
        if (items.isEmpty()) {
            throw EBExceiptionUtil.serviceException(
                    ResManager.loadKDString("未返回付款结果记录", "OPCB000025_3", "ebg-aqap-banks-bsz-dc", new Object[0]));
        }
        for (OPCB000025_ReceiveItem item : items) {
            // The reply item is matched back to a payment by the flow number the request carried,
            // not by the new ORDER_FLOWNO.
            PaymentInfo info = Utils.selectPaymentrInfoFromOFN(paymentInfos, item.getOLD_ORDER_FLOWNO());
            String orderFlowNo = Utils.nullAsBlank(item.getORDER_FLOWNO());
            // A new bank flow number replaces the stored one only when it is non-blank, so a blank
            // reply field keeps the old value for later queries.
            if (!StringUtils.isEmpty(orderFlowNo)) {
                PaymentInfoSysFiled.set(info, "ORDER_FLOWNO", orderFlowNo);
            }
            String statusCode = Utils.nullAsBlank(item.getORDER_STATE());
            // STATUS_MAP gives the readable text for the code; a code missing from the map yields
            // a blank text.
            String statusExpr = Utils.nullAsBlank(BSZConstants.STATUS_MAP.get(statusCode));
            if (StringUtils.isEmpty(statusExpr)) {
                // The whole batch, including payments already updated earlier in this loop, is
                // reset to UNKNOWN before aborting.
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, String
                        .format(ResManager.loadKDString("银企无法识别状态码:%s", "OPCB000025_4", "ebg-aqap-banks-bsz-dc", new Object[0]), statusCode),
                        headStatusCode, headStatusMsg);
                throw EBExceiptionUtil.serviceException(
                        String.format(ResManager.loadKDString("银企无法识别body状态码：%s", "OPCB000025_5", "ebg-aqap-banks-bsz-dc", new Object[0]), statusCode));
            }
            String statusMsg = Utils.nullAsBlank(item.getRET_MESSAGE());
            // Codes in STATUS_MAP are mapped as follows: "90" becomes SUCCESS, "91" becomes FAIL,
            // and "96", "99" or "00" become SUBMITED. For example, item code "91" with message M
            // sets that payment to FAIL with the map text, "91" and M.
            if (statusCode.equals("90")) {
                EBGBusinessUtils.setPaymentState(info, PaymentState.SUCCESS, statusExpr,
                        statusCode, statusMsg);
            } else if (statusCode.equals("91")) {
                EBGBusinessUtils.setPaymentState(info, PaymentState.FAIL, statusExpr,
                        statusCode, statusMsg);
            } else if (statusCode.equals("96") || statusCode.equals("99")
                    || statusCode.equals("00")) {
                EBGBusinessUtils.setPaymentState(info, PaymentState.SUBMITED, statusExpr,
                        statusCode, statusMsg);
            } else {
                // A code that is in STATUS_MAP but not in the branches above leaves the payment
                // UNKNOWN rather than failing the whole batch.
                EBGBusinessUtils.setPaymentState(info, PaymentState.UNKNOWN, statusExpr,
                        statusCode, statusMsg);
            }
        }
        // The same list that was passed in is returned, with its elements updated in place.
        return paymentInfos;
    }

    @Override
    public String getTransCode() {
        return transCode;
    }
}
