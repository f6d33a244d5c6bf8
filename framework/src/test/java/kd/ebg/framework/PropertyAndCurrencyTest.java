/*
 * Saves bank logins, property values and a bank currency row into the platform store through
 * EBTestSupport, then checks the lookups that read them. Each lookup runs inside withLogin, which
 * sets an EBContext for customer FW3, bank version FW_TEST and one login, and destroys it
 * afterwards, so the same property or parameter name can be checked per login. The rows are saved
 * before the context is set.
 */
package kd.ebg.framework;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.banks.fwtest.FwTestMetaDataImpl;
import kd.ebg.aqap.common.framework.utils.CurrencyUtils;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.repository.currency.MappingCurrencyRepository;
import kd.ebg.testsupport.EBTestSupport;

import org.junit.jupiter.api.Test;

/**
 * Property values with and without a setting of the bank login (and per account), bank
 * parameters from the login and from the registration, and the currency mappings.
 */
class PropertyAndCurrencyTest {

    private static void withLogin(String bankLoginId, Runnable check) {
        EBContext.setContext(EBContext.builder().customID("FW3").bankVersionID("FW_TEST").bankLoginID(bankLoginId).build());
        try {
            check.run();
        } finally {
            // In finally, so the context is destroyed even when an assertion in the check throws.
            EBContext.destroy();
        }
    }

    @Test
    void propertyValues() {
        // FWQ1 gets charset GBK; FWQ2 uses the five-argument overload, which saves UTF-8.
        EBTestSupport.saveBankLogin("FWQ1", "FW3", "FW_TEST", 4431, "HTTPS", "GBK");
        EBTestSupport.saveBankLogin("FWQ2", "FW3", "FW_TEST", 4432, "HTTP");
        // A null accNo makes this fw_mode value the login's own, not an account's.
        EBTestSupport.saveBankProperty("FWQ1", "fw_mode", "b", null);
        // Only account 6230001 of FWQ1 gets A7 for fw_acc_code.
        EBTestSupport.saveBankProperty("FWQ1", "fw_acc_code", "A7", "6230001");
        withLogin("FWQ1", () -> {
            assertEquals("b", FwTestMetaDataImpl.MODE.getCurrentValue());
            assertEquals("A7", FwTestMetaDataImpl.ACC_CODE.getCurrentValueWithObjectID("6230001"));
            // Account 6230002 has no row of its own, so the expected value is none.
            assertEquals("none", FwTestMetaDataImpl.ACC_CODE.getCurrentValueWithObjectID("6230002"));
            assertEquals("GBK", RequestContextUtils.getCharset());
            // The login's port 4431, saved as the string "4431", is read back as the bank
            // parameter exchangePort.
            assertEquals("4431", RequestContextUtils.getBankParameterValue("exchangePort"));
            assertEquals("b", RequestContextUtils.getBankParameterValue("fw_mode"));
        });
        withLogin("FWQ2", () -> {
            // FWQ2 has no fw_mode row, so a is expected both here and as a bank parameter.
            assertEquals("a", FwTestMetaDataImpl.MODE.getCurrentValue());
            assertEquals("UTF-8", RequestContextUtils.getCharset());
            assertEquals("a", RequestContextUtils.getBankParameterValue("fw_mode"));
        });
    }

    @Test
    void currencies() {
        // Lowercase rmb maps to CNY, while USD comes back as it is.
        assertEquals("CNY", MappingCurrencyRepository.getInstance().getISOMappingCurrency("rmb"));
        assertEquals("USD", MappingCurrencyRepository.getInstance().getISOMappingCurrency("USD"));
        CurrencyUtils.checkIsoCurrency("HKD");
        // Unlike HKD above, RMB is expected to be refused by the check.
        assertThrows(EBServiceException.class, () -> CurrencyUtils.checkIsoCurrency("RMB"));
        // Maps CNY to the bank code 10 for bank version FW_TEST, the version that withLogin puts
        // in the context.
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject("ebg_bank_currency");
        row.set("bankversionid", "FW_TEST");
        row.set("currency", "CNY");
        row.set("bankcurrency", "10");
        SaveServiceHelper.save(new DynamicObject[]{row});
        withLogin("FWQ2", () -> {
            assertEquals("10", CurrencyUtils.convert2Bank("CNY"));
            assertEquals("CNY", CurrencyUtils.convert2Iso("10"));
            // USD has no row for FW_TEST and is expected back unchanged.
            assertEquals("USD", CurrencyUtils.convert2Bank("USD"));
        });
    }
}
