/*
 * Turns one B2EOneTrsStateQry answer into a single state applied to every payment of the list, and
 * returns that same list. The query result is checked first and the transfer state after it, and
 * each branch passes the bank's own code and message on to setPaymentState.
 */
package kd.ebg.aqap.banks.fjhxb.dc.services.payment;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * B2EOneTrsStateQry answer. Head IBSReturnCode "000000" means the query was answered; Body
 * TrsStateCode then gives the transfer's state: 0 success, 1 failure, 2 in process, anything else
 * unknown. A refused query leaves the payments unknown with the bank's code and message.
 */
public class QueryPayParser {

    public static List<PaymentInfo> parseQueryPay(List<PaymentInfo> paymentInfos, String response) {
        Element message = JDomUtils.string2Root(response, RequestContextUtils.getCharset());
        Element head = message.getChild("Head");
        // A missing Head yields a null code, which fails the "000000" check below, so the payments
        // become unknown without a null pointer error.
        String returnCode = head == null ? null : head.getChildTextTrim("IBSReturnCode");
        String returnMsg = head == null ? null : head.getChildTextTrim("IBSReturnMsg");
        // The constant comes first in equals, so a null code is handled too.
        if (!"000000".equals(returnCode)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("交易结果未知", "QueryPayParser_0", "ebg-aqap-banks-fjhxb-dc", new Object[0]), returnCode, returnMsg);
            return paymentInfos;
        }
        Element body = message.getChild("Body");
        // A missing Body or TrsStateCode gives a null state, which falls to the last branch:
        // unknown, with a null code and message.
        String state = body == null ? null : body.getChildTextTrim("TrsStateCode");
        String stateMsg = body == null ? null : body.getChildTextTrim("TrsStateMsg");
        if ("0".equals(state)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUCCESS, ResManager.loadKDString("交易成功", "QueryPayParser_1", "ebg-aqap-banks-fjhxb-dc", new Object[0]), state, stateMsg);
        } else if ("1".equals(state)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, ResManager.loadKDString("交易失败", "QueryPayParser_2", "ebg-aqap-banks-fjhxb-dc", new Object[0]), state, stateMsg);
        } else if ("2".equals(state)) {
            // "In process" keeps the payment at SUBMITED, the state it was kept in, but records
            // the bank's code and message.
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "QueryPayParser_3", "ebg-aqap-banks-fjhxb-dc", new Object[0]), state, stateMsg);
        } else {
            // Any other code, e.g. "3" or an empty string, leaves the result unknown.
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("交易结果未知", "QueryPayParser_0", "ebg-aqap-banks-fjhxb-dc", new Object[0]), state, stateMsg);
        }
        return paymentInfos;
    }
}
