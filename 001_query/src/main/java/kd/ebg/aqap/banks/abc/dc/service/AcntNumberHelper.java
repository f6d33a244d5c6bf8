package kd.ebg.aqap.banks.abc.dc.service;

import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * Account numbers as the bank's messages want them. A 17-digit account is the 2-digit province
 * code followed by the 15-digit account; 15- and 19-digit accounts are sent as they are, the
 * province code then coming from the account's area code.
 */
public class AcntNumberHelper {

    public static String fixAccNoTo15Or19(String accNo) {
        if (accNo == null) {
            return null;
        }
        String trimmed = accNo.trim();
        return trimmed.length() == 17 ? trimmed.substring(2) : trimmed;
    }

    public static String getAreaCodeByAcnt(BankAcnt acnt) {
        if (StringUtils.isNotEmpty(acnt.getAreaCode())) {
            return acnt.getAreaCode();
        }
        String accNo = acnt.getAccNo() == null ? "" : acnt.getAccNo().trim();
        return accNo.length() == 17 ? accNo.substring(0, 2) : "";
    }
}
