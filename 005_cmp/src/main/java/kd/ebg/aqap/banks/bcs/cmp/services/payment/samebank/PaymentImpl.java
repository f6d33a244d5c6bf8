/*
 * Builds and submits a single same-bank transfer request. pack reads only the first PaymentInfo
 * and writes payer, payee, amount and summary fields into the body of a head built by
 * Packer.buildHead with its default sign and file flags, then frames it with
 * Packer.buildCommonMsg. Replies go through Parser.parseRecvMsg and Parser.payResponse as in the
 * batch payout, and status queries go to OtherAndSameBankPaymentQueryImpl.
 */
package kd.ebg.aqap.banks.bcs.cmp.services.payment.samebank;

import java.io.InputStream;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.bcs.cmp.services.payment.query.OtherAndSameBankPaymentQueryImpl;
import kd.ebg.aqap.banks.bcs.cmp.utils.Constant;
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

/**
 * 行内转账
 * 00003020104B0210
 */
public class PaymentImpl extends AbstractPayImpl implements IPay {

    @Override
    public String recv(InputStream inputStream) {
        String msg = super.recv(inputStream);
        return Parser.parseRecvMsg(msg);
    }

    @Override
    public int getBatchSize() {
        // Returns 0, unlike the batch payout's 300, because pack only ever reads one PaymentInfo
        // per request.
        return 0;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return OtherAndSameBankPaymentQueryImpl.class;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        // Only this entry is packed, and an empty list makes get(0) throw.
        PaymentInfo paymentInfo = paymentInfos.get(0);
        // req_no in the head gets the batch sequence id, and the per-payment detail sequence id
        // goes into voucherNo below, so both ids travel with the request.
        Element e = Packer.buildHead("00003020104B0210" , paymentInfo.getBankBatchSeqId());
        Element body = JDomUtils.getChildElement(e,Constant.BODY);
        JDomUtils.addChild(body,"rcvAsacName","");
        JDomUtils.addChild(body,"currency",paymentInfo.getCurrency());
        JDomUtils.addChild(body,"payAcctNo",paymentInfo.getAccNo());
        JDomUtils.addChild(body,"payAcctName",paymentInfo.getAccName());
        JDomUtils.addChild(body,"payAsacNo","");
        JDomUtils.addChild(body,"payAsacName","");
        // toPlainString keeps the amount out of scientific notation, so 1E+3 is written as 1000.
        JDomUtils.addChild(body,"amt",paymentInfo.getAmount().toPlainString());
        JDomUtils.addChild(body,"postRoad","");
        JDomUtils.addChild(body,"feeAmt","");
        JDomUtils.addChild(body,"voucherType","");
        JDomUtils.addChild(body,"voucherNo",paymentInfo.getBankDetailSeqId());
        JDomUtils.addChild(body,"referNo","");
        JDomUtils.addChild(body,"rcvAcctNo",paymentInfo.getIncomeAccNo());
        JDomUtils.addChild(body,"rcvAcctName",paymentInfo.getIncomeAccName());
        JDomUtils.addChild(body,"rcvAsacNo","");
        JDomUtils.addChild(body,"tfrType","1");
        JDomUtils.addChild(body,"resTime","");
        JDomUtils.addChild(body,"mobile","");
        // The explanation fills both summary and postscript. The other elements are written empty
        // so that every tag is still present.
        JDomUtils.addChild(body,"summary",paymentInfo.getExplanation());
        JDomUtils.addChild(body,"postscript",paymentInfo.getExplanation());
        JDomUtils.addChild(body,"rcvAcctKind","");
        JDomUtils.addChild(body,"saveAcct","");
        JDomUtils.addChild(body,"loadFlag","");
        String xmlStr = JDomUtils.root2StringWithoutXMLDeclaration(e, RequestContextUtils.getCharset());
        return Packer.buildCommonMsg(xmlStr);
    }


    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest,String s) {
        return Parser.payResponse(bankPayRequest,s);
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        // Must match the tr_code passed to buildHead in pack.
        return "00003020104B0210";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("00003020104B0210 行内转账","PaymentImpl_5","ebg-aqap-banks-bcs-cmp",new Object[0]);
    }

    /**
     * 不参与自动匹配，始终返回false
     */
    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }
}
