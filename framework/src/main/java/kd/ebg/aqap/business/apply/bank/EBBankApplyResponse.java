package kd.ebg.aqap.business.apply.bank;

import kd.ebg.egf.common.framework.bank.info.EBBankResponse;

/**
 * The voucher the bank gave an application, by which its state is asked.
 */
public class EBBankApplyResponse extends EBBankResponse {

    private String thirdVoucher;

    public EBBankApplyResponse() {
    }

    public EBBankApplyResponse(String thirdVoucher) {
        this.thirdVoucher = thirdVoucher;
    }

    public String getThirdVoucher() {
        return thirdVoucher;
    }

    public void setThirdVoucher(String thirdVoucher) {
        this.thirdVoucher = thirdVoucher;
    }
}
