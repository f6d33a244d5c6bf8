/*
 * Turns the bank's XML replies into payment states: parsePay handles the reply to a submission and
 * parseQueryPay the reply to a status query. Both parse the string with the request charset, read
 * the head through Parser.parseResponse, and record the outcome with
 * EBGBusinessUtils.setPaymentState. Any exception raised inside the try, such as malformed XML or
 * a missing node, is caught and recorded as UNKNOWN with its message instead of being rethrown.
 */
package kd.ebg.aqap.banks.cmbc.dc.services.payment;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmbc.dc.services.Parser;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.framework.utils.ParserUtils;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class PaymentParser {
    /**
     * 解析支付返回报文
     * 1、银行已接收
     * 2、交易失败
     * 3、交易结果未知
     *
     * @param paymentInfo paymentInfo
     * @param rspStr      rspStr
     * @throws EBServiceException e
     */
    public static void parsePay(PaymentInfo paymentInfo, String rspStr) throws EBServiceException {
        // A head code of "0" only means the bank accepted the request, so the state is SUBMITED,
        // not SUCCESS; the final outcome comes from parseQueryPay.
        try {
            String encoding = RequestContextUtils.getCharset();
            Element root = JDomUtils.string2Root(rspStr, encoding);
            BankResponse bankResponse = Parser.parseResponse(root);
            if (!"0".equalsIgnoreCase(bankResponse.getResponseCode())) {
                // Codes are compared ignoring case. Only these three codes and the time-check code
                // below are treated as definite failures.
                if ("W3076".equalsIgnoreCase(bankResponse.getResponseCode()) || "validation.usage.for.transfer.error".equalsIgnoreCase(bankResponse.getResponseCode()) || "10109".equalsIgnoreCase(bankResponse.getResponseCode())) {
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.FAIL,
                            ResManager.loadKDString("交易失败", "PaymentParser_0", "ebg-aqap-banks-cmbc-dc",
                            new Object[0]), bankResponse.getResponseCode(), bankResponse.getResponseMessage());
                } else if ("Validaation.check.TransTime".equalsIgnoreCase(bankResponse.getResponseCode()) && bankResponse.getResponseMessage().indexOf("Error") != -1) {
                    // The time-check code counts as a failure only when its message contains
                    // "Error" (case-sensitive). A null message throws here and ends in the catch
                    // as UNKNOWN.
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.FAIL,
                            ResManager.loadKDString("交易失败", "PaymentParser_0", "ebg-aqap-banks-cmbc-dc",
                                    new Object[0]), bankResponse.getResponseCode(), bankResponse.getResponseMessage());
                } else {
                    // Every other non-zero code is recorded as UNKNOWN rather than FAIL, keeping
                    // the bank's code and message.
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN,
                            ResManager.loadKDString("交易结果未知", "PaymentParser_1", "ebg-aqap-banks-cmbc-dc",
                            new Object[0]), bankResponse.getResponseCode(), bankResponse.getResponseMessage());
                    return;

                }
            } else {
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUBMITED,
                        ResManager.loadKDString("银行已接收", "PaymentParser_2", "ebg-aqap-banks-cmbc-dc",
                        new Object[0]), "", "");
                return;
            }
        } catch (Exception e) {
            // The description is built with %S, which upper-cases the exception message before
            // inserting it.
            EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN,
                    String.format(ResManager.loadKDString("交易结果未知:%S。",
                    "PaymentParser_8", "ebg-aqap-banks-cmbc-dc", new Object[0]), e.getMessage()),
                    "", "");
            return;
        }
    }

    /**
     * A non-zero head code is a failure only for E1602, recorded with an empty description; any
     * other code is UNKNOWN. With code "0", the transfer's own status is read from
     * xDataBody/statusId.
     */
    public static void parseQueryPay(PaymentInfo paymentInfo, String rspStr) throws EBServiceException {
        try {
            String encoding = RequestContextUtils.getCharset();
            Element root = JDomUtils.string2Root(rspStr, encoding);
            BankResponse bankResponse = Parser.parseResponse(root);
            if (!"0".equalsIgnoreCase(bankResponse.getResponseCode())) {
                if ("E1602".equalsIgnoreCase(bankResponse.getResponseCode())) {
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.FAIL,
                            "", bankResponse.getResponseCode(), bankResponse.getResponseMessage());
                    return;
                } else {
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN,
                            ResManager.loadKDString("交易结果未知", "PaymentParser_1", "ebg-aqap-banks-cmbc-dc",
                            new Object[0]), bankResponse.getResponseCode(), bankResponse.getResponseMessage());
                    return;

                }
            } else {
                // If xDataBody is absent, getChild on null throws and the catch records UNKNOWN.
                Element xDataBody = root.getChild("xDataBody");
                Element statusId = xDataBody.getChild("statusId");
                if (null == statusId) {
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN,
                            ResManager.loadKDString("银行返回的statusId节点为空。", "PaymentParser_4",
                                    "ebg-aqap-banks-cmbc-dc", new Object[0]), "", "");
                    return;
                }
                String statusCode = ParserUtils.checkUnNullableElement(statusId, "statusCode");
                String statusSeverity = ParserUtils.checkUnNullableElement(statusId, "statusSeverity");
                String statusErrMsg = ParserUtils.checkUnNullableElement(statusId, "statusErrMsg");
                // Severity and error text are joined with no separator, so "A" and "B" give "AB".
                // An empty severity leaves the error text alone.
                String msg = statusErrMsg;
                if (!StringUtils.isEmpty(statusSeverity)) {
                    msg = statusSeverity + statusErrMsg;
                }
                // The bank message and status are stored before mapping, so they are kept even
                // when the code is not recognized.
                paymentInfo.setBankMsg(msg);
                paymentInfo.setBankStatus(statusCode);
                // Status "0" is SUCCESS, "2" FAIL and "4" SUBMITED (still processing); any other
                // code, including an empty one, becomes UNKNOWN.
                if ("0".equalsIgnoreCase(statusCode)) {
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUCCESS,
                            ResManager.loadKDString("交易成功", "PaymentParser_5", "ebg-aqap-banks-cmbc-dc",
                                    new Object[0]), statusCode, msg);
                } else if ("2".equalsIgnoreCase(statusCode)) {
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.FAIL,
                            ResManager.loadKDString("交易失败", "PaymentParser_0", "ebg-aqap-banks-cmbc-dc",
                                    new Object[0]), statusCode, msg);
                } else if ("4".equalsIgnoreCase(statusCode)) {
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUBMITED,
                            ResManager.loadKDString("银行处理中", "PaymentParser_6", "ebg-aqap-banks-cmbc-dc",
                                    new Object[0]), statusCode, msg);
                } else {
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN,
                            ResManager.loadKDString("交易未确认", "PaymentParser_7", "ebg-aqap-banks-cmbc-dc",
                                    new Object[0]), statusCode, msg);
                }
            }
        } catch (Exception e) {
            // This branch uses lower-case %s, so the exception message is inserted unchanged,
            // unlike parsePay.
            EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN,
                    String.format(ResManager.loadKDString("交易结果未知:%s。",
                    "PaymentParser_9", "ebg-aqap-banks-cmbc-dc", new Object[0]), e.getMessage()),
                    "", "");
            return;
        }
    }


}
