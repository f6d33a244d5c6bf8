/*
 * Declares the property items of the HSBL_DC version: the shared additional items plus one channel
 * item. The channel's value, read through isApiChannel, decides whether the API balance, detail
 * and payment classes match a request.
 */
package kd.ebg.aqap.banks.hsbl.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

/**
 * Property items of the HSBL_DC version: the channel (the bank's API, or the front machine of the
 * bank login) that balance, detail and single payments go through.
 */
public class BankBusinessConfig extends BankPropertyConfig {

    /**
     * The channel accepts api or front and defaults to api.
     */
    private static final PropertyConfigItem CHANNEL = PropertyConfigItem.builder().key("hsbl_dc_channel")
            .mlName(new MultiLangEnumBridge("交易通道(api/front)", "BankBusinessConfig_0", "ebg-aqap-banks-hsbl-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("api：恒生API接口；front：前置机", "BankBusinessConfig_1", "ebg-aqap-banks-hsbl-dc")))
            .sourceValues(Lists.newArrayList("api", "front")).defaultValues(Lists.newArrayList("api")).build();

    @Override
    public String getBankVersionID() {
        return "HSBL_DC";
    }

    @Override
    public boolean isForeignBank() {
        return true;
    }

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        List<PropertyConfigItem> list = getBankAddtionalPropertyConfigItems(false, false, false);
        list.add(CHANNEL);
        return list;
    }

    /**
     * Any value other than front, compared without case, counts as API, so an unset or misspelled
     * value also selects the API classes. BalanceImpl, DetailImpl and both API PaymentImpl classes
     * match only while this returns true.
     */
    public static boolean isApiChannel() {
        return !"front".equalsIgnoreCase(CHANNEL.getCurrentValue());
    }
}
