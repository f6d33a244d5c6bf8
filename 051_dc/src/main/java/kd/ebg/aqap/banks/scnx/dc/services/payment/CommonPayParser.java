/*
 * Turns a payment submission response into payment states for all payment infos in the request. A
 * success return code marks them submitted with an "accepted" note. Any other code marks them
 * unknown rather than failed, because the result is settled later by the matching query. The
 * same-bank, inter-bank and allocation payment implementations all hand their responses to this
 * class.
 */
package kd.ebg.aqap.banks.scnx.dc.services.payment;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.scnx.dc.services.utils.CommonParser;
import kd.ebg.aqap.banks.scnx.dc.services.utils.ScnxConstants;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 付款提交的响应解析：000000 表示银行已受理（结果以查询为准），其他返回码付款状态未知。
 */
public class CommonPayParser {

    /**
     * Results are written in place on the request's payment infos. Both branches record the bank's
     * code and message.
     */
    public void parsePay(BankPayRequest bankPayRequest, String responseStr) {
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        BankResponse response = CommonParser.parserHead(root);
        if (ScnxConstants.RETURN_CODE_SUCCESS.equals(response.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(bankPayRequest.getPaymentInfos(), PaymentState.SUBMITED,
                    ResManager.loadKDString("银行已受理", "CommonPayParser_0", "ebg-aqap-banks-scnx-dc", new Object[0]),
                    response.getResponseCode(), response.getResponseMessage());
        } else {
            EBGBusinessUtils.setPaymentState(bankPayRequest.getPaymentInfos(), PaymentState.UNKNOWN, "",
                    response.getResponseCode(), response.getResponseMessage());
        }
    }
}
