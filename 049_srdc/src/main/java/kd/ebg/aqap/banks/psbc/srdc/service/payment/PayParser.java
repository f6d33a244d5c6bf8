/*
 * Parses the bank's answer to a C001 transfer and writes a state onto every PaymentInfo of the
 * request. The same list is returned wrapped in an EBBankPayResponse. The XML is read in the
 * request context's charset and first checked by Parser.checkResponse. A response code other than
 * "00" marks all payments UNKNOWN and then throws, so the caller gets an error and no response.
 * Otherwise the Param/Result code chooses SUBMITED or UNKNOWN, and no case here gives SUCCESS or
 * FAIL.
 */
package kd.ebg.aqap.banks.psbc.srdc.service.payment;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.psbc.srdc.Parser;
import kd.ebg.aqap.banks.psbc.srdc.util.DomHelper;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 转账支付（C001）响应解析：银行只回复是否接收指令，最终结果由转账支付状态查询（1007）获得。
 */
public class PayParser {

    public EBBankPayResponse parser(BankPayRequest request, String responseStr) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        // The charset must match the one the request was packed with, GBK in the tests. Otherwise
        // Chinese text in the answer would be misread.
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        BankResponse bankResponse = Parser.checkResponse(root, ResManager.loadKDString("转账支付", "PayParser_1", "ebg-aqap-banks-psbc-srdc", new Object[0]));

        // 响应码非00：指令是否被接收不能确定，置为未知后报错
        if (!"00".equals(bankResponse.getResponseCode())) {
            // The state is written onto the request's PaymentInfo objects before the exception is
            // thrown, so those objects carry UNKNOWN and the bank's code and message even though
            // the call fails.
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("银行返回未知的交易状态。", "PayParser_2", "ebg-aqap-banks-psbc-srdc", new Object[0]),
                    bankResponse.getResponseCode(), bankResponse.getResponseMessage());
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回未知的交易状态，银行响应码：%1$s 银行响应消息：%2$s。", "PayParser_3", "ebg-aqap-banks-psbc-srdc", new Object[0]),
                    bankResponse.getResponseCode(), bankResponse.getResponseMessage()));
        }

        Element param = DomHelper.getChildElementNotNull(root, "Param");
        String result = DomHelper.getChildTextNotNull(param, "Result", ResManager.loadKDString("接收转账指令结果。", "PayParser_4", "ebg-aqap-banks-psbc-srdc", new Object[0]));

        // 0-银行未接收；1-银行已接收；2-不确定是否接收。均以状态查询（1007）的结果为准
        if ("1".equals(result)) {
            // The raw Result ("1") is kept as the bank status next to the SUBMITED state.
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, ResManager.loadKDString("银行已接收转账指令，请稍后同步付款结果。", "PayParser_5", "ebg-aqap-banks-psbc-srdc", new Object[0]),
                    result, ResManager.loadKDString("银行已接收转账指令，请稍后同步付款结果。", "PayParser_5", "ebg-aqap-banks-psbc-srdc", new Object[0]));
        } else if ("0".equals(result) || "2".equals(result)) {
            // A value of 0 or 2 keeps the bank's Result as the code. Result_Msg becomes an empty
            // string when it is absent.
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("不确定银行是否接收转账指令，请稍后同步付款结果。", "PayParser_6", "ebg-aqap-banks-psbc-srdc", new Object[0]),
                    result, DomHelper.getChildTextNullAsBlank(param, "Result_Msg"));
        } else {
            // For example, a Result of "9" gives UNKNOWN with an empty bank code, and a message
            // naming 9 appears in both text fields.
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, String.format(ResManager.loadKDString("返回银企未能理解的交易状态码:%s,请向银行反馈。", "PayParser_7", "ebg-aqap-banks-psbc-srdc", new Object[0]), result),
                    "", String.format(ResManager.loadKDString("返回银企未能理解的交易状态码:%s,请向银行反馈。", "PayParser_7", "ebg-aqap-banks-psbc-srdc", new Object[0]), result));
        }
        // The PaymentInfo list the request came with is handed back, now updated in place.
        return new EBBankPayResponse(paymentInfos);
    }
}
