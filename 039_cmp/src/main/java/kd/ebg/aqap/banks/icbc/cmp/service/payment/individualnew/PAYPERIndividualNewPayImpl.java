/*
 * Submits individual payments to ICBC through PAYPER with the record list compressed, and leaves
 * status queries to PAYPERIndividualNewQueryPayImpl. pack calls ICBC_CMP_PayPacker.packPay with
 * the compression flag on. parse reads the reply with parsePayNew and returns the request's own
 * PaymentInfo list, so statuses set on those objects reach the caller. It differs from
 * PAYPERIndividualPayImpl in that flag, the parser, a batch size of 1000 and the query class.
 */
package kd.ebg.aqap.banks.icbc.cmp.service.payment.individualnew;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.cmp.service.ICBC_CMP_PayPacker;
import kd.ebg.aqap.banks.icbc.cmp.service.ICBC_CMP_PayParser;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

/**
 * Individual payment through the new finance-office instruction interface (PAYPER, zipFlag 1): records compressed, up to 1000 per packet.
 */
public class PAYPERIndividualNewPayImpl extends AbstractPayImpl implements IPay {

    /**
     * Same code as PAYPERIndividualPayImpl. The record format is chosen by the flag passed in
     * pack, not by this code.
     */
    private static final String transCode = "PAYPER";

    @Override
    public EBBankPayResponse pay(BankPayRequest request) {
        return doBiz(request);
    }

    @Override
    public int getBatchSize() {
        return 1000;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return PAYPERIndividualNewQueryPayImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return transCode;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("企业财务室指令提交，新接口(PAYPER压缩)", "PAYPERIndividualNewPayImpl_0", "ebg-aqap-banks-icbc-cmp", new Object[0]);
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    /**
     * The payments PretreatmentImpl routed to this class.
     */
    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Takes only this class's name, so payments routed to PAYPERIndividualPayImpl never go out
        // in the compressed form. A null class name gives false.
        return PAYPERIndividualNewPayImpl.class.getName().equalsIgnoreCase(paymentInfo.getImplClassName());
    }

    @Override
    public String pack(BankPayRequest request) {
        // true selects the compressed list, paired with parsePayNew in parse, as in
        // CompanyNewPayImpl.
        return ICBC_CMP_PayPacker.packPay(request.getPaymentInfos(), transCode, true);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        ICBC_CMP_PayParser.parsePayNew(request.getPaymentInfos(), responseStr);
        return new EBBankPayResponse(request.getPaymentInfos());
    }
}
