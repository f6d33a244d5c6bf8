/*
 * Builds and sends one outward remittance and records only whether the bank accepted it. pack
 * first fetches the organisation ID through a helper call, then fills RQBODY from the single
 * PaymentInfo. parse maps the response code to submitted or failed. The final outcome is left to
 * QueryOverseaPayImpl, which defaultQueryClass names.
 */
package kd.ebg.aqap.banks.cib.dc.services.payment.oversea;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cib.dc.services.CIB_DC_Packer;
import kd.ebg.aqap.banks.cib.dc.services.CIB_DC_Parser;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 境外汇款 (OUTWARDREMITTRNRQ): one outward remittance under the customer's remittance
 * organisation ORG_ID (QueryOrgIdHelper), referenced by CLT_REF_NO = the bank detail sequence ID
 * that QueryOverseaPayImpl asks about.
 */
public class OverseaPayImpl extends AbstractPayImpl implements IPay {

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/online/FOX4Securities");
    }

    @Override
    public int getBatchSize() {
        // One remittance goes in each message, which is why pack reads only element 0.
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return QueryOverseaPayImpl.class;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        PaymentInfo info = bankPayRequest.getPaymentInfos().get(0);
        // The ID is fetched anew on every pack call. A null or empty result stops the payment here
        // with a service exception before any message is built, so nothing is sent.
        String orgId = new QueryOrgIdHelper().getOrgId();
        if (StringUtils.isEmpty(orgId)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行未返回汇款机构号ORG_ID，无法汇款。", "OverseaPayImpl_0", "ebg-aqap-banks-cib-dc", new Object[0]));
        }
        // TRNUID is a fresh sequence that is not tied to the payment; the reference used later is
        // CLT_REF_NO.
        Element trnrq = CIB_DC_Packer.buildTransaction("OUTWARDREMITTRNRQ", Sequence.genSequence());
        Element rqbody = JDomUtils.addChild(trnrq, "RQBODY");
        JDomUtils.addChild(rqbody, "ORG_ID", orgId);
        // This fixed value is sent for every remittance from this class.
        JDomUtils.addChild(rqbody, "REMIT_TYPE", "1");
        JDomUtils.addChild(rqbody, "CLT_REF_NO", info.getBankDetailSeqID());
        JDomUtils.addChild(rqbody, "PAY_ACCTID", info.getAccNo());
        JDomUtils.addChild(rqbody, "PAY_NAME", info.getAccName());
        // The pay currency wins when set. For example, payCurrency USD with currency CNY sends
        // USD, and an empty or null payCurrency sends CNY.
        JDomUtils.addChild(rqbody, "CURRENCY", StringUtils.isEmpty(info.getPayCurrency()) ? info.getCurrency() : info.getPayCurrency());
        // toPlainString keeps the amount out of exponent form, so a value held as 1E+3 is written
        // 1000.
        JDomUtils.addChild(rqbody, "AMOUNT", info.getAmount().toPlainString());
        JDomUtils.addChild(rqbody, "RCV_ACCTID", info.getIncomeAccNo());
        JDomUtils.addChild(rqbody, "RCV_NAME", info.getIncomeAccName());
        // Optional address, bank, fee and purpose fields pass through nvl, so a null value is sent
        // as an empty string.
        JDomUtils.addChild(rqbody, "RCV_ADDR", nvl(info.getIncomeAddress()));
        JDomUtils.addChild(rqbody, "RCV_COUNTRY", nvl(info.getIncomeCountry()));
        JDomUtils.addChild(rqbody, "RCV_BANK_SWIFT", nvl(info.getIncomeSwiftCode()));
        JDomUtils.addChild(rqbody, "RCV_BANK_NAME", nvl(info.getIncomeBankName()));
        JDomUtils.addChild(rqbody, "RCV_BANK_ADDR", nvl(info.getIncomeBankAddress()));
        JDomUtils.addChild(rqbody, "FEE_TYPE", nvl(info.getPayerFeeType()));
        JDomUtils.addChild(rqbody, "PURPOSE", nvl(info.getExplanation()));
        return CIB_DC_Packer.toMessage(trnrq);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rspStr) {
        List<PaymentInfo> infos = bankPayRequest.getPaymentInfos();
        Element trnrs = CIB_DC_Parser.getTransaction(CIB_DC_Parser.parseString2Root(rspStr), "OUTWARDREMITTRNRS");
        BankResponse status = CIB_DC_Parser.getStatus(trnrs);
        // Code 0 only means the bank accepted the request, so the payment is marked submitted, not
        // successful. Any other code, including a missing one, marks it failed.
        if ("0".equals(status.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(infos, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "OverseaPayImpl_1", "ebg-aqap-banks-cib-dc", new Object[0]),
                    status.getResponseCode(), status.getResponseMessage());
        } else {
            EBGBusinessUtils.setPaymentState(infos, PaymentState.FAIL, ResManager.loadKDString("交易失败", "OverseaPayImpl_2", "ebg-aqap-banks-cib-dc", new Object[0]),
                    status.getResponseCode(), status.getResponseMessage());
        }
        return new EBBankPayResponse(infos);
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "OUTWARDREMITTRNRQ";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("本行跨境汇出汇款", "OverseaPayImpl_3", "ebg-aqap-banks-cib-dc", new Object[0]);
    }

    private static String nvl(String s) {
        // Maps null to the empty string and returns any other value unchanged.
        return s == null ? "" : s;
    }
}
