package kd.ebg.aqap.common.framework.utils;

import java.util.Currency;
import java.util.Locale;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.repository.currency.BankCurrencyRepository;

/**
 * ISO 4217 currency codes.
 */
public class CurrencyUtils {

    private CurrencyUtils() {
    }

    /**
     * Throws when the code is no ISO 4217 currency.
     */
    public static void checkIsoCurrency(String code) {
        if (code == null || code.trim().isEmpty()) {
            throw EBExceiptionUtil.serviceException("empty currency");
        }
        try {
            Currency.getInstance(code.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            throw EBExceiptionUtil.serviceException(String.format("%s is no ISO currency", code), e);
        }
    }

    /**
     * The currency's name in Chinese (the code itself when it is unknown).
     */
    public static String getCurrencyName(String code) {
        if (code == null) {
            return null;
        }
        try {
            return Currency.getInstance(code.trim().toUpperCase(Locale.ROOT)).getDisplayName(Locale.CHINA);
        } catch (IllegalArgumentException e) {
            return code;
        }
    }

    /**
     * The current bank's code of an ISO currency (BankCurrencyRepository).
     */
    public static String convert2Bank(String isoCode) {
        return BankCurrencyRepository.toBank(bankVersionId(), isoCode == null ? null : isoCode.trim().toUpperCase(Locale.ROOT));
    }

    /**
     * The ISO code of the current bank's currency code.
     */
    public static String convert2Iso(String bankCode) {
        return BankCurrencyRepository.toIso(bankVersionId(), bankCode == null ? null : bankCode.trim());
    }

    private static String bankVersionId() {
        EBContext context = EBContext.getContext();
        return context == null ? null : context.getBankVersionID();
    }
}
