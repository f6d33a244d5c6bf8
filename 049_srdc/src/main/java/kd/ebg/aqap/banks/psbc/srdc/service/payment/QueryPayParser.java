/*
 * Turns the bank's 1007 answer into a state on every PaymentInfo of the request and returns the
 * same list. Unlike PayParser, a response code other than "00" does not throw. The payments become
 * UNKNOWN with the bank's code and message, and the method returns normally, so a later query can
 * retry. On "00", Trans_Status selects the state and Trans_Msg, or an empty string when it is
 * absent, becomes the bank message.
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
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 转账支付状态查询（1007）响应解析。
 * Trans_Status：0-交易失败；1-交易成功；2-银行处理中；3-待网银授权；4-网银授权拒绝。
 */
public class QueryPayParser {

    public EBBankPayResponse parser(BankPayRequest request, String responseStr) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        BankResponse bankResponse = Parser.checkResponse(root, ResManager.loadKDString("转账支付状态查询", "QueryPayParser_1", "ebg-aqap-banks-psbc-srdc", new Object[0]));
        // 查询本身失败（如查无此交易）时付款状态不能确定
        if (!"00".equals(bankResponse.getResponseCode())) {
            // The response code becomes the payment's bank status. PsbcSrdcTest relies on this to
            // see NOT_FOUND there for an unknown serial.
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("查询付款状态失败。", "QueryPayParser_2", "ebg-aqap-banks-psbc-srdc", new Object[0]),
                    bankResponse.getResponseCode(), bankResponse.getResponseMessage());
            return new EBBankPayResponse(paymentInfos);
        }

        Element param = DomHelper.getChildElementNotNull(root, "Param");
        String status = DomHelper.getChildTextNotNull(param, "Trans_Status", ResManager.loadKDString("交易状态", "QueryPayParser_3", "ebg-aqap-banks-psbc-srdc", new Object[0]));
        String message = DomHelper.getChildTextNullAsBlank(param, "Trans_Msg");
        if ("1".equals(status)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUCCESS, ResManager.loadKDString("交易成功", "QueryPayParser_4", "ebg-aqap-banks-psbc-srdc", new Object[0]), status, message);
        } else if ("0".equals(status) || "4".equals(status)) {
            // A rejected e-bank authorisation (4) counts as a failure, the same as 0.
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, ResManager.loadKDString("交易失败", "QueryPayParser_5", "ebg-aqap-banks-psbc-srdc", new Object[0]), status, message);
        } else if ("2".equals(status) || "3".equals(status)) {
            // Pending authorisation (3) stays SUBMITED like bank processing (2), so the payment is
            // queried again later. PsbcSrdcTest sees 3 on its first query and success on the next.
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "QueryPayParser_6", "ebg-aqap-banks-psbc-srdc", new Object[0]), status, message);
        } else {
            // For example, Trans_Status "5" gives UNKNOWN and keeps "5" as the bank status.
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, String.format(ResManager.loadKDString("返回银企未能理解的交易状态码:%s,请向银行反馈。", "QueryPayParser_7", "ebg-aqap-banks-psbc-srdc", new Object[0]), status),
                    status, message);
        }
        return new EBBankPayResponse(paymentInfos);
    }
}
