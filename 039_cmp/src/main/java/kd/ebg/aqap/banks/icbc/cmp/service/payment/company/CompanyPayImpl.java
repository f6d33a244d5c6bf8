/*
 * Submits corporate payments to ICBC and leaves their status queries to CompanyQueryPayImpl. pack
 * turns the batch's PaymentInfo list into uncompressed PAYENT text through ICBC_CMP_PayPacker.
 * parse hands the reply to ICBC_CMP_PayParser.parsePay and returns the request's own list, so the
 * statuses the parser sets on those objects are what the caller sees. SinglePaymentImpl reuses all
 * of this but sends one payment a packet.
 */
package kd.ebg.aqap.banks.icbc.cmp.service.payment.company;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.cmp.BankBusinessConfig;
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
 * Corporate payment through the payment instruction (PAYENT), records uncompressed, as many per packet as the bank property ICBC_CMP_PAYNET_BATCH_NUM allows (5 or 150).
 */
public class CompanyPayImpl extends AbstractPayImpl implements IPay {

    /**
     * One constant feeds both getBizCode and pack, so the code reported and the code packed cannot
     * differ. CompanyNewPayImpl uses the same PAYENT code and differs only in its zip flag and its
     * parser.
     */
    private static final String transCode = "PAYENT";

    @Override
    public EBBankPayResponse pay(BankPayRequest request) {
        return doBiz(request);
    }

    @Override
    public int getBatchSize() {
        return BankBusinessConfig.getPayentBatchNum();
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        // SinglePaymentImpl inherits this query class, which is why CompanyQueryPayImpl.match
        // accepts both class names.
        return CompanyQueryPayImpl.class;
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
        return ResManager.loadKDString("对公支付指令提交(PAYENT)", "CompanyPayImpl_0", "ebg-aqap-banks-icbc-cmp", new Object[0]);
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
        // The class-name literal is the receiver, so a payment with no implementing class gives
        // false rather than an exception, and case is ignored. A payment routed to
        // SinglePaymentImpl carries that class's name and is not taken here.
        return CompanyPayImpl.class.getName().equalsIgnoreCase(paymentInfo.getImplClassName());
    }

    @Override
    public String pack(BankPayRequest request) {
        // false selects the uncompressed record list; CompanyNewPayImpl passes true for the same
        // code.
        return ICBC_CMP_PayPacker.packPay(request.getPaymentInfos(), transCode, false);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        ICBC_CMP_PayParser.parsePay(request.getPaymentInfos(), responseStr);
        return new EBBankPayResponse(request.getPaymentInfos());
    }
}
