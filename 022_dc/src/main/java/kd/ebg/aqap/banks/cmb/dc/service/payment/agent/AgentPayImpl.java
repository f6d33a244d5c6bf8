/*
 * Sends agent payments under function NTAGPRTN and business code N02041, using the business mode
 * configured as BUSMOD4AgentPay, with up to 30 payments per message. The reply's results are
 * written onto the request's PaymentInfo objects, and those same objects are returned. Status is
 * then followed up by AgentQueryPayImpl, which recognises these payments by this class's name.
 * Both messages go through TransferPacker, so layout changes there affect every transfer business
 * that shares it.
 */
package kd.ebg.aqap.banks.cmb.dc.service.payment.agent;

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
 * 代理支付 (NTAGPRTN, business code N02041), packed by TransferPacker and read by CMB_DC_PayParser.
 * PretreatmentImpl routes payments here, so match is never used.
 */
public class AgentPayImpl extends AbstractPayImpl implements IPay {

    @Override
    public int getBatchSize() {
        // Up to 30 payments are packed into one NTAGPRTN message.
        return 30;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return AgentQueryPayImpl.class;
    }

    @Override
    public String pack(BankPayRequest request) {
        PaymentInfo first = request.getPaymentInfos().get(0);
        // No MODALS is sent (null). A missing business mode fails inside TransferPacker, with
        // N02041 named in the message.
        return TransferPacker.pack(request.getPaymentInfos(), "NTAGPRTN", "N02041", RequestContextUtils.getBankParameterValue(CmbMetaDataImpl.BUSMOD4AgentPay), null);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        // Results are written onto the request's PaymentInfo objects, and those same objects form
        // the response.
        CMB_DC_PayParser.parseAgentPay(request.getPaymentInfos(), responseStr);
        return new EBBankPayResponse(request.getPaymentInfos());
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        // The message is XML text, and the header is added after the inherited settings.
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
        return "NTAGPRTN";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("代理支付", "AgentPayImpl_0", "ebg-aqap-banks-cmb-dc", new Object[0]);
    }
}
