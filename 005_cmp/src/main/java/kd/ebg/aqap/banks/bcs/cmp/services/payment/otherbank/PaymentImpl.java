/*
 * Builds and parses a single cross-bank transfer request. pack reads only the first PaymentInfo
 * and writes payer, payee, amount and flag fields into the XML body, under a header carrying the
 * business code and batch sequence id, then wraps the XML with Packer.buildCommonMsg. recv unwraps
 * the reply with Parser before parse maps it to a payment response, and status is later checked
 * with the other-and-same-bank query class.
 */
package kd.ebg.aqap.banks.bcs.cmp.services.payment.otherbank;

import java.io.InputStream;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.bcs.cmp.services.payment.query.OtherAndSameBankPaymentQueryImpl;
import kd.ebg.aqap.banks.bcs.cmp.utils.Packer;
import kd.ebg.aqap.banks.bcs.cmp.utils.Parser;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class PaymentImpl extends AbstractPayImpl implements IPay {

    @Override
    public int getBatchSize() {
        // Reports a batch size of 0 to the parent, unlike the batch class's 300.
        return 0;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return OtherAndSameBankPaymentQueryImpl.class;
    }

    @Override
    public String recv(InputStream inputStream) {
        return Parser.parseRecvMsg(super.recv(inputStream));
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        // Only the first payment is packed. PretreatmentImpl routes pay requests here only when
        // their total count is not above one.
        PaymentInfo paymentInfo = paymentInfos.get(0);
        Element root = Packer.buildHead(getBizCode(), paymentInfo.getBankBatchSeqId());
        Element body = JDomUtils.getChildElement(root, "body");
        // The flag is derived from the payment rather than fixed. Payments routed here by
        // PretreatmentImpl have sameBank false, so they send 2.
        JDomUtils.addChild(body, "bankFlag",
                paymentInfo.is2SameBank() ? "1" : "2");// 1-同行 2-跨行
        JDomUtils.addChild(body, "urgentFlag", paymentInfo.is2Urgent() ? "1" : "0");// 0-普通 1-加急
        JDomUtils.addChild(body, "rcvBankNo", paymentInfo.getIncomeCnaps()); // 收款行联行行号
        JDomUtils.addChild(body, "rcvBankName", paymentInfo.getIncomeBankName());// 收款行行名
        JDomUtils.addChild(body, "currency", paymentInfo.getCurrency()); // 币种
        JDomUtils.addChild(body, "payAcctNo", paymentInfo.getAccNo());// 付款账号
        JDomUtils.addChild(body, "payAcctName", paymentInfo.getAccName());// 付款户名
        // A plain string avoids exponent form, so 5E+2 is sent as 500.
        JDomUtils.addChild(body, "amt", paymentInfo.getAmount()
                .toPlainString());// 支付金额
        JDomUtils.addChild(body, "rcvAcctNo", paymentInfo.getIncomeAccNo());  // 收款账号
        JDomUtils.addChild(body, "rcvAcctName", paymentInfo.getIncomeAccName());//收款户名
        JDomUtils.addChild(body, "tfrType", "1");// 转账方式
        JDomUtils.addChild(body, "summary", paymentInfo.getExplanation());// 摘要
        // Summary and postscript both carry the payment explanation.
        JDomUtils.addChild(body, "postscript", paymentInfo.getExplanation());//附言

        String xmlStr = JDomUtils.root2StringWithoutXMLDeclaration(root,
                RequestContextUtils.getCharset());
        return Packer.buildCommonMsg(xmlStr);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String response) {
        return Parser.payResponse(bankPayRequest, response);
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "00003020104B0211";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("00003020104B0211 跨行转账", "PaymentImpl_2", "ebg-aqap-banks-bcs-cmp", new Object[0]);
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Returns false, so selection comes from PretreatmentImpl naming this class for single
        // cross-bank pay requests.
        return false;
    }
}
