/*
 * Converts a bank currency code to a standard code using a mapping loaded once from the classpath
 * file currency_banktoiso_for_detail.properties. One shared instance is created lazily under a
 * class-level lock and reused.
 */
package kd.ebg.aqap.banks.icbc.cmp.service.detail;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import kd.ebg.egf.common.log.EBGLogger;

public class CurrencyManager {
    private final static EBGLogger logger = EBGLogger.getInstance().getLogger(CurrencyManager.class);
    private static CurrencyManager currencyConvertor = null;
    private Map bank2Iso;

    private CurrencyManager() {
        bank2Iso = new HashMap(16);
        init("currency_banktoiso_for_detail.properties");
    }

    public synchronized static CurrencyManager instance() {
        if (null == currencyConvertor)
            currencyConvertor = new CurrencyManager();
        return currencyConvertor;
    }

    private void init(String currencyFileName) {
        Properties properties = new Properties();
        try (InputStream is = CurrencyManager.class.getClassLoader().getResourceAsStream(currencyFileName)) {
            // A missing resource gives a null stream, and Properties.load then throws. That case
            // and any read error are logged, and the map stays empty, so every later conversion
            // returns its input unchanged.
            properties.load(is);
        } catch (Exception e) {
            logger.error("Cannot load currency properties file:" + currencyFileName, e);
            return;
        }
        Iterator it = properties.keySet().iterator();
        while (it.hasNext()) {
            String isoKey = (String) it.next();
            String bankValue = properties.getProperty(isoKey);
            bank2Iso.put(isoKey, bankValue);
        }
    }

    public String convert2BankStandard(String bankCurrency) {
        // CNY is rewritten to RMB before the lookup, so the file is looked up with the key RMB. If
        // RMB has no entry, "RMB" is returned, not the "CNY" that was passed in.
        if ("CNY".equalsIgnoreCase(bankCurrency)) {
            bankCurrency = "RMB";
        }

        // A null input skips the CNY check, finds nothing, and is returned as null.
        String isoCurrency = (String) bank2Iso.get(bankCurrency);
        if (isoCurrency == null) {
            logger.info("未找到银行币种<" + bankCurrency + ">对应的数字格式币种,返回原银行币种");
            return bankCurrency;
        }
        return isoCurrency;
    }
}
