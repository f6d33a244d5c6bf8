/*
 * Payment implementation for GCOLDIS fund allocation. pay hands the request to the inherited
 * doBiz; pack builds the uncompressed packet through ICBC_CMP_PayPacker, and parse applies the
 * answer through ICBC_CMP_PayParser.parsePay. Payments come in batches of up to 150, and their
 * status is asked through AllocationQueryPayImpl.
 */
package kd.ebg.aqap.banks.icbc.cmp.service.payment.allocation;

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
 * Fund allocation between two accounts of the entrusted-loan pool (GCOLDIS), with the account's protocol number (icbc_cmp_allocation_No) and the settlement flag (ICBC_CMP_ALLOCATION_METHOD).
 */
public class AllocationPayImpl extends AbstractPayImpl implements IPay {

    /**
     * Serves both as the business code and as the transaction code written into the packet.
     */
    private static final String transCode = "GCOLDIS";

    @Override
    public EBBankPayResponse pay(BankPayRequest request) {
        return doBiz(request);
    }

    @Override
    public int getBatchSize() {
        // At most 150 payments per batch, the same size the status query uses.
        return 150;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return AllocationQueryPayImpl.class;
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
        return ResManager.loadKDString("资金划拨(GCOLDIS)", "AllocationPayImpl_0", "ebg-aqap-banks-icbc-cmp", new Object[0]);
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        // Set after the inherited configuration, so every request of this class carries the
        // form-encoded content type.
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    /**
     * The payments PretreatmentImpl routed to this class.
     */
    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Matching is by the full class name, case-insensitive, as recorded on the payment.
        return AllocationPayImpl.class.getName().equalsIgnoreCase(paymentInfo.getImplClassName());
    }

    @Override
    public String pack(BankPayRequest request) {
        // zip is false, so the records travel inline with head zip flag 0. This pairs with
        // parsePay rather than parsePayNew.
        return ICBC_CMP_PayPacker.packPay(request.getPaymentInfos(), transCode, false);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        ICBC_CMP_PayParser.parsePay(request.getPaymentInfos(), responseStr);
        // The states were set on the request's own PaymentInfo objects, and the response wraps
        // that same list.
        return new EBBankPayResponse(request.getPaymentInfos());
    }
}
