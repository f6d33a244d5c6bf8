/*
 * Declares three mandatory bank settings and lets the framework and the bank's service code use
 * them. The first setting picks which detail text field to prefer, the second picks the detail
 * query code, and the third says whether payments carry a KD mark. getAllPropertyConfigItems gives
 * the framework the inherited additional items plus these three, so they can be shown and edited.
 * Each item has a fixed list of allowed values, paired by position with display names, and one
 * default. The static accessors return each item's current value when they are called.
 */
package kd.ebg.aqap.banks.qlb.dc.service;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfigType;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public class BankBusinessConfig extends BankPropertyConfig {

    /**
     * 添加本行的业务属性
     */
    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // The three items go after the inherited additional items. They are added in the order
        // prefer-field, KD mark, detail code, which is not the order in which the fields are
        // declared.
        List<PropertyConfigItem> bankProperty = getBankAddtionalPropertyConfigItems();
        bankProperty.addAll(
                Lists.newArrayList(QLB_DC_P_S_CHOOSE,
                        QLB_DC_IS_ADDKDFLAG,
                        QLB_DC_DETAIL
                )
        );
        return bankProperty;
    }

    @Override
    public String getConfigDesc() {
        return "";
    }

    @Override
    public String getConfigName() {
        // The display name of this settings group is loaded from the localized resources by its
        // key.
        return ResManager.loadKDString("齐鲁银行业务配置", "BankBusinessConfig_18", "ebg-aqap-banks-qlb-dc", new Object[0]);
    }

    /**
     * The allowed values are the detail field names "REMARKS" and "TRAN_DESC", and the default is
     * "TRAN_DESC". This item belongs to the balance/detail parameter group.
     */
    private static final PropertyConfigItem QLB_DC_P_S_CHOOSE = PropertyConfigItem.builder().key("QLB_DC_P_S_CHOOSE")
            .mlName(new MultiLangEnumBridge("明细字段中优先获取摘要还是交易描述", "BankBusinessConfig_0", "ebg-aqap-banks-qlb-dc"))
            .mlDesc(Lists.newArrayList(
                            new MultiLangEnumBridge("明细字段中优先获取摘要还是交易描述：。", "BankBusinessConfig_19", "ebg-aqap-banks-qlb-dc")
                            , new MultiLangEnumBridge("1)附言：优先获取附言字段(REMARKS)", "BankBusinessConfig_20", "ebg-aqap-banks-qlb-dc")
                            , new MultiLangEnumBridge("2)交易描述：优先获取交易描述字段(TRAN_DESC)，默认方式", "BankBusinessConfig_21", "ebg-aqap-banks-qlb-dc")
                    )
            )
            .sourceNames(Lists.newArrayList(ResManager.loadKDString("附言", "BankBusinessConfig_4", "ebg-aqap-banks-qlb-dc"), ResManager.loadKDString("交易描述", "BankBusinessConfig_5", "ebg-aqap-banks-qlb-dc")))
            .sourceValues(Lists.newArrayList("REMARKS", "TRAN_DESC"))
            .defaultValues(Lists.newArrayList("TRAN_DESC"))
            .type(BankPropertyConfigType.BAL_DETAIL_PARAM.getName())
            .mustInput(true).build();


    //交易明细接口选择
    private static final PropertyConfigItem QLB_DC_DETAIL = PropertyConfigItem.builder().key("QLB_DC_DETAIL")
            .mlName(new MultiLangEnumBridge("交易明细接口选择", "BankBusinessConfig_6", "ebg-aqap-banks-qlb-dc"))
            .mlDesc(Lists.newArrayList(
                            new MultiLangEnumBridge("交易明细接口选择：", "BankBusinessConfig_22", "ebg-aqap-banks-qlb-dc")
                            , new MultiLangEnumBridge("1)交易明细查询：交易明细查询(CBE002)，默认方式", "BankBusinessConfig_23", "ebg-aqap-banks-qlb-dc")
                            , new MultiLangEnumBridge("2)新交易明细查询：新交易明细查询(CBE008),比上面接口增加了对方账户开户行信息的返回", "BankBusinessConfig_24", "ebg-aqap-banks-qlb-dc")
                    )
            )
            .sourceNames(Lists.newArrayList(ResManager.loadKDString("交易明细查询", "BankBusinessConfig_10", "ebg-aqap-banks-qlb-dc")
                    , ResManager.loadKDString("新交易明细查询", "BankBusinessConfig_11", "ebg-aqap-banks-qlb-dc")))
            .sourceValues(Lists.newArrayList(QLB_Constants.DETAIL_TRANCODE, QLB_Constants.DETAIL_TRANCODE_NEW))
            .defaultValues(Lists.newArrayList(QLB_Constants.DETAIL_TRANCODE))
            .type(BankPropertyConfigType.BAL_DETAIL_PARAM.getName())
            .mustInput(true).build();

    //支付是否上送“KD”标记
    private static final PropertyConfigItem QLB_DC_IS_ADDKDFLAG = PropertyConfigItem.builder().key("QLB_DC_IS_ADDKDFLAG")
            .mlName(new MultiLangEnumBridge("支付是否需要KD标记", "BankBusinessConfig_12", "ebg-aqap-banks-qlb-dc"))
            .mlDesc(Lists.newArrayList(
                            new MultiLangEnumBridge("支付是否需要进行KD标记，区分付款是否由银企发起:", "BankBusinessConfig_25", "ebg-aqap-banks-qlb-dc")
                            , new MultiLangEnumBridge("1)是 ：支付时上送银行KD标记，业务系统将通过KD标记将付款单据与交易明细关联", "BankBusinessConfig_26", "ebg-aqap-banks-qlb-dc")
                            , new MultiLangEnumBridge("2)否 ：在支付时不加入KD标记，默认方式", "BankBusinessConfig_27", "ebg-aqap-banks-qlb-dc")
                    )
            )
            .sourceNames(Lists.newArrayList(ResManager.loadKDString("是", "BankBusinessConfig_16", "ebg-aqap-banks-qlb-dc")
                    , ResManager.loadKDString("否", "BankBusinessConfig_17", "ebg-aqap-banks-qlb-dc")))
            .sourceValues(Lists.newArrayList("true", "false"))
            .defaultValues(Lists.newArrayList("false"))
            .type(BankPropertyConfigType.COMMON_PARAM.getName())
            .mustInput(true).build();

    /**
     * Returns the stored preference, which is "REMARKS" or "TRAN_DESC", with "TRAN_DESC" unless it
     * has been changed.
     */
    public static String choosePS() {
        return BankBusinessConfig.QLB_DC_P_S_CHOOSE.getCurrentValue();
    }

    /**
     * Returns the detail transaction code: QLB_Constants.DETAIL_TRANCODE ("CBE002") by default, or
     * DETAIL_TRANCODE_NEW ("CBE008"). The item's description says CBE008 also returns the
     * counterparty account's opening bank.
     */
    public static String getDetailCode() {
        return BankBusinessConfig.QLB_DC_DETAIL.getCurrentValue();
    }

    /**
     * Boolean.parseBoolean is true only for "true", ignoring case. So the default "false", a null
     * value or any other stored text all mean no KD mark. Unlike the other two items, this one is
     * a common parameter.
     */
    public static boolean isAddKDFlag() {
        return Boolean.parseBoolean(BankBusinessConfig.QLB_DC_IS_ADDKDFLAG.getCurrentValue());
    }
}
