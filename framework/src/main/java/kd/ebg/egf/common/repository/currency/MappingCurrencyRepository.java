package kd.ebg.egf.common.repository.currency;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Maps the currency codes business systems send to ISO 4217 codes (RMB to CNY ...); an ISO code
 * maps to itself.
 */
public class MappingCurrencyRepository {

    private static final MappingCurrencyRepository INSTANCE = new MappingCurrencyRepository();

    private final Map<String, String> mapping = new HashMap<>(16);

    private MappingCurrencyRepository() {
        mapping.put("RMB", "CNY");
        mapping.put("CNH", "CNY");
        mapping.put("人民币", "CNY");
        mapping.put("HKG", "HKD");
        mapping.put("US$", "USD");
        mapping.put("EU", "EUR");
    }

    public static MappingCurrencyRepository getInstance() {
        return INSTANCE;
    }

    /**
     * The ISO code of a business system's currency code; null stays null.
     */
    public String getISOMappingCurrency(String currency) {
        if (currency == null) {
            return null;
        }
        String code = currency.trim().toUpperCase(Locale.ROOT);
        return mapping.getOrDefault(code, code);
    }
}
