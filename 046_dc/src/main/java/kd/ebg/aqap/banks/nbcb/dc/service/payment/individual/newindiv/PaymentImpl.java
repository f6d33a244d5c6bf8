/*
 * Sends salary payments in batches to srv011_wageAgencyDeal and records whether the bank accepted
 * the batch. pack writes the first payment's batch number and payer account, the count ZBS, one
 * row per payment through addPayment, and the sum ZJE, then signs. parse gives every payment in
 * the batch one state from the single response. QueryPaymentPayImpl later fetches each row's
 * result by batch number.
 */
package kd.ebg.aqap.banks.nbcb.dc.service.payment.individual.newindiv;

import java.math.BigDecimal;

import kd.ebg.aqap.banks.nbcb.dc.service.EBBizType;
import kd.ebg.aqap.banks.nbcb.dc.service.NBCBEBankDataHelper;
import kd.ebg.aqap.banks.nbcb.dc.service.payment.NBCBPayHelper;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 代发工资（srv011_wageAgencyDeal），结果由 QueryPaymentPayImpl（srv012_queryWageAgencyDeal）查询；付款报文按配置签名。
 */
public class PaymentImpl extends AbstractPayImpl implements IPay {

    @Override
    public int getBatchSize() {
        // Up to 100 payments per message. PCHH and FKZH come from the first payment only, so all
        // payments in a batch must share them. The package key's accNo part keeps payer accounts
        // apart.
        return 100;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return QueryPaymentPayImpl.class;
    }

    @Override
    public String pack(BankPayRequest request) {
        Element root = new Element("NBCBEBankData");
        Element reqParam = NBCBPayHelper.request(root, "srv011_wageAgencyDeal", EBBizType.SALARY_PAY);
        PaymentInfo first = request.getPaymentInfos().get(0);
        JDomUtils.addChild(reqParam, "PCHH", first.getBankBatchSeqId());
        JDomUtils.addChild(reqParam, "FKZH", first.getAccNo());
        // ZBS is the number of rows written below; for example, three payments give ZBS 3.
        JDomUtils.addChild(reqParam, "ZBS", String.valueOf(request.getPaymentInfos().size()));
        BigDecimal total = BigDecimal.ZERO;
        Element list = JDomUtils.addChild(reqParam, "list");
        for (PaymentInfo info : request.getPaymentInfos()) {
            // The total adds exact BigDecimal amounts with no rounding. For example, 1500.00 plus
            // 3000.00 gives ZJE 4500.00.
            total = total.add(info.getAmount());
            NBCBPayHelper.addPayment(JDomUtils.addChild(list, "row"), info);
        }
        // ZJE is written after the list, once every amount has been added. Signing then covers the
        // rows and the total together.
        JDomUtils.addChild(reqParam, "ZJE", total.toPlainString());
        return NBCBPayHelper.signAndWrite(root);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String response) {
        // A refused batch marks every payment in it UNKNOWN, not just one.
        NBCBPayHelper.parseSubmit(request.getPaymentInfos(), response);
        return new EBBankPayResponse(request.getPaymentInfos());
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }

    @Override
    public String getDeveloper() {
        return "dev_user";
    }

    @Override
    public String getBizCode() {
        return "srv011_wageAgencyDeal";
    }

    @Override
    public String getBizDesc() {
        return EBBizType.SALARY_PAY.getBizName();
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        NBCBEBankDataHelper.configConnection(factory);
    }
}
