/*
 * Sends one other-bank transfer per request, with transCode CBE020102 and body businessCode
 * 020102, to /corporbank/httpAccess, and maps the bank's answer onto that payment. pack builds the
 * signed message through GLBPayUtils.packSingle, and parse reads retCode, orderFlowNo and
 * orderState through parseSingle. QryTransferOtherBankImpl produces the final state. It matches
 * exactly the payments that are not to the same bank, the opposite of TransferSameBankImpl.
 */
package kd.ebg.aqap.banks.glb.dc.services.payment.otherbank;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.glb.dc.services.utils.GLBPayUtils;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

/**
 * 跨行转账 (CBE020102, business code 020102): one payment a request; the bank's web flow number is kept for
 * QryTransferOtherBankImpl.
 */
public class TransferOtherBankImpl extends AbstractPayImpl implements IPay {

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        // Only the first payment is packed; getBatchSize of 1 is what keeps the list to that one
        // element, and an empty list would throw IndexOutOfBoundsException.
        return GLBPayUtils.packSingle(bankPayRequest.getPaymentInfos().get(0), getBizCode(), "020102");
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rsp) {
        GLBPayUtils.parseSingle(bankPayRequest.getPaymentInfos().get(0), rsp);
        return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
    }

    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // The negation of TransferSameBankImpl.match, so each payment matches exactly one of the
        // two single-transfer services.
        return !paymentInfo.is2SameBank();
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return QryTransferOtherBankImpl.class;
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/corporbank/httpAccess");
        factory.setHttpHeader("Content-Type", "text/xml; charset=UTF-8");
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "CBE020102";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("跨行转账", "TransferOtherBankImpl_0", "ebg-aqap-banks-glb-dc", new Object[0]);
    }
}
