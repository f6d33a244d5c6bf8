/*
 * Sends one e-CNY transfer from the company wallet into a person's wallet by handing the
 * transaction code b2e0713 to the shared wallet message code in CompanyPayImpl. Only the code
 * differs from the company payment, so message layout, session handling and reply mapping are
 * shared, and its state is queried the same way.
 */
package kd.ebg.aqap.banks.boc.ecny.service.payment.recharge;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.boc.ecny.service.payment.etoe.CompanyPayImpl;
import kd.ebg.aqap.banks.boc.ecny.service.payment.etoe.CompanyQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

/**
 * 数字人民币对私钱包充值 b2e0713: a payment from the company wallet into a person's wallet, in
 * the wallet payment message; its state is read by CompanyQueryPayImpl like the company payment.
 */
public class IndividualPayImpl extends AbstractPayImpl implements IPay {

    @Override
    public int getBatchSize() {
        // As in CompanyPayImpl, pack reads only the first payment.
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return CompanyQueryPayImpl.class;
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/B2EC/E2BServlet");
    }

    @Override
    public String pack(BankPayRequest request) {
        // With b2e0713 the request body sits in trans/trn-b2e0713-rq/b2e0713-rq.
        return CompanyPayImpl.packWalletPay("b2e0713", request.getPaymentInfos().get(0));
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        // The reply is read under trn-b2e0713-rs: a refused instruction fails, and an accepted one
        // is SUBMITED.
        return CompanyPayImpl.parseWalletPay("b2e0713", request, responseStr);
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "b2e0713";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("数字人民币对私钱包充值", "IndividualPayImpl_0", "ebg-aqap-banks-boc-ecny", new Object[0]);
    }
}
