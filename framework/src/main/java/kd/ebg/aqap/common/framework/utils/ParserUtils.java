package kd.ebg.aqap.common.framework.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.model.bank.BankAcnt;

import org.jdom2.Element;

/**
 * Reading banks' answers: amounts in cents, elements that must be there, answer codes.
 */
public class ParserUtils {

    private static final String RES = "ebg-aqap-framework";

    public static final BigDecimal ZERO = BigDecimal.ZERO;

    private ParserUtils() {
    }

    /**
     * An amount in cents as yuan with two decimals; null for an empty text.
     */
    public static BigDecimal convertCentStr2Yuan(String cents) {
        if (cents == null || cents.trim().isEmpty()) {
            return null;
        }
        return new BigDecimal(cents.trim()).divide(new BigDecimal(100), 2, RoundingMode.UNNECESSARY);
    }

    /**
     * The text (trimmed) of a child that must be there; throws when it is missing.
     */
    public static String checkUnNullableElement(Element parent, String name) {
        Element child = parent == null ? null : parent.getChild(name);
        if (child == null) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回报文缺少节点%s。",
                    "ParserUtils_0", RES), name));
        }
        return child.getTextTrim();
    }

    /**
     * The text (trimmed) of a child that must carry a value; throws naming the field when it is
     * missing or empty.
     */
    public static String getUnNullElementTextValue(Element parent, String name, String fieldName) {
        String value = parent == null ? null : parent.getChildTextTrim(name);
        if (value == null || value.isEmpty()) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回的%1$s(%2$s)为空。",
                    "ParserUtils_1", RES), fieldName, name));
        }
        return value;
    }

    /**
     * Throws when the bank's answer code is not the success code, naming the business and the
     * account.
     */
    public static void checkRspCode(BankAcnt acnt, String bizName, BankResponse response, String successCode) {
        if (response == null || successCode == null || !successCode.equalsIgnoreCase(response.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("账号%1$s%2$s失败:%3$s %4$s。",
                    "ParserUtils_2", RES), acnt == null ? "" : acnt.getAccNo(), bizName,
                    response == null ? "" : response.getResponseCode(), response == null ? "" : response.getResponseMessage()));
        }
    }
}
