/*
 * Asks the bank for the result of one private transfer and sets that payment's state. pack sends
 * the payer account and the KHLS used when paying, without passing through SignService. parse
 * hands the answer to NBCBPayHelper.parseQuery. There, a failed query marks the payment UNKNOWN,
 * and otherwise the row's JYZT decides the state.
 */
package kd.ebg.aqap.banks.nbcb.dc.service.payment.individual;

import kd.ebg.aqap.banks.nbcb.dc.service.DomHelper;
import kd.ebg.aqap.banks.nbcb.dc.service.EBBizType;
import kd.ebg.aqap.banks.nbcb.dc.service.NBCBEBankDataHelper;
import kd.ebg.aqap.banks.nbcb.dc.service.payment.NBCBPayHelper;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Document;
import org.jdom2.Element;

/**
 * 对私付款结果查询（srv009_queryPrivateTransfer）：按客户流水号 KHLS 查询，JYZT 0-成功，1-失败，2-处理中。
 */
public class IndividualQueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {

    @Override
    public int getBatchSize() {
        // One payment per query, as in IndividualPayImpl. pack reads only the first payment.
        return 1;
    }

    @Override
    public String pack(BankPayRequest request) {
        Element root = new Element("NBCBEBankData");
        Element reqParam = NBCBPayHelper.request(root, "srv009_queryPrivateTransfer", EBBizType.INDIVIDUAL_QUERY_PAY);
        PaymentInfo first = request.getPaymentInfos().get(0);
        JDomUtils.addChild(reqParam, "FKZH", first.getAccNo());
        // KHLS is the detail sequence id that the transfer carried. parseQuery matches the
        // answer's row back to the payment through it.
        JDomUtils.addChild(reqParam, "KHLS", first.getBankDetailSeqId());
        // The query is left unsigned: signData gets the literal text null and the root is written
        // out directly.
        JDomUtils.addChild(root, "signData", "null");
        return DomHelper.doc2StringPlain(new Document(root), RequestContextUtils.getCharset());
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String response) {
        NBCBPayHelper.parseQuery(request.getPaymentInfos(), response);
        return new EBBankPayResponse(request.getPaymentInfos());
    }

    @Override
    public String getDeveloper() {
        return "dev_user";
    }

    @Override
    public String getBizCode() {
        return "srv009_queryPrivateTransfer";
    }

    @Override
    public String getBizDesc() {
        return EBBizType.INDIVIDUAL_QUERY_PAY.getBizName();
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        NBCBEBankDataHelper.configConnection(factory);
    }
}
