package kd.ebg.aqap.banks.icbc.cmp.service.utils;

import kd.ebg.aqap.banks.icbc.cmp.BankBusinessConfig;
import kd.ebg.aqap.common.framework.properties.BankAcntPropertyConfig;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * Small helpers of the ICBC cash-management packers: field cutting by the bank's byte limits, the
 * postscript/summary rule and the cash-pool account type.
 */
public class CommonUtils {

    /** The bank counts field lengths in GBK bytes. */
    private static final String BANK_CHARSET = "GBK";

    /**
     * The longest head of the text that fits in maxBytes GBK bytes without cutting a character;
     * null gives "".
     */
    public static String substringChinese(String text, int maxBytes) {
        if (text == null) {
            return "";
        }
        return StringUtils.substringChinese(text, BANK_CHARSET, maxBytes);
    }

    /**
     * True when the configured postscript/summary rule (1 both, 2 postscript only, 3 summary only)
     * is the given code.
     */
    public static boolean purposeOrSummary(String code) {
        return code != null && code.equals(BankBusinessConfig.popResult());
    }

    /**
     * A virtual cash-pool account: account type "vcp" of the account's special type property.
     */
    public static boolean isCashPoolAcnt(String accNo) {
        return "vcp".equalsIgnoreCase(BankAcntPropertyConfig.getAccType(accNo));
    }
}
