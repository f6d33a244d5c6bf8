/*
 * Sorts a payment into a kind by checking whether its useCn text contains any word from one of
 * four fixed word lists, and each public check passes its own list to contains. The checks do not
 * exclude each other, so one text can pass several of them.
 */
package kd.ebg.aqap.common.framework.utils;

import kd.ebg.aqap.common.model.PaymentInfo;

/**
 * What a payment is for, read from its Chinese purpose (useCn).
 */
public class UseConvertor {

    private static final String[] SALARY = {"工资", "薪", "奖金", "代发"};
    private static final String[] REIMBURSEMENT = {"报销", "差旅"};
    private static final String[] TRANSFER = {"转账", "划拨", "调拨"};
    private static final String[] TRANSFER_UP = {"上划", "归集"};

    private UseConvertor() {
    }

    public static boolean isSalary(PaymentInfo paymentInfo) {
        return contains(paymentInfo, SALARY);
    }

    public static boolean isReimbursement(PaymentInfo paymentInfo) {
        return contains(paymentInfo, REIMBURSEMENT);
    }

    /**
     * A transfer between the customer's own accounts.
     */
    public static boolean isTransfer(PaymentInfo paymentInfo) {
        return contains(paymentInfo, TRANSFER);
    }

    /**
     * A transfer up to the main account.
     */
    public static boolean isTransUp(PaymentInfo paymentInfo) {
        return contains(paymentInfo, TRANSFER_UP);
    }

    /**
     * This is a plain case-sensitive substring test with no trimming, and it stops at the first
     * word found. A null useCn gives false for every check, but a null paymentInfo throws a
     * NullPointerException. For example, a useCn containing "代发" returns true when the loop
     * reaches the fourth word of SALARY.
     */
    private static boolean contains(PaymentInfo paymentInfo, String[] words) {
        String use = paymentInfo.getUseCn();
        if (use == null) {
            return false;
        }
        for (String word : words) {
            if (use.contains(word)) {
                return true;
            }
        }
        return false;
    }
}
