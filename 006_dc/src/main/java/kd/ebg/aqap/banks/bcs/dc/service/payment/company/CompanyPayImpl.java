/*
 * Sends one company payment per message and records whether the bank accepted it. The framework is
 * given a batch size of 1, so pack reads only the first PaymentInfo and uses its bank batch
 * sequence id as the head serial. parse sets SUBMITED or UNKNOWN on the list without reading a
 * final result; that is left to CompanyQueryPayImpl, the default query class. match makes this
 * class take payments of sub-business type "pay".
 */
package kd.ebg.aqap.banks.bcs.dc.service.payment.company;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.bcs.dc.util.Constants;
import kd.ebg.aqap.banks.bcs.dc.util.Packer;
import kd.ebg.aqap.banks.bcs.dc.util.Parser;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 单笔转账 (200001), same-bank and other-bank company payments, one per message. The head's req_no
 * is the bank batch sequence id that CompanyQueryPayImpl asks about.
 */
public class CompanyPayImpl extends AbstractPayImpl implements IPay {

    @Override
    public int getBatchSize() {
        // One payment per request; pack depends on this and reads only get(0).
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return CompanyQueryPayImpl.class;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        PaymentInfo paymentInfo = bankPayRequest.getPaymentInfos().get(0);
        // The head serial is the bank batch sequence id already stored on the payment, so a later
        // query can ask about the same transaction by that id.
        Element root = Packer.createCommonHead(Constants.COMPANY_PAY, paymentInfo.getBankBatchSeqId(), "0");
        Element body = JDomUtils.getChildElement(root, "body");
        JDomUtils.addChild(body, "pay_acno", paymentInfo.getAccNo());
        JDomUtils.addChild(body, "pay_acname", paymentInfo.getAccName());
        JDomUtils.addChild(body, "rcv_acno", paymentInfo.getIncomeAccNo());
        JDomUtils.addChild(body, "rcv_acname", paymentInfo.getIncomeAccName());
        // The payee bank's CNAPS code is sent as rcv_bank_no.
        JDomUtils.addChild(body, "rcv_bank_no", paymentInfo.getIncomeCnaps());
        JDomUtils.addChild(body, "rcv_bank_name", paymentInfo.getIncomeBankName());
        // 0 same bank, 1 other bank; 0 normal, 1 urgent.
        JDomUtils.addChild(body, "bank_flag", paymentInfo.is2SameBank() ? "0" : "1");
        JDomUtils.addChild(body, "urgent_flag", paymentInfo.is2Urgent() ? "1" : "0");
        JDomUtils.addChild(body, "cur_code", paymentInfo.getCurrency());
        // toPlainString keeps amounts out of exponent form; for example, 1E+2 is sent as 100.
        JDomUtils.addChild(body, "amt", paymentInfo.getAmount().toPlainString());
        JDomUtils.addChild(body, "summary", paymentInfo.getExplanation());
        // The single explanation is written to both summary and postscript.
        JDomUtils.addChild(body, "postscript", paymentInfo.getExplanation());
        String xml = JDomUtils.root2StringWithoutXMLDeclaration(root, Constants.CHARSET);
        return Packer.packRequestMsg(Constants.COMPANY_PAY, xml);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String response) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        BankResponse bankResponse = Parser.parserCommonHead(response);
        // Acceptance only: the result comes from CompanyQueryPayImpl. A refusal leaves the state unknown.
        if (Constants.SUCCESS_CODE.equals(bankResponse.getResponseCode())) {
            // Every payment in the list gets the same state, together with the bank's code and
            // message.
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, ResManager.loadKDString("提交银行成功", "CompanyPayImpl_0", "ebg-aqap-banks-bcs-dc", new Object[0]),
                    bankResponse.getResponseCode(), bankResponse.getResponseMessage());
        } else {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("交易未确认", "CompanyPayImpl_1", "ebg-aqap-banks-bcs-dc", new Object[0]),
                    bankResponse.getResponseCode(), bankResponse.getResponseMessage());
        }
        // The same list is returned, now carrying the states set above.
        return new EBBankPayResponse(paymentInfos);
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return Constants.COMPANY_PAY;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("单笔转账", "CompanyPayImpl_2", "ebg-aqap-banks-bcs-dc", new Object[0]);
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // The match is case-insensitive, so "PAY" matches too. Other types, such as pay_other, are
        // not taken by this class.
        return "pay".equalsIgnoreCase(paymentInfo.getSubBizType());
    }
}
