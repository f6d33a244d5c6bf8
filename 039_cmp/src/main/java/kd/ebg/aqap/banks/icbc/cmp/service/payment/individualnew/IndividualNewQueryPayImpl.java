/*
 * Queries the status of payments sent by IndividualNewPayImpl, using transaction code QPAYPER, in
 * batches of up to 1000. queryPay hands the request to the inherited doBiz. pack builds the query
 * through ICBC_CMP_QueryPayPacker.packQueryPayNew with this class's business code. parse passes
 * the request's PaymentInfo list to parseQueryPayNew and returns a response wrapping that list.
 */
package kd.ebg.aqap.banks.icbc.cmp.service.payment.individualnew;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.cmp.service.ICBC_CMP_QueryPayPacker;
import kd.ebg.aqap.banks.icbc.cmp.service.ICBC_CMP_QueryPayParser;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

public class IndividualNewQueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {

    /**
     * 通过doBiz执行流程。
     */
    @Override
    public EBBankPayResponse queryPay(BankPayRequest request) {
        return doBiz(request);
    }

    @Override
    public int getBatchSize() {
        return 1000;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        // The same value is passed to the packer as the transaction code.
        return "QPAYPER";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("对私付款查询", "IndividualNewQueryPayImpl_0", "ebg-aqap-banks-icbc-cmp",
            new Object[0]);
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Matching depends only on the implementing class name, with case ignored; unlike
        // PAYPERIndividualQueryPayImpl, the zip-interface setting is not checked.
        return paymentInfo.getImplClassName().equalsIgnoreCase(IndividualNewPayImpl.class.getName());
    }

    @Override
    public String pack(BankPayRequest request) {
        // This uses the New packer variant, distinct from the one used by the PAYPER query.
        return ICBC_CMP_QueryPayPacker.packQueryPayNew(request.getPaymentInfos(), getBizCode());
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        ICBC_CMP_QueryPayParser.parseQueryPayNew(request.getPaymentInfos(), responseStr);
        return new EBBankPayResponse(request.getPaymentInfos());
    }
}
