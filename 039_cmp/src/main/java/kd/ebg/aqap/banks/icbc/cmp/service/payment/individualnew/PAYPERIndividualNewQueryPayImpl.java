/*
 * Asks ICBC for the state of PAYPER payments through QPAYPER, with the reply's records compressed.
 * pack builds the request with ICBC_CMP_QueryPayPacker.packQueryPayNew. parse reads the reply with
 * parseQueryPayNew and returns the request's own PaymentInfo list, so statuses set on it reach the
 * caller. match consults BankBusinessConfig, so which payments come here can change with a bank
 * property.
 */
package kd.ebg.aqap.banks.icbc.cmp.service.payment.individualnew;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.cmp.BankBusinessConfig;
import kd.ebg.aqap.banks.icbc.cmp.service.ICBC_CMP_QueryPayPacker;
import kd.ebg.aqap.banks.icbc.cmp.service.payment.individual.PAYPERIndividualPayImpl;
import kd.ebg.aqap.banks.icbc.cmp.service.ICBC_CMP_QueryPayParser;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

/**
 * Status query (QPAYPER, records answered compressed) of the individual payments sent by PAYPERIndividualNewPayImpl, and of those sent by PAYPERIndividualPayImpl once the new interface is on (PAYPERIndividualQueryPayImpl leaves them then).
 */
public class PAYPERIndividualNewQueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {

    private static final String transCode = "QPAYPER";

    @Override
    public EBBankPayResponse queryPay(BankPayRequest request) {
        return doBiz(request);
    }

    @Override
    public int getBatchSize() {
        // 1000 per query, the packet size of PAYPERIndividualNewPayImpl.
        return 1000;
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
        return ResManager.loadKDString("企业财务室指令查询，新接口(QPAYPER压缩)", "PAYPERIndividualNewQueryPayImpl_0", "ebg-aqap-banks-icbc-cmp", new Object[0]);
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        String implClassName = paymentInfo.getImplClassName();
        // The flag is read when match runs, not when the payment was sent. A
        // PAYPERIndividualPayImpl payment that went out uncompressed is queried here, through the
        // compressed interface, once isUseZipInterface() turns true. PAYPERIndividualNewPayImpl
        // payments match whatever the flag says, and a null class name gives false on both sides.
        return PAYPERIndividualNewPayImpl.class.getName().equalsIgnoreCase(implClassName)
                || (PAYPERIndividualPayImpl.class.getName().equalsIgnoreCase(implClassName) && BankBusinessConfig.isUseZipInterface());
    }

    @Override
    public String pack(BankPayRequest request) {
        return ICBC_CMP_QueryPayPacker.packQueryPayNew(request.getPaymentInfos(), transCode);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        ICBC_CMP_QueryPayParser.parseQueryPayNew(request.getPaymentInfos(), responseStr);
        return new EBBankPayResponse(request.getPaymentInfos());
    }
}
