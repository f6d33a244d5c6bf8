/*
 * Builds and reads the code-4047 batch request, selected by match when isIncome holds for a
 * payment. pack writes one Result element with header totals plus one HOResultSet4047R entry per
 * payment. parse sets every payment SUBMITED or UNKNOWN from the reply's response code alone.
 * Follow-up status goes through the QueryPayImpl in the company package, which defaultQueryClass
 * names, not the other-bank one.
 */
package kd.ebg.aqap.banks.pab.dc.services.payment.income;

import java.math.BigDecimal;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.pab.dc.services.PackerHelper;
import kd.ebg.aqap.banks.pab.dc.services.PageUtil;
import kd.ebg.aqap.banks.pab.dc.services.ParserHelper;
import kd.ebg.aqap.banks.pab.dc.services.payment.company.QueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.utils.BigDecimalHelper;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 同行对私代扣
 *
 */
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
        return "alex morgan";
    }

    @Override
    public String getBizCode() {
        return ResManager.loadKDString("代发代扣申请XML接口[4047]", "PayImpl_6", "ebg-aqap-banks-pab-dc", new Object[0]);
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("同行对私代扣", "PayImpl_7", "ebg-aqap-banks-pab-dc", new Object[0]);
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return isIncome(paymentInfo);
    }

    @Override
    public String pack(BankPayRequest request) {
        // The whole array is read, so pack writes one entry for every payment it is given even
        // though getBatchSize reports 1.
        PaymentInfo[] paymentInfos = request.getPaymentInfoAsArray();

        Element Result = new Element("Result");

        // Header fields come from the first payment only: its bank batch sequence id is the
        // ThirdVoucher, and its currency and account are sent for the whole batch.
        JDomUtils.addChild(Result, "ThirdVoucher", paymentInfos[0].getBankBatchSeqId());
        JDomUtils.addChild(Result, "AGREE_NO", "");
        JDomUtils.addChild(Result, "BusiType", "");
        JDomUtils.addChild(Result, "PayType", "0");
        JDomUtils.addChild(Result, "Currency", paymentInfos[0].getCurrency());
        JDomUtils.addChild(Result, "OthBankFlag", "");
        JDomUtils.addChild(Result, "SrcAccNo", paymentInfos[0].getAccNo());
        JDomUtils.addChild(Result, "TotalNum", String.valueOf(paymentInfos.length));
        // TotalAmount is added empty here to keep its place before SettleType in the element
        // order. It is filled after the loop, once the sum is known.
        Element totalAmountElement = JDomUtils.addChild(Result, "TotalAmount");
        JDomUtils.addChild(Result, "SettleType", "1");

        // The running sum starts at 0.00 and adds each amount. For example, amounts 10.50 and 4.25
        // give TotalNum 2 and TotalAmount 14.75. A null amount makes BigDecimal.add throw.
        BigDecimal totalAmont = new BigDecimal("0.00");

        for (int i = 0; i < paymentInfos.length; i++) {
            totalAmont = totalAmont.add(paymentInfos[i].getAmount());
            Element HOResultSet4047R = JDomUtils.addChild(Result, "HOResultSet4047R");
            // Each entry's SThirdVoucher is that payment's own bank detail sequence id, which
            // tells entries apart under the one ThirdVoucher.
            JDomUtils.addChild(HOResultSet4047R, "SThirdVoucher", paymentInfos[i].getBankDetailSeqId());
            JDomUtils.addChild(HOResultSet4047R, "CstInnerFlowNo", "");
            // OthAreaFlag is N when is2SameCity is true and Y otherwise.
            JDomUtils.addChild(HOResultSet4047R, "OthAreaFlag", paymentInfos[i].is2SameCity() ? "N" : "Y");
            JDomUtils.addChild(HOResultSet4047R, "IdType", "");
            JDomUtils.addChild(HOResultSet4047R, "IdNo", "");
            JDomUtils.addChild(HOResultSet4047R, "OppBankName", paymentInfos[i].getIncomeBankName());
            JDomUtils.addChild(HOResultSet4047R, "OppAccNo", paymentInfos[i].getIncomeAccNo());
            JDomUtils.addChild(HOResultSet4047R, "OppAccName", paymentInfos[i].getIncomeAccName());
            JDomUtils.addChild(HOResultSet4047R, "OppBranchId", paymentInfos[i].getIncomeCnaps());
            JDomUtils.addChild(HOResultSet4047R, "Province", paymentInfos[i].getIncomeProvince());
            JDomUtils.addChild(HOResultSet4047R, "City", paymentInfos[i].getIncomeCity());
            JDomUtils.addChild(HOResultSet4047R, "Amount", BigDecimalHelper.plain2(paymentInfos[i].getAmount()));
            // PostScript takes the explanation unchanged, with no length cut and no KD flag,
            // unlike the other-bank remark.
            JDomUtils.addChild(HOResultSet4047R, "PostScript", paymentInfos[i].getExplanation());
        }

        totalAmountElement.setText(BigDecimalHelper.plain2(totalAmont));
        String packXml = JDomUtils.root2StringNoIndentLineNoSeparator(Result, RequestContextUtils.getCharset());
        // The body is serialized without indentation and wrapped with a newly generated sequence
        // and code 4047.
        return PackerHelper.createReqMsgWithHead(Sequence.genSequence(), "4047", packXml);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        PaymentInfo[] paymentInfos = request.getPaymentInfoAsArray();

        BankResponse ptb = new BankResponse();
        PageUtil pageUtil = ParserHelper.parseResponse(responseStr, ptb);
        // Any response code other than 000000 sets every payment UNKNOWN and returns early.
        if (!"000000".equalsIgnoreCase(ptb.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", ptb.getResponseCode(),
                    ptb.getResponseMessage());
            return new EBBankPayResponse(request.getPaymentInfos());
        }

        JDomUtils.string2Root(pageUtil.getXmlStr(), RequestContextUtils.getCharset());

        // A 000000 reply marks all payments SUBMITED with the response code and message. No
        // per-entry result from the body is applied, so the final state rests on the query class.
        EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, "", ptb.getResponseCode(),
                ptb.getResponseMessage());
        return new EBBankPayResponse(request.getPaymentInfos());
    }
}
