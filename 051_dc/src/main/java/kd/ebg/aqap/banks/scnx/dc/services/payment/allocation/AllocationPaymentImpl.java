/*
 * Submits one internal fund allocation per request. pack uses the payment's flow number as the
 * header request sequence and as BIZFLOW, and adds the group parent customer number from the bank
 * parameters, both accounts, amount, currency, allocation type and usage. parse passes the
 * response to CommonPayParser, so a success code only marks the payment submitted. The final
 * result comes from AllocationQueryPaymentImpl, named by defaultQueryClass.
 */
package kd.ebg.aqap.banks.scnx.dc.services.payment.allocation;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.scnx.dc.SCNXDCMetaDataImpl;
import kd.ebg.aqap.banks.scnx.dc.services.payment.CommonPayParser;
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
 * @Description 内部划拨（TC011）：资金上划/下拨，结果由划拨交易结果查询（TC012）获得
 */
public class AllocationPaymentImpl extends AbstractPayImpl implements IPay {

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        factory.setHttpHeader("Content-Type", "text/xml;charset=" + RequestContextUtils.getCharset());
        factory.setUri(RequestContextUtils.getBankParameterValue("exchangeUri"));
    }

    @Override
    public int getBatchSize() {
        // One payment per request, which is why pack reads only the first payment info.
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return AllocationQueryPaymentImpl.class;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        PaymentInfo paymentInfo = bankPayRequest.getPaymentInfos().get(0);
        // Passing the flow number instead of letting CommonPacker generate a sequence makes the
        // header sequence match BIZFLOW.
        Element root = CommonPacker.packHeader(getBizCode(), paymentInfo.getBankDetailSeqId());
        Element body = JDomUtils.addChild(root, "BODY");
        // This is the same customer-number bank parameter that CommonPacker writes into HEAD as
        // CUST_NO.
        JDomUtils.addChild(body, "GRPPRNTCORPCUSTNO", RequestContextUtils.getBankParameterValue(SCNXDCMetaDataImpl.custom_no));
        JDomUtils.addChild(body, "PAY_PTY_ACCT_NO", paymentInfo.getAccNo());
        JDomUtils.addChild(body, "PAY_PTY_ACCT_NM", paymentInfo.getAccName());
        JDomUtils.addChild(body, "RCV_PTY_ACCT_NO", paymentInfo.getIncomeAccNo());
        JDomUtils.addChild(body, "RCV_PTY_ACCT_NM", paymentInfo.getIncomeAccName());
        // toPlainString avoids exponent notation; for example, an amount held as 1E+3 is sent as
        // 1000.
        JDomUtils.addChild(body, "TX_AMT", paymentInfo.getAmount().toPlainString());
        JDomUtils.addChild(body, "CUR_CD", paymentInfo.getCurrency());
        // 划拨方式按用途取：资金上划 01，资金下拨 02；查询（TC012）用同一取值
        JDomUtils.addChild(body, "APRPTTYPCD", ScnxConstants.ALLOCATION_CODE_MAP.get(paymentInfo.getUseCn()));
        JDomUtils.addChild(body, "TX_USAGE_COMNT", paymentInfo.getExplanation());
        JDomUtils.addChild(body, "BIZFLOW", paymentInfo.getBankDetailSeqId());
        return JDomUtils.root2String(root, RequestContextUtils.getCharset());
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String responseStr) {
        // parsePay updates the payment infos in place, and the response wraps those same objects.
        new CommonPayParser().parsePay(bankPayRequest, responseStr);
        return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
    }

    @Override
    public String getDeveloper() {
        return "ht";
    }

    @Override
    public String getBizCode() {
        return ScnxConstants.TRANS_CODE_ALLOCATION_PAY;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("内部划拨", "AllocationPaymentImpl_0", "ebg-aqap-banks-scnx-dc", new Object[]{});
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }
}
