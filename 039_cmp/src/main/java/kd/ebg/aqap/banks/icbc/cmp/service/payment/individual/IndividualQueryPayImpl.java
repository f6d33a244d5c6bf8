/*
 * Asks ICBC for the state of PAYPERCOL payments sent by IndividualPayImpl. pack builds the QPAYPER
 * request with ICBC_CMP_QueryPayPacker.packQueryPay, the uncompressed packer CompanyQueryPayImpl
 * also uses. parse passes the reply to parseQueryPay and returns the request's own PaymentInfo
 * list, so statuses set on it reach the caller.
 */
package kd.ebg.aqap.banks.icbc.cmp.service.payment.individual;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.cmp.service.ICBC_CMP_QueryPayPacker;
import kd.ebg.aqap.banks.icbc.cmp.service.ICBC_CMP_QueryPayParser;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

/**
 * Status query (QPAYPER) of the summary-booked individual payments sent by IndividualPayImpl.
 */
public class IndividualQueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {

    /**
     * Same code as PAYPERIndividualNewQueryPayImpl, but here it goes through the uncompressed
     * packer and parser.
     */
    private static final String transCode = "QPAYPER";

    @Override
    public EBBankPayResponse queryPay(BankPayRequest request) {
        return doBiz(request);
    }

    @Override
    public int getBatchSize() {
        // 150 per query, matching the packet size of IndividualPayImpl.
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
        return ResManager.loadKDString("企业财务室指令查询(QPAYPER)", "IndividualQueryPayImpl_0", "ebg-aqap-banks-icbc-cmp", new Object[0]);
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        String implClassName = paymentInfo.getImplClassName();
        // Only IndividualPayImpl payments match here. Those of PAYPERIndividualPayImpl are not
        // taken even though their query code is also QPAYPER, and a null class name gives false.
        return IndividualPayImpl.class.getName().equalsIgnoreCase(implClassName);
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
