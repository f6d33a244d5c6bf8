/*
 * Submits one inter-bank transfer per request. It sends payer and payee accounts, amount, currency
 * and usage as the same-bank transfer does, plus the payee bank's clearing number and name and an
 * urgency flag. The header request sequence and BIZFLOW both carry the payment flow number, which
 * QueryPaymentImpl later sends as BIZFLOW to find this transfer. Response parsing is shared
 * through CommonPayParser, so a success code means only submitted.
 */
package kd.ebg.aqap.banks.scnx.dc.services.payment.inter;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.scnx.dc.services.payment.CommonPayParser;
import kd.ebg.aqap.banks.scnx.dc.services.payment.QueryPaymentImpl;
import kd.ebg.aqap.banks.scnx.dc.services.utils.CommonPacker;
import kd.ebg.aqap.banks.scnx.dc.services.utils.ScnxConstants;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * @Description 跨行转账（TC003），结果由转账查询（TC004）获得
 */
public class InterBankPaymentImpl extends AbstractPayImpl implements IPay {

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        factory.setHttpHeader("Content-Type", "text/xml;charset=" + RequestContextUtils.getCharset());
        factory.setUri(RequestContextUtils.getBankParameterValue("exchangeUri"));
    }

    @Override
    public int getBatchSize() {
        // One payment per request; pack reads only index 0.
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return QueryPaymentImpl.class;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        PaymentInfo paymentInfo = bankPayRequest.getPaymentInfos().get(0);
        // The flow number given here replaces a generated sequence, so the header and BIZFLOW
        // carry the same identifier.
        Element root = CommonPacker.packHeader(getBizCode(), paymentInfo.getBankDetailSeqId());
        Element body = JDomUtils.addChild(root, "BODY");
        JDomUtils.addChild(body, "PAY_PTY_ACCT_NO", paymentInfo.getAccNo());
        JDomUtils.addChild(body, "PAY_PTY_ACCT_NM", paymentInfo.getAccName());
        JDomUtils.addChild(body, "RCV_PTY_ACCT_NO", paymentInfo.getIncomeAccNo());
        JDomUtils.addChild(body, "RCV_PTY_ACCT_NM", paymentInfo.getIncomeAccName());
        JDomUtils.addChild(body, "RCV_ACT_OPN_ACCT_BNK_BNK_NO", paymentInfo.getIncomeCnaps()); // 收款行大额行号
        JDomUtils.addChild(body, "RCV_ACT_OPN_ACCT_BNK_BNK_NM", paymentInfo.getIncomeBankName()); // 收款行名称
        // toPlainString keeps the amount free of exponent notation, for example 1000 rather than
        // 1E+3.
        JDomUtils.addChild(body, "TX_AMT", paymentInfo.getAmount().toPlainString());
        JDomUtils.addChild(body, "CUR_CD", paymentInfo.getCurrency());
        JDomUtils.addChild(body, "TX_USAGE_COMNT", paymentInfo.getExplanation());
        // The remark is always sent as an empty element.
        JDomUtils.addChild(body, "REMRK", "");
        // 1-加急（实时），0-普通
        JDomUtils.addChild(body, "URGNT_FLG", paymentInfo.is2Urgent() ? "1" : "0");
        JDomUtils.addChild(body, "BIZFLOW", paymentInfo.getBankDetailSeqId());
        return JDomUtils.root2String(root, RequestContextUtils.getCharset());
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String responseStr) {
        // Results are set in place by parsePay, and the response wraps the same payment infos.
        new CommonPayParser().parsePay(bankPayRequest, responseStr);
        return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return ScnxConstants.TRANS_CODE_INTER_PAY;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("跨行转账", "InterBankPaymentImpl_0", "ebg-aqap-banks-scnx-dc", new Object[]{});
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }
}
