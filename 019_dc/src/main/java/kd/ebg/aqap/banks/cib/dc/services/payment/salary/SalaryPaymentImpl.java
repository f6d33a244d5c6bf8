/*
 * Packs a whole batch of salary payments into one request and records whether the bank accepted
 * it. The first payment supplies the payer account, name, remark and batch ID for the header.
 * Every payment adds one DETAIL and feeds into the totals. In parse, the batch ID echoed as TRNUID
 * is checked before the response code is trusted. The per-payment outcome is left to
 * SalaryQueryPayImpl.
 */
package kd.ebg.aqap.banks.cib.dc.services.payment.salary;

import java.math.BigDecimal;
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
import kd.ebg.aqap.business.payment.utils.PaymentUtil;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 代发工资 (RPAYOFFTRNRQ, 工资发放): up to 1000 salary payments in one message, TRNUID = the bank
 * batch sequence ID, one DETAIL per payment with SN = its bank detail sequence ID. Code 0 accepts
 * the batch; the results come from SalaryQueryPayImpl.
 */
public class SalaryPaymentImpl extends AbstractPayImpl implements IPay {

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/online/FOX4Securities");
    }

    @Override
    public int getBatchSize() {
        // Up to 1000 payments share one message. The header takes only the first payment's
        // account, name and batch ID, so payments grouped into one request need to share these
        // values.
        return 1000;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return SalaryQueryPayImpl.class;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        List<PaymentInfo> infos = bankPayRequest.getPaymentInfos();
        PaymentInfo first = infos.get(0);
        // TRNUID is the bank batch sequence ID, which parse compares with the reply and the query
        // later sends as CLIENTREF.
        Element trnrq = CIB_DC_Packer.buildTransaction("RPAYOFFTRNRQ", first.getBankBatchSeqId());
        Element rqbody = JDomUtils.addChild(trnrq, "RQBODY");
        JDomUtils.addChild(rqbody, "ACCTID", first.getAccNo());
        JDomUtils.addChild(rqbody, "NAME", first.getAccName());
        JDomUtils.addChild(rqbody, "TITLE", ResManager.loadKDString("代发工资", "SalaryPaymentImpl_0", "ebg-aqap-banks-cib-dc", new Object[0]));
        // This fixed value is sent with every batch from this class.
        JDomUtils.addChild(rqbody, "DESCRIPTION", "006");
        JDomUtils.addChild(rqbody, "REMARK", first.getExplanation() == null ? "" : first.getExplanation());
        // Amounts are summed with BigDecimal, so nothing is rounded. For example, 100.00 and 50.5
        // give 150.50, sent as TOTALAMOUNT alongside TOTALCOUNT 2.
        BigDecimal total = BigDecimal.ZERO;
        for (PaymentInfo info : infos) {
            total = total.add(info.getAmount());
        }
        JDomUtils.addChild(rqbody, "TOTALCOUNT", String.valueOf(infos.size()));
        JDomUtils.addChild(rqbody, "TOTALAMOUNT", total.toPlainString());
        Element details = JDomUtils.addChild(rqbody, "DETAILS");
        for (PaymentInfo info : infos) {
            // Each payment is passed singly, wrapped in a one-element list, just before its DETAIL
            // is added, so every payment in the batch goes through this call.
            PaymentUtil.setKdFlagIDByBankDetailSeqID(java.util.Collections.singletonList(info));
            Element detail = JDomUtils.addChild(details, "DETAIL");
            // SN is the bank detail sequence ID, the key SalaryQueryPayImpl uses to match each
            // result detail back to its payment.
            JDomUtils.addChild(detail, "SN", info.getBankDetailSeqId());
            JDomUtils.addChild(detail, "ACCTID", info.getIncomeAccNo());
            JDomUtils.addChild(detail, "NAME", info.getIncomeAccName());
            JDomUtils.addChild(detail, "AMOUNT", info.getAmount().toPlainString());
            JDomUtils.addChild(detail, "MEMO", info.getExplanation() == null ? "" : info.getExplanation());
        }
        return CIB_DC_Packer.toMessage(trnrq);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rspStr) {
        List<PaymentInfo> infos = bankPayRequest.getPaymentInfos();
        Element trnrs = CIB_DC_Parser.getTransaction(CIB_DC_Parser.parseString2Root(rspStr), "RPAYOFFTRNRS");
        BankResponse status = CIB_DC_Parser.getStatus(trnrs);
        // The TRNUID echo is checked first. A mismatch leaves every payment unknown even when the
        // code is 0, because the reply cannot be tied to this batch.
        if (!infos.get(0).getBankBatchSeqId().equals(trnrs.getChildTextTrim("TRNUID"))) {
            EBGBusinessUtils.setPaymentState(infos, PaymentState.UNKNOWN, ResManager.loadKDString("银行返回批次号不匹配。", "SalaryPaymentImpl_1", "ebg-aqap-banks-cib-dc", new Object[0]),
                    status.getResponseCode(), status.getResponseMessage());
        } else if ("0".equals(status.getResponseCode())) {
            // Code 0 means the batch was accepted, so its payments are submitted rather than
            // successful. Any other code fails the whole batch.
            EBGBusinessUtils.setPaymentState(infos, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "SalaryPaymentImpl_2", "ebg-aqap-banks-cib-dc", new Object[0]),
                    status.getResponseCode(), status.getResponseMessage());
        } else {
            EBGBusinessUtils.setPaymentState(infos, PaymentState.FAIL, ResManager.loadKDString("交易失败", "SalaryPaymentImpl_3", "ebg-aqap-banks-cib-dc", new Object[0]),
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
        return "RPAYOFFTRNRQ";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("代发工资RPAYOFFTRNRQ", "SalaryPaymentImpl_4", "ebg-aqap-banks-cib-dc", new Object[0]);
    }
}
