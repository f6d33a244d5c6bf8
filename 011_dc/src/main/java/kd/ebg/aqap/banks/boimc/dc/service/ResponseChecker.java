/*
 * Checks the Head of a parsed bank reply and turns any IBSReturnCode other than "000000" into a
 * service exception carrying the bank journal number and return code.
 */
package kd.ebg.aqap.banks.boimc.dc.service;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class ResponseChecker {

    /**
     * Payment variant: before throwing, it marks the given payments UNKNOWN with the bank's code
     * and message. The exception text holds only the code, not the message.
     */
    public static void checkResponse(List<PaymentInfo> paymentInfos, Element root, String title) {
        Element head = JDomUtils.getChildElementNotNull(root, "Head");
        String returnCode = JDomUtils.getChildTextNotNull(head,  "IBSReturnCode");
        if("000000".equals(returnCode)) return;
        String returnMsg = JDomUtils.getChildText(head, "IBSReturnMsg");
        String jnlNO = JDomUtils.getChildText(head, "IBSJnlNo");
        EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,"",returnCode, returnMsg);
        throw EBExceiptionUtil.serviceException(
                String.format(ResManager.loadKDString("流水号:%1$s,银行返回码:%2$s", "ResponseChecker_4", "ebg-aqap-banks-boimc-dc", new Object[0]), jnlNO, returnCode));
    }

    /**
     * Variant without payments, used by BalanceImpl: no state is updated, and the message is
     * appended to the code. For example, code E001 with message "x" gives "E001 x" in the
     * exception text.
     */
    public static void checkResponse(Element root, String title) {
        Element head = JDomUtils.getChildElementNotNull(root, "Head");
        String returnCode = JDomUtils.getChildTextNotNull(head,  "IBSReturnCode");
        if("000000".equals(returnCode)) return;
        String returnMsg = JDomUtils.getChildText(head, "IBSReturnMsg");
        String jnlNO = JDomUtils.getChildText(head, "IBSJnlNo");
        throw EBExceiptionUtil.serviceException(
                String.format(ResManager.loadKDString("流水号:%1$s,银行返回码:%2$s", "ResponseChecker_4", "ebg-aqap-banks-boimc-dc", new Object[0]), jnlNO, returnCode + " " + returnMsg));
    }
}
