/*
 * Declares three settings for the BOC_NET bank version and gives static readers for them.
 * getAllPropertyConfigItems returns the base additional items followed by the three declared here,
 * in a fixed order. The static methods read current values, one as a single boolean and two per
 * account number.
 */
package kd.ebg.aqap.banks.boc.net;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

/**
 * Property configuration of the BOC_NET bank version: whether balances of several accounts are
 * asked in one message, and which accounts are aggregator or cash-pool accounts (kept per account).
 */
public class BankBusinessConfig extends BankPropertyConfig {

    /**
     * This setting must be filled and defaults to the false value, so each account is queried
     * alone unless it is switched on.
     */
    private static final PropertyConfigItem BOC_NET_isBatchBalanceQuery = PropertyConfigItem.builder()
            .key("BOC_NET_isBatchBalanceQuery")
            .mlName(new MultiLangEnumBridge("是否批量查询余额", "BankBusinessConfig_0", "ebg-aqap-banks-boc-net"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("是否批量查询余额:", "BankBusinessConfig_1", "ebg-aqap-banks-boc-net"),
                    new MultiLangEnumBridge("1)否 ：每个账号单独查询，默认方式;", "BankBusinessConfig_2", "ebg-aqap-banks-boc-net"),
                    new MultiLangEnumBridge("2)是 ：多个账号一次查询.", "BankBusinessConfig_3", "ebg-aqap-banks-boc-net")))
            .mlSourceNames(mlFalseTrueCN)
            .sourceValues(falseTrueEN)
            .defaultValues(defaultFalse)
            .mustInput(true)
            .build();

    /**
     * Kept per account number, optional and with no default; an account with no value reads as not
     * an aggregator account.
     */
    private static final PropertyConfigItem BOC_NET_aggregatorsAcnt = PropertyConfigItem.builder()
            .key("BOC_NET_aggregatorsAcnt")
            .mlName(new MultiLangEnumBridge("是否聚合账户", "BankBusinessConfig_4", "ebg-aqap-banks-boc-net"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("账号是否为聚合账户(true/false)", "BankBusinessConfig_5", "ebg-aqap-banks-boc-net")))
            .isAccNo(true)
            .defaultValues(null)
            .mustInput(false)
            .build();

    /**
     * Has the same per-account shape as the aggregator setting.
     */
    private static final PropertyConfigItem BOC_NET_cashPoolAcnt = PropertyConfigItem.builder()
            .key("BOC_NET_cashPoolAcnt")
            .mlName(new MultiLangEnumBridge("是否现金池账户", "BankBusinessConfig_6", "ebg-aqap-banks-boc-net"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("账号是否为现金池账户(true/false)", "BankBusinessConfig_7", "ebg-aqap-banks-boc-net")))
            .isAccNo(true)
            .defaultValues(null)
            .mustInput(false)
            .build();

    @Override
    public String getBankVersionID() {
        return "BOC_NET";
    }

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // The base items come first and the three below are appended, so callers see them in this
        // order.
        List<PropertyConfigItem> list = getBankAddtionalPropertyConfigItems(false, false, false);
        list.addAll(Lists.newArrayList(BOC_NET_isBatchBalanceQuery, BOC_NET_aggregatorsAcnt, BOC_NET_cashPoolAcnt));
        return list;
    }

    public static boolean isBatchBalanceQuery() {
        return BOC_NET_isBatchBalanceQuery.getCurrentValueAsBoolean();
    }

    public static boolean isAggregatorsAcnt(String accNo) {
        // Only a value equal to true, ignoring case, counts. An unset value is null, and
        // "true".equalsIgnoreCase(null) is false. For example, TRUE gives true and yes gives
        // false.
        return "true".equalsIgnoreCase(BOC_NET_aggregatorsAcnt.getCurrentValueWithObjectID(accNo));
    }

    public static boolean isCashPoolAcnt(String accNo) {
        // Read the same way as isAggregatorsAcnt, by account number.
        return "true".equalsIgnoreCase(BOC_NET_cashPoolAcnt.getCurrentValueWithObjectID(accNo));
    }
}
