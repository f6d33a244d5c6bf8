/*
 * Sends one transfer to an account at the same bank. It builds the same head and body as
 * TransferOtherBankImpl with CODE_SAME_BANK_PAY, but without the payee bank number, bank name or
 * urgency flag. The answer goes through Common.parsePay, and TransferQueryImpl later looks up the
 * result by the bank batch sequence id sent here as req_no.
 */
package kd.ebg.aqap.banks.szsrcb.cmp.services.payment.samebank;

import java.io.InputStream;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.szsrcb.cmp.services.Common;
import kd.ebg.aqap.banks.szsrcb.cmp.services.Constants;
import kd.ebg.aqap.banks.szsrcb.cmp.services.Packer;
import kd.ebg.aqap.banks.szsrcb.cmp.services.payment.TransferQueryImpl;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 行内转账, trade code 03020104B0210; one payment per request, req_no is the bank batch sequence id.
 */
public class TransferSameBankImpl extends AbstractPayImpl implements IPay {

    @Override
    public int getBatchSize() {
        // Only the first PaymentInfo is packed, so each request carries one payment.
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return TransferQueryImpl.class;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        PaymentInfo paymentInfo = bankPayRequest.getPaymentInfos().get(0);
        // req_no is the value TransferQueryImpl later sends as reqSerialNo to find this transfer.
        Element ap = Packer.createCommonHead(Constants.CODE_SAME_BANK_PAY, paymentInfo.getBankBatchSeqId(), "0");
        Element body = ap.getChild("body");
        JDomUtils.addChild(body, "currency", paymentInfo.getCurrency());
        JDomUtils.addChild(body, "payAcctNo", paymentInfo.getAccNo());
        JDomUtils.addChild(body, "payAcctName", paymentInfo.getAccName());
        // A plain string sends an amount like 3E+2 as "300", not in exponent form.
        JDomUtils.addChild(body, "amt", paymentInfo.getAmount().toPlainString());
        JDomUtils.addChild(body, "voucherNo", paymentInfo.getBankDetailSeqId());
        // There are no payee bank fields: PretreatmentImpl routes here only when is2SameBank is
        // true.
        JDomUtils.addChild(body, "rcvAcctNo", paymentInfo.getIncomeAccNo());
        JDomUtils.addChild(body, "rcvAcctName", paymentInfo.getIncomeAccName());
        JDomUtils.addChild(body, "tfrType", "1");
        JDomUtils.addChild(body, "summary", paymentInfo.getExplanation());
        JDomUtils.addChild(body, "postscript", paymentInfo.getExplanation());
        String xmlMsg = JDomUtils.root2StringWithoutXMLDeclaration(ap, RequestContextUtils.getCharset());
        return Common.createCommonMsg(xmlMsg);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rspStr) {
        // A successful head only means the bank accepted the transfer (SUBMITED); other codes give
        // UNKNOWN.
        return Common.parsePay(bankPayRequest, rspStr);
    }

    @Override
    public String recv(InputStream inputStream) {
        // The 12-character frame head is cut off before parse sees the XML.
        return Common.parseRecvMsg(super.recv(inputStream));
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return Constants.CODE_SAME_BANK_PAY;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("行内转账", "TransferSameBankImpl_0", "ebg-aqap-banks-szsrcb-cmp", new Object[0]);
    }
}
