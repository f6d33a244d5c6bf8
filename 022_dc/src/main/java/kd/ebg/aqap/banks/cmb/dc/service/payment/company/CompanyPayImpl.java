/*
 * Sends up to 30 corporate payments as one XML message with message type "Payment" and business
 * code N02031, then reads the reply onto the payments. pack reads the direct-pay business mode
 * from the request's bank parameters and passes it through defaultMode, so a blank setting still
 * yields a mode. CMB_DC_PayParser.parsePay handles the reply, and the same list is returned in the
 * response. Status checks go to CompanyQueryPayImpl.
 */
package kd.ebg.aqap.banks.cmb.dc.service.payment.company;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.dc.CmbMetaDataImpl;
import kd.ebg.aqap.banks.cmb.dc.service.CMB_DC_PayParser;
import kd.ebg.aqap.banks.cmb.dc.service.payment.TransferPacker;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

/**
 * 对公支付 (Payment, business code N02031), packed by TransferPacker and read by CMB_DC_PayParser.
 * PretreatmentImpl routes payments here, so match is never used.
 */
public class CompanyPayImpl extends AbstractPayImpl implements IPay {

    @Override
    public int getBatchSize() {
        // At most 30 payments per message.
        return 30;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return CompanyQueryPayImpl.class;
    }

    @Override
    public String pack(BankPayRequest request) {
        PaymentInfo first = request.getPaymentInfos().get(0);
        // Modals are null; only the mode is supplied, after defaulting.
        return TransferPacker.pack(request.getPaymentInfos(), "Payment", "N02031", defaultMode(RequestContextUtils.getBankParameterValue(CmbMetaDataImpl.BUSMOD4DirectPay)), null);
    }

    /**
     * The login's direct-pay mode, or 00001 (the bank's first mode) when none is set.
     */
    private static String defaultMode(String busmod) {
        // A null, empty or all-space value gives "00001"; any other value is returned unchanged
        // and untrimmed. For example, "00003" stays "00003", "   " becomes "00001", and " 00002"
        // is passed on with its leading space.
        return busmod == null || busmod.trim().isEmpty() ? "00001" : busmod;
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        // The reply is read into the payment objects; the response wraps that same list.
        CMB_DC_PayParser.parsePay(request.getPaymentInfos(), responseStr);
        return new EBBankPayResponse(request.getPaymentInfos());
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        // Set after the base setup so the XML content type is the one used.
        factory.setHttpHeader("Content-Type", "text/xml");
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
        return "Payment";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("对公支付", "CompanyPayImpl_0", "ebg-aqap-banks-cmb-dc", new Object[0]);
    }
}
