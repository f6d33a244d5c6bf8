/*
 * Converts yuan amounts to cent strings. Also rewrites an element's Usage and Remark children
 * based on a result popped from BankBusinessConfig.
 */
package kd.ebg.aqap.banks.psbc.srdc.util;

import java.math.BigDecimal;

import kd.ebg.aqap.banks.psbc.srdc.BankBusinessConfig;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.jdom2.Element;

public class PackerUtils {
    public static final BigDecimal ONE_HUNDRED = new BigDecimal("100.00");

    public static String convertYuan2CentStr(BigDecimal yuan) {
        // For example, 12.34 × 100.00 = 1234.0000, and setScale(0) then gives "1234". Input must
        // have at most two decimals, or setScale(0) throws ArithmeticException.
        yuan = yuan.multiply(ONE_HUNDRED);
        yuan = yuan.setScale(0);
        return yuan.toString();
    }

    public static void optimize(Element element) {
        String choice = BankBusinessConfig.popResult();
        // With no choice, the element is left as it is.
        if (StringUtils.isEmpty(choice)) {
            return;
        }

        String exp = element.getChildText("Remark");

        // Choice "2" leaves the element unchanged. Choice "3" moves Remark into Usage and clears
        // Remark. Any other choice copies Remark into Usage.
        switch (choice) {
            case "1":
                element.getChild("Usage").setText(exp);
                break;
            case "2":
                break;
            case "3":
                element.getChild("Usage").setText(exp);
                element.getChild("Remark").setText("");
                break;
            default:
                element.getChild("Usage").setText(exp);
                break;
        }
    }
}
