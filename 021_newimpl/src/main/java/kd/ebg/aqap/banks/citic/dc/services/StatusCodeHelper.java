package kd.ebg.aqap.banks.citic.dc.services;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Classifies the front's status codes (the seven-character status of a reply or of a row).
 */
public class StatusCodeHelper {

    /** Accepted and still being handled by the bank (checks, reservation, host processing). */
    private static final Set<String> DOING = new HashSet<>(Arrays.asList(
            "AAAAAAB", "AAAAAAC", "AAAAAAE", "AAAAAAF", "CCCCCCC",
            "CMUP040", "CMUP043", "CMUP061", "CMUP063",
            "CP01129", "CP01131", "CP01132", "CP01133", "CP01135", "CP01141",
            "CP07818", "CP07819", "CP07823", "CP11001", "CP11010"));

    /** The outcome cannot be told (partial results, lost state, the front's own communication errors). */
    private static final Set<String> UNKNOWN = new HashSet<>(Arrays.asList(
            "BBBBBBB", "CP01140", "CP07821", "CP07824", "KHD0003", "KHD0022", "KHD0023", "UNKNOWN"));

    public static boolean isDoingCode(String code) {
        return code != null && DOING.contains(code.trim());
    }

    /** Unknown codes, and the front's communication errors (codes starting with "ED"). */
    public static boolean isUnkownCode(String code) {
        if (code == null) {
            return false;
        }
        String c = code.trim().toUpperCase();
        return UNKNOWN.contains(c) || c.startsWith("ED");
    }
}
