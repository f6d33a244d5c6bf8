/*
 * Holds shared string constants: Citi bank version codes, the bank's short name, and the CREDIT
 * and DEBIT labels for transaction direction.
 */
package kd.ebg.aqap.banks.citi.dc.utils;

public class CitiConstants {
    public static final String BANK_VERSION = "CITI_DC";

    public static final String BANK_VERSION_US = "CITIUS_DC";
   public static final String BANK_SHORT_NAME = "CITI";

    /**
     * 流水方向
     */
    public static final String CREDIT = "CREDIT";
    public static final String DEBIT = "DEBIT";
}
