package kd.ebg.aqap.banks.ccb.ccip.services.curandfixed.utils;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

/**
 * Codes of the bank's deposit messages: the deposit term (Dep_Trm_Cd, e.g. M03 for three
 * months, Y01 for a year, D07 for seven days; "nil" for a term the bank does not take), the
 * renewal at maturity (Auto_TfrDep_MtdCd: 0 none, 1 principal, 2 principal and interest) and
 * date texts.
 */
public class PriCafUtil {

    /** A term written as a number and a unit (3M, 1Y, 7D, or M3, Y1, D7), in any case. */
    public static String convert2BankSaveTerm(String depositTermValue) {
        if (depositTermValue == null) {
            return "nil";
        }
        String v = depositTermValue.trim().toUpperCase(Locale.ROOT);
        String unit;
        String number;
        if (v.matches("\\d+[DMY]")) {
            unit = v.substring(v.length() - 1);
            number = v.substring(0, v.length() - 1);
        } else if (v.matches("[DMY]\\d+")) {
            unit = v.substring(0, 1);
            number = v.substring(1);
        } else {
            return "nil";
        }
        int n = Integer.parseInt(number);
        boolean taken = "D".equals(unit) && (n == 1 || n == 7)
                || "M".equals(unit) && (n == 3 || n == 6)
                || "Y".equals(unit) && (n == 1 || n == 2 || n == 3 || n == 5);
        return taken ? unit + String.format("%02d", n) : "nil";
    }

    /** 0 or empty: no renewal; 1: principal renewed; 2: principal and interest renewed. */
    public static String getBankNextDepositType(String nextDepositType) {
        if (nextDepositType == null || nextDepositType.trim().isEmpty()) {
            return "0";
        }
        switch (nextDepositType.trim()) {
            case "1":
                return "1";
            case "2":
                return "2";
            default:
                return "0";
        }
    }

    public static String getDateWzFormat(LocalDate date, String pattern) {
        return date.format(DateTimeFormatter.ofPattern(pattern));
    }
}
