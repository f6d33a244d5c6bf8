/*
 * Parses an amount text from a bank answer into BigDecimal, failing with the field's name when the
 * text is empty or not a number.
 */
package kd.ebg.aqap.banks.boimc.dc.service.utils;

import java.math.BigDecimal;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * Turns the bank's amount texts into BigDecimal, naming the field when a value is missing or not
 * a number.
 */
public class BigDecimalHelper {

    public static BigDecimal convert(String value, String fieldName) {
        if (StringUtils.isEmpty(value)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回的%s为空。",
                    "BigDecimalHelper_0", "ebg-aqap-banks-boimc-dc", new Object[0]), fieldName));
        }
        try {
            // Surrounding spaces and thousands commas are dropped first, so " 1,234.50 " becomes
            // 1234.50. "12a" still fails below, and the message carries the original text.
            return new BigDecimal(value.trim().replace(",", ""));
        } catch (NumberFormatException e) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回的%1$s不是数字：%2$s。",
                    "BigDecimalHelper_1", "ebg-aqap-banks-boimc-dc", new Object[0]), fieldName, value), e);
        }
    }
}
