/*
 * Turns the bank's reply to a batch payment submission into states on the submitted payments. Only
 * the header response code is read. Code "0" means the bank accepted the batch and gives SUBMITED,
 * not a final result. Three specific codes mark the batch FAIL, while any other code, and any
 * exception while parsing, mark it UNKNOWN. Every payment in the array receives the same state.
 */
package kd.ebg.aqap.banks.cmbc.dc.services.payment.batch.salary;

import com.google.common.collect.Lists;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmbc.dc.services.Constants;
import kd.ebg.aqap.banks.cmbc.dc.services.Parser;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class PayParser implements Constants {

    public static EBBankPayResponse parsePay(PaymentInfo[] paymentInfos, String rspStr)
            throws EBServiceException {
        try {
            String encoding = RequestContextUtils.getCharset();
            Element root = JDomUtils.string2Root(rspStr, encoding);
            BankResponse bankResponse = Parser.parseResponse(root);
            if (!"0".equalsIgnoreCase(bankResponse.getResponseCode())) {
                // Codes W3076, validation.usage.for.transfer.error and 10109 are compared ignoring
                // case and treated as definite rejections. Every other non-"0" code leaves the
                // outcome open.
                if ("W3076".equalsIgnoreCase(bankResponse.getResponseCode())
                        || "validation.usage.for.transfer.error".equalsIgnoreCase(bankResponse.getResponseCode())
                        || "10109".equalsIgnoreCase(bankResponse.getResponseCode())) {
                    EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, ResManager.loadKDString("交易失败", "PayParser_0", "ebg-aqap-banks-cmbc-dc", new Object[0]), bankResponse.getResponseCode(), bankResponse.getResponseMessage());
                } else {
                    EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("交易结果未知", "PayParser_1", "ebg-aqap-banks-cmbc-dc", new Object[0]), bankResponse.getResponseCode(), bankResponse.getResponseMessage());
                }
            } else {
                // "0" only confirms receipt, so no bank status code or message is stored here.
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, ResManager.loadKDString("银行已接收", "PayParser_2", "ebg-aqap-banks-cmbc-dc", new Object[0]), "", "");
            }
        } catch (Exception e) {
            // The exception message is inserted into the localized template through String.format,
            // so a null message shows as "null".
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, String.format(ResManager.loadKDString("交易结果未知:%s。", "PayParser_6", "ebg-aqap-banks-cmbc-dc", new Object[]{}), e.getMessage()), "", "");
        }
        return new EBBankPayResponse(Lists.newArrayList(paymentInfos));
    }
}
