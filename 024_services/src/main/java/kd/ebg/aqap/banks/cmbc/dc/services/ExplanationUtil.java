package kd.ebg.aqap.banks.cmbc.dc.services;

import java.math.BigDecimal;

import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * Turns a payment's explanation into the bank's usage code of cost-reimbursement and salary
 * payments: wages 4111, bonus 4112, travel 4121, other reimbursement 4122, and 4199 for anything
 * else; a non-positive amount (a correction) is always 4199.
 */
public class ExplanationUtil {

    private static final String[][] CODES = {
            {"工资", "4111"}, {"薪", "4111"}, {"奖金", "4112"}, {"差旅", "4121"}, {"报销", "4122"}, {"费用", "4122"}};

    private ExplanationUtil() {
    }

    public static String convertExplToBank(String explanation, BigDecimal amount) {
        if (amount == null || amount.signum() <= 0 || StringUtils.isEmpty(explanation)) {
            return "4199";
        }
        for (String[] code : CODES) {
            if (explanation.contains(code[0])) {
                return code[1];
            }
        }
        return "4199";
    }
}
