package kd.ebg.aqap.business.payment.bank;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.bank.info.BankRequest;
import kd.ebg.egf.common.model.bank.BankAcnt;

/**
 * A payment package sent to a bank, or the payments whose state is asked: all from one payer
 * account, for one service class.
 */
public class BankPayRequest extends BankRequest {

    private List<PaymentInfo> paymentInfos = new ArrayList<>(1);

    public BankPayRequest() {
    }

    public BankPayRequest(List<PaymentInfo> paymentInfos) {
        this.paymentInfos = paymentInfos;
    }

    public List<PaymentInfo> getPaymentInfos() {
        return paymentInfos;
    }

    public void setPaymentInfos(List<PaymentInfo> paymentInfos) {
        this.paymentInfos = paymentInfos;
    }

    public PaymentInfo[] getPaymentInfoAsArray() {
        return paymentInfos.toArray(new PaymentInfo[0]);
    }

    /**
     * The payer account (the header's).
     */
    public BankAcnt getAcnt() {
        return getHeader() == null ? null : getHeader().getAcnt();
    }

    public String getBankCurrency() {
        return getHeader() == null ? null : getHeader().getBankCurrency();
    }

    /**
     * The bank batch serial number of the package (its first payment's).
     */
    public String getBankBatchSeqID() {
        return paymentInfos == null || paymentInfos.isEmpty() ? null : paymentInfos.get(0).getBankBatchSeqID();
    }
}
