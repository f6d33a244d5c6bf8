/*
 * Builds and reads the bank's 4052 request for moving funds between a group's upper and lower
 * accounts, one payment at a time. It is chosen for payments that isAllocation accepts. pack turns
 * the single PaymentInfo into a Result XML body, and PackerHelper wraps it with a fresh sequence
 * number. parse hands the reply to SzdbNewParser.parsePay. Result checks go through the company
 * QueryPayImpl, which finds the transfer again by the bankBatchSeqId sent here as ThirdVoucher.
 */
package kd.ebg.aqap.banks.pab.dc.services.payment.allocation;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.pab.dc.services.PackerHelper;
import kd.ebg.aqap.banks.pab.dc.services.SzdbNewParser;
import kd.ebg.aqap.banks.pab.dc.services.payment.company.QueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.framework.utils.UseConvertor;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.utils.BigDecimalHelper;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class PayImpl extends AbstractPayImpl implements IPay {

    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return QueryPayImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "li ming";
    }

    @Override
    public String getBizCode() {
        return ResManager.loadKDString("集团内手工归集下拨 (4052)", "PayImpl_0","ebg-aqap-banks-pab-dc",new Object[0]);//集团内手工归集下拨 (4052)
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("划拨", "PayImpl_1","ebg-aqap-banks-pab-dc",new Object[0]);//划拨
    }

    @Override
    public boolean match(PaymentInfo info) {
        return isAllocation(info);
    }

    @Override
    public String pack(BankPayRequest request) {

        PaymentInfo[] paymentInfos = request.getPaymentInfoAsArray();
        // Batch size is 1, so a request with more than one payment is refused here rather than
        // having the extra payments dropped.
        if (paymentInfos.length > 1) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("集团内手工归集下拨 (4052)不支持批量", "PayImpl_2", "ebg-aqap-banks-pab-dc", new Object[0]));
        }
        PaymentInfo paymentInfo = paymentInfos[0];


        Element Result = new Element("Result");

        String upperAccNo = paymentInfo.getAccNo();
        String lowerAccNo = paymentInfo.getIncomeAccNo();

        // By default the paying account is the upper account. For an upward sweep (isTransUp) the
        // roles swap, so the receiving account becomes AcctNo and the payer becomes subAccountNo.
        // Example: with payer A and receiver B, a sweep up sends AcctNo=B and subAccountNo=A.
        if (UseConvertor.isTransUp(paymentInfo)) {
            upperAccNo = paymentInfo.getIncomeAccNo();
            lowerAccNo = paymentInfo.getAccNo();
        }

        JDomUtils.addChild(Result, "ThirdVoucher", paymentInfo.getBankBatchSeqId());
        JDomUtils.addChild(Result, "AcctNo", upperAccNo);
        JDomUtils.addChild(Result, "guiJiAreaOption", "2");
        JDomUtils.addChild(Result, "subAccountNo", lowerAccNo);
        // The same isTransUp test picks the type, so the transfer direction and the account order
        // always agree.
        JDomUtils.addChild(Result, "guiJiType", UseConvertor.isTransUp(paymentInfo) ? "1" : "2");//1=上划(归集) 2=下拨
        JDomUtils.addChild(Result, "Amount", BigDecimalHelper.plain2(paymentInfo.getAmount()));

        String xmlStr = JDomUtils.root2StringNoIndentLineNoSeparator(Result, RequestContextUtils.getCharset());

        return PackerHelper.createReqMsgWithHead(Sequence.genSequence(), "4052", xmlStr);

    }


    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {

        // The returned response wraps the request's own payment infos once the parser has handled
        // the reply.
        SzdbNewParser.parsePay(request.getPaymentInfoAsArray(), responseStr);
        return new EBBankPayResponse(request.getPaymentInfos());

    }


}
