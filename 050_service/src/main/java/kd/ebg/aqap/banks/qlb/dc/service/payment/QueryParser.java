/*
 * Reads the bank's CBE005 reply and records the queried transfer's state on the first PaymentInfo.
 * A head code other than 0000 returns early with UNKNOWN. Otherwise orderState under
 * opRep/opResult is mapped, with 90 as success, 91 as failure and 99 as accepted but not finished.
 */
package kd.ebg.aqap.banks.qlb.dc.service.payment;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.qlb.dc.service.QLB_Constants;
import kd.ebg.aqap.banks.qlb.dc.service.QLB_Parser;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;

import org.jdom2.Element;

public class QueryParser implements QLB_Constants {

    public void parseQueryPay(List<PaymentInfo> paymentInfos, String rspStr) throws EBServiceException {
        BankResponse resp = QLB_Parser.parserCommonHead(rspStr);
        if (!"0000".equals(resp.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos.get(0), PaymentState.UNKNOWN, "", resp.getResponseCode(),
                    resp.getResponseMessage());
            // The early return leaves the bank's code and message as the payment's details, and
            // the body is never read.
            return;
        }

        Element root = QLB_Parser.parseRootElement(rspStr);
        Element opResult = root.getChild("opRep").getChild("opResult");
        String orderState = opResult.getChildTextTrim("orderState");
        if ("90".equals(orderState)) {
            EBGBusinessUtils.setPaymentState(paymentInfos.get(0), PaymentState.SUCCESS,
                    ResManager.loadKDString("交易成功", "QueryParser_0", "ebg-aqap-banks-qlb-dc"), orderState,
                    ResManager.loadKDString("交易成功", "QueryParser_0", "ebg-aqap-banks-qlb-dc"));
        } else if ("91".equals(orderState)) {
            EBGBusinessUtils.setPaymentState(paymentInfos.get(0), PaymentState.FAIL,
                    ResManager.loadKDString("交易失败", "QueryParser_1", "ebg-aqap-banks-qlb-dc"), orderState,
                    ResManager.loadKDString("交易失败", "QueryParser_1", "ebg-aqap-banks-qlb-dc"));
        } else if ("99".equals(orderState)) {
            // Code 99 keeps the payment SUBMITED so it stays open for another query.
            EBGBusinessUtils.setPaymentState(paymentInfos.get(0), PaymentState.SUBMITED,
                    ResManager.loadKDString("银行已受理", "QueryParser_2", "ebg-aqap-banks-qlb-dc"), orderState,
                    ResManager.loadKDString("银行已受理", "QueryParser_2", "ebg-aqap-banks-qlb-dc"));
        } else {
            // Any other value, including a null from a missing orderState element, gives UNKNOWN
            // with an unrecognized-code message and the head's response message.
            EBGBusinessUtils.setPaymentState(paymentInfos.get(0), PaymentState.UNKNOWN,
                    ResManager.loadKDString("无法识别的状态码。", "QueryParser_3", "ebg-aqap-banks-qlb-dc"), orderState,
                    resp.getResponseMessage());
        }

    }
}
