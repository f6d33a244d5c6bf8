/*
 * Sends one private transfer per request to srv008_privateTransfer and records whether the bank
 * accepted it. pack shares its message layout with the company transfer: header, opReq, payer and
 * payee fields, then THBZ and JJBZ, then signing. parse gives SUBMITED when the bank returns
 * success and UNKNOWN otherwise. IndividualQueryPayImpl fetches the final result later, and
 * connections use NBCBEBankDataHelper.
 */
package kd.ebg.aqap.banks.nbcb.dc.service.payment.individual;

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
 * 对私付款（srv008_privateTransfer），结果由 IndividualQueryPayImpl（srv009_queryPrivateTransfer）查询；付款报文按配置签名。
 */
public class IndividualPayImpl extends AbstractPayImpl implements IPay {

    @Override
    public int getBatchSize() {
        // Only the first payment of a request is packed, so the batch size must stay 1.
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return IndividualQueryPayImpl.class;
    }

    @Override
    public String pack(BankPayRequest request) {
        Element root = new Element("NBCBEBankData");
        Element reqParam = NBCBPayHelper.request(root, "srv008_privateTransfer", EBBizType.INDIVIDUAL_PAY);
        PaymentInfo info = request.getPaymentInfos().get(0);
        NBCBPayHelper.addPayment(reqParam, info);
        // 1-同行，0-跨行；1-加急，0-普通
        JDomUtils.addChild(reqParam, "THBZ", info.is2SameBank() ? "1" : "0");
        JDomUtils.addChild(reqParam, "JJBZ", info.is2Urgent() ? "1" : "0");
        // THBZ and JJBZ must already be in ReqParam here, since signAndWrite signs the finished
        // opReq and appends signData last.
        return NBCBPayHelper.signAndWrite(root);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String response) {
        // parseSubmit cannot return FAIL. A refused submit leaves the payment UNKNOWN until a
        // query settles it.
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
        return "srv008_privateTransfer";
    }

    @Override
    public String getBizDesc() {
        return EBBizType.INDIVIDUAL_PAY.getBizName();
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        NBCBEBankDataHelper.configConnection(factory);
    }
}
