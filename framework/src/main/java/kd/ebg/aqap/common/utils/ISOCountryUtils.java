package kd.ebg.aqap.common.utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;

import kd.ebg.egf.common.framework.bank.info.CountryISOCode;

/**
 * Looks up ISO 3166 country codes by code or by name. The table is the JDK's list of ISO
 * countries with their English and Chinese (Simplified) names.
 */
public class ISOCountryUtils {

    private static final ISOCountryUtils INSTANCE = new ISOCountryUtils();

    private static final String REGION_SUFFIX = "特别行政区";

    private final Map<String, CountryISOCode> byCode = new HashMap<>();
    private final Map<String, CountryISOCode> byName = new HashMap<>();

    private ISOCountryUtils() {
        Locale chinese = Locale.SIMPLIFIED_CHINESE;
        for (String alpha2 : Locale.getISOCountries()) {
            Locale country = new Locale("", alpha2);
            String alpha3;
            try {
                alpha3 = country.getISO3Country();
            } catch (MissingResourceException e) {
                alpha3 = "";
            }
            CountryISOCode code = new CountryISOCode(alpha2, alpha3);
            byCode.put(alpha2, code);
            if (!alpha3.isEmpty()) {
                byCode.put(alpha3, code);
            }
            putName(country.getDisplayCountry(Locale.ENGLISH), code);
            String cnName = country.getDisplayCountry(chinese);
            putName(cnName, code);
            if (cnName.endsWith(REGION_SUFFIX)) {
                putName(cnName.substring(0, cnName.length() - REGION_SUFFIX.length()), code);
            }
        }
    }

    private void putName(String name, CountryISOCode code) {
        if (name != null && !name.isEmpty()) {
            byName.putIfAbsent(name.toUpperCase(Locale.ROOT), code);
        }
    }

    public static ISOCountryUtils getInstance() {
        return INSTANCE;
    }

    /** The country of an alpha-2 or alpha-3 code (any case), or null. */
    public CountryISOCode getCountryInfo(String code) {
        return code == null ? null : byCode.get(code.trim().toUpperCase(Locale.ROOT));
    }

    /** The country of an English or Chinese name (e.g. "China", "中国", "中国香港"), or null. */
    public CountryISOCode getCountryInfoByName(String name) {
        return name == null ? null : byName.get(name.trim().toUpperCase(Locale.ROOT));
    }
}
