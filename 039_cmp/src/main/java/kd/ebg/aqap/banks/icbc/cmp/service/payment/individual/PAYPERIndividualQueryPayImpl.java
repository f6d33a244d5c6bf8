/*
 * Queries the bank status of individual payments that were sent by PAYPERIndividualPayImpl, using
 * transaction code QPAYPER, and is chosen only while the zip interface is switched off. queryPay
 * hands the request to the inherited doBiz. pack builds the query message from the request's
 * PaymentInfo list through ICBC_CMP_QueryPayPacker. parse passes that same list with the raw
 * response to ICBC_CMP_QueryPayParser and returns a response wrapping the list.
 */
package kd.ebg.aqap.banks.icbc.cmp.service.payment.individual;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.cmp.BankBusinessConfig;
import kd.ebg.aqap.banks.icbc.cmp.service.ICBC_CMP_QueryPayPacker;
import kd.ebg.aqap.banks.icbc.cmp.service.ICBC_CMP_QueryPayParser;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

public class PAYPERIndividualQueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {

    /**
     * QPAYPER is both the business code reported by getBizCode and the transaction code given to
     * the packer.
     */
    private static final String transCode = "QPAYPER";

    @Override
    public EBBankPayResponse queryPay(BankPayRequest request) {
        return doBiz(request);
    }

    @Override
    public int getBatchSize() {
        // A fixed cap of 150 payments per query batch.
        return 150;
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
        return ResManager.loadKDString("同步付款接口", "PAYPERIndividualQueryPayImpl_0", "ebg-aqap-banks-icbc-cmp",
                new Object[0]);
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        // The form-urlencoded content type is set after the parent configuration has been applied.
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Two conditions must both hold: the record's implementing class name equals
        // PAYPERIndividualPayImpl (case ignored), and the zip interface is off.
        return paymentInfo.getImplClassName().equalsIgnoreCase(PAYPERIndividualPayImpl.class.getName()) && !BankBusinessConfig.isUseZipInterface();
    }

    @Override
    public String pack(BankPayRequest request) {
        return ICBC_CMP_QueryPayPacker.packQueryPay(request.getPaymentInfos(), transCode);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        ICBC_CMP_QueryPayParser.parseQueryPay(request.getPaymentInfos(), responseStr);
        return new EBBankPayResponse(request.getPaymentInfos());
    }

}
