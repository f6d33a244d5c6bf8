package kd.ebg.aqap.banks.cmb.dc.area;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * Fills the payee's area before a payment is packed: the payee's CMB branch (CRTBBK) for a payment
 * within CMB, and the payee's city (EACCTY) for one to another bank.
 */
public class IncomeAreaMatchUtils {

    /**
     * Same-bank payment: a payee without a branch number is taken to be at the payer's branch.
     */
    public static void matchCMBArea4Pay2SameBank(PaymentInfo paymentInfo) {
        if (StringUtils.isEmpty(paymentInfo.getIncomeAreaCode())) {
            paymentInfo.setIncomeAreaCode(payerArea(paymentInfo));
        }
    }

    /**
     * Allocation between the customer's own CMB accounts: the payee account's branch as the bank
     * lists it for the login.
     */
    public static void matchCMBArea4Allocation(PaymentInfo paymentInfo) {
        if (StringUtils.isEmpty(paymentInfo.getIncomeAreaCode())) {
            BankAcnt payee = new BankAcnt();
            payee.setAccNo(paymentInfo.getIncomeAccNo());
            paymentInfo.setIncomeAreaCode(CMBStore.getInstance().getAreaCode(payee));
        }
    }

    /**
     * Payment to another bank: the payee's city is required; without one it is taken from the
     * payee bank's address.
     */
    public static void matchArea4Pay2DiffBank(PaymentInfo paymentInfo) {
        if (StringUtils.isEmpty(paymentInfo.getIncomeCity())) {
            if (StringUtils.isEmpty(paymentInfo.getIncomeBankAddress())) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("跨行付款的收款方城市为空。", "IncomeAreaMatchUtils_0", "ebg-aqap-banks-cmb-dc"));
            }
            paymentInfo.setIncomeCity(paymentInfo.getIncomeBankAddress());
        }
    }

    private static String payerArea(PaymentInfo paymentInfo) {
        return CMBStore.getInstance().getAreaCode(paymentInfo);
    }
}
