/*
 * Writes the state fields of payments as a bank's answer gives them, and finds a payment of a
 * package by bank detail serial number or by payee account and amount. Only fields of the given
 * PaymentInfo objects change; nothing is saved.
 */
package kd.ebg.aqap.business.payment.utils;

import java.math.BigDecimal;
import java.util.List;

import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;

/**
 * Sets what a bank's answer says about payments.
 */
public class EBGBusinessUtils {

    private EBGBusinessUtils() {
    }

    /**
     * The payment's state, the gateway's message about it, and the bank's own status and message.
     */
    public static void setPaymentState(PaymentInfo paymentInfo, PaymentState state, String statusMsg, String bankStatus,
                                       String bankMsg) {
        // Id and name come from the same enum constant, so the two always agree.
        paymentInfo.setStatus(state.getId());
        paymentInfo.setStatusName(state.getName());
        paymentInfo.setStatusMsg(statusMsg);
        paymentInfo.setBankStatus(bankStatus);
        paymentInfo.setBankMsg(bankMsg);
    }

    /**
     * Gives every payment in the list the same state and messages.
     */
    public static void setPaymentState(List<PaymentInfo> paymentInfos, PaymentState state, String statusMsg,
                                       String bankStatus, String bankMsg) {
        for (PaymentInfo paymentInfo : paymentInfos) {
            setPaymentState(paymentInfo, state, statusMsg, bankStatus, bankMsg);
        }
    }

    public static void setPaymentState(PaymentInfo[] paymentInfos, PaymentState state, String statusMsg,
                                       String bankStatus, String bankMsg) {
        for (PaymentInfo paymentInfo : paymentInfos) {
            setPaymentState(paymentInfo, state, statusMsg, bankStatus, bankMsg);
        }
    }

    /**
     * The payment with the bank detail serial number, or null.
     */
    public static PaymentInfo selectPaymentInfo(List<PaymentInfo> paymentInfos, String bankDetailSeqId) {
        // Copies the list into an array and searches that.
        return selectPaymentInfo(paymentInfos.toArray(new PaymentInfo[0]), bankDetailSeqId);
    }

    public static PaymentInfo selectPaymentInfo(PaymentInfo[] paymentInfos, String bankDetailSeqId) {
        for (PaymentInfo info : paymentInfos) {
            // A null serial number matches nothing, not even payments without one. Among
            // duplicates the first wins.
            if (bankDetailSeqId != null && bankDetailSeqId.equals(info.getBankDetailSeqID())) {
                return info;
            }
        }
        return null;
    }

    /**
     * The payment to the payee account with the amount, or null.
     */
    public static PaymentInfo selectPaymentInfo(PaymentInfo[] paymentInfos, String incomeAccNo, BigDecimal amount) {
        for (PaymentInfo info : paymentInfos) {
            // compareTo ignores scale, so 100.0 matches 100.00. When two payments share payee and
            // amount, the first one is returned.
            if (incomeAccNo != null && incomeAccNo.equals(info.getIncomeAccNo()) && info.getAmount() != null
                    && amount != null && info.getAmount().compareTo(amount) == 0) {
                return info;
            }
        }
        return null;
    }

    /**
     * Gives every payment the bank's reference.
     */
    public static void setBankRefId(List<PaymentInfo> paymentInfos, String bankRefId) {
        for (PaymentInfo info : paymentInfos) {
            info.setBankRefID(bankRefId);
        }
    }

    /**
     * Records the bank's answer on the payments without changing their state.
     */
    public static void setPaymentsWithoutStauts(List<PaymentInfo> paymentInfos, String statusMsg, String bankStatus,
                                                String bankMsg) {
        // Status and statusName are left as they were.
        for (PaymentInfo info : paymentInfos) {
            info.setStatusMsg(statusMsg);
            info.setBankStatus(bankStatus);
            info.setBankMsg(bankMsg);
        }
    }
}
