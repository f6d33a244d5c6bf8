// Test bank registrations of the framework's own tests (FW_TEST routes payments by match(),
// FW_ROUTER by its router); not a bank connector.
package kd.ebg.aqap.banks.fwtest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.ebg.aqap.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.aqap.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.egf.common.framework.bank.api.IBankService;

/**
 * Bank version FW_TEST lists Balance, both pay classes and QueryPay but no pretreatment, so its
 * payments go to whichever pay class's match() accepts them.
 */
public class FwTestMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

    /**
     * fw_mode may take "a" or "b" and defaults to "a".
     */
    public static final PropertyConfigItem MODE = PropertyConfigItem.builder().key("fw_mode")
            .sourceValues(Arrays.asList("a", "b")).defaultValues(Arrays.asList("a")).build();
    /**
     * Flagged with isAccNo(true), and its default is the single value "none".
     */
    public static final PropertyConfigItem ACC_CODE = PropertyConfigItem.builder().key("fw_acc_code")
            .defaultValues(Arrays.asList("none")).isAccNo(true).build();

    @Override
    public void metaDataInit() {
        setBankVersionID("FW_TEST");
        setBankName("FW");
        setBankVersionName("FW test");
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // A fresh mutable list is built on each call.
        return new ArrayList<>(Arrays.asList(FwServices.Balance.class, FwServices.Pay.class, FwServices.SalaryPay.class,
                FwServices.QueryPay.class));
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        return new BankPropertyConfig() {
            @Override
            public List<PropertyConfigItem> getAllPropertyConfigItems() {
                // The anonymous config declares exactly the two items above, in a new list each
                // time.
                return new ArrayList<>(Arrays.asList(MODE, ACC_CODE));
            }
        };
    }

    /**
     * FW_ROUTER replaces Balance with Pretreatment, so its router names the pay class instead of
     * match().
     */
    public static class Router extends FBEMetaDataTemplate implements BankMetaDataCollector {

        @Override
        public void metaDataInit() {
            // Only the version ID is set; the bank name and version name stay unset.
            setBankVersionID("FW_ROUTER");
        }

        @Override
        public List<Class<? extends IBankService>> getBizImplClasses() {
            return new ArrayList<>(Arrays.asList(FwServices.Pretreatment.class, FwServices.Pay.class,
                    FwServices.SalaryPay.class, FwServices.QueryPay.class));
        }

        @Override
        public BankPropertyConfig getPropertyConfig() {
            // This version declares no property config.
            return null;
        }
    }
}
