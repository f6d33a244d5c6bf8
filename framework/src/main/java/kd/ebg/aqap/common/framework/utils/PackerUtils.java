package kd.ebg.aqap.common.framework.utils;

import java.math.BigDecimal;

/**
 * Writing banks' messages.
 */
public class PackerUtils {

    private PackerUtils() {
    }

    /**
     * An amount in yuan as whole cents.
     */
    public static String convertYuan2CentStr(BigDecimal yuan) {
        return yuan.movePointRight(2).setScale(0, java.math.RoundingMode.UNNECESSARY).toPlainString();
    }
}
