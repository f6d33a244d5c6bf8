/*
 * Builds and reads the bank's single-payment message for a company account paying into an account
 * at another bank. pack takes the first PaymentInfo of the request, fills a Result XML body with
 * payer, payee, amount and remark, and wraps it with a new sequence under code KHKF03. parse reads
 * the bank's reply and marks the payments SUBMITED or UNKNOWN. The final outcome comes from
 * QueryPayImpl, which defaultQueryClass names and which looks the order up by the same bank batch
 * sequence id.
 */
package kd.ebg.aqap.banks.pab.dc.services.payment.company.otherbank;

import java.util.List;

import kd.ebg.aqap.banks.pab.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.pab.dc.services.PackerHelper;
import kd.ebg.aqap.banks.pab.dc.services.ParserHelper;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.business.payment.utils.PaymentUtil;
import kd.ebg.aqap.common.core.utils.BizNoUtil;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.utils.BigDecimalHelper;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class PayImpl extends AbstractPayImpl implements IPay {

    /**
     * One payment per request, which is why pack only reads index 0 of the payment list.
     */
    public int getBatchSize() {
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return QueryPayImpl.class;
    }

    public String pack(BankPayRequest bankPayRequest) {
        PaymentInfo paymentInfo = bankPayRequest.getPaymentInfos().get(0);

        Element Result = new Element("Result");

        // The remark starts from the explanation. When the config flag for adding the KD flag is
        // on, BizNoUtil.cont joins the bank detail sequence id with it, and the flag id is
        // recorded on the payment from that same id.
        String useEx = paymentInfo.getExplanation();
        if(BankBusinessConfig.isAddKDFlagToPay()){
            useEx = BizNoUtil.cont(paymentInfo.getBankDetailSeqId(), useEx);
            PaymentUtil.setKdFlagIDByBankDetailSeqID(paymentInfo);
        }

        // The remark is cut to 20 by substringChinese under the request charset only after the id
        // is joined, so the joined id counts toward that limit.
        useEx = StringUtils.substringChinese(useEx, RequestContextUtils.getCharset(),20);

        // OrderNumber carries the bank batch sequence id; QueryPayImpl sends the same value to
        // find this payment later.
        JDomUtils.addChild(Result, "OrderNumber", paymentInfo.getBankBatchSeqId());
        JDomUtils.addChild(Result, "AcctNo", paymentInfo.getAccNo());
        JDomUtils.addChild(Result, "BusiType", "00000");
        JDomUtils.addChild(Result, "CorpId", "");
        JDomUtils.addChild(Result, "CcyCode", paymentInfo.getCurrency());

        JDomUtils.addChild(Result, "TranAmount", BigDecimalHelper.plain2(paymentInfo.getAmount()));
        JDomUtils.addChild(Result, "InAcctNo", paymentInfo.getIncomeAccNo());
        JDomUtils.addChild(Result, "InAcctName", paymentInfo.getIncomeAccName());


        JDomUtils.addChild(Result, "InAcctBankName", paymentInfo.getIncomeBankName());
        JDomUtils.addChild(Result, "InAcctBankNode", paymentInfo.getIncomeCnaps());
        JDomUtils.addChild(Result, "Mobile", paymentInfo.getMobiles());
        JDomUtils.addChild(Result, "Remark", useEx);
        JDomUtils.addChild(Result, "InAcctProvinceName", "");
        JDomUtils.addChild(Result, "InAcctCityName", "");
        JDomUtils.addChild(Result, "SubAcctNo", "");

        // The body is serialized in the request charset with no indentation or line separators.
        // PackerHelper then adds the head with a freshly generated sequence and code KHKF03, the
        // same code getBizCode returns.
        String packXml = JDomUtils.root2StringNoIndentLineNoSeparator(Result, RequestContextUtils.getCharset());
        return PackerHelper.createReqMsgWithHead(Sequence.genSequence(), "KHKF03", packXml);
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }

    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String bankResponseContent) {
        List<PaymentInfo> paymentInfoList = bankPayRequest.getPaymentInfos();

        BankResponse bankResponse = new BankResponse();
        ParserHelper.parseResponse(bankResponseContent, bankResponse);

        // Only response code 000000, compared case-insensitively, counts as accepted and gives
        // SUBMITED. Any other code, including a null one, sets every payment UNKNOWN rather than
        // FAIL, keeping the bank's code and message.
        if ("000000".equalsIgnoreCase(bankResponse.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfoList, PaymentState.SUBMITED, "", bankResponse.getResponseCode(),
                    bankResponse.getResponseMessage());
        } else {
            EBGBusinessUtils.setPaymentState(paymentInfoList, PaymentState.UNKNOWN, "", bankResponse.getResponseCode(),
                    bankResponse.getResponseMessage());
        }
        return new EBBankPayResponse(paymentInfoList);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "KHKF03";
    }

    @Override
    public String getBizDesc() {
        return null;
    }
}
