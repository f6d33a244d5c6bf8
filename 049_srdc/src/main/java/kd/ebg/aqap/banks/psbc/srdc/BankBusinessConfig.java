/*
 * Declares the bank-specific settings for the PSBC_SRDC bank version and exposes their current
 * values to payment code. Four setting items are static fields built once when the class loads.
 * getAllPropertyConfigItems lists them, appends the base class's additional items and attaches
 * translated labels for the two account types. The static query methods read the current value of
 * one of these shared items and return either the raw code or a boolean, so every caller sees the
 * same configuration state.
 */
package kd.ebg.aqap.banks.psbc.srdc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.egf.common.constant.ConfigInputType;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public class BankBusinessConfig extends BankPropertyConfig {
    @Override
    public String getBankVersionID() {
        return "PSBC_SRDC";
    }

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // The display name of the postscript/purpose item is set again on every call, so this
        // rewrites the shared static item each time the list is requested.
        POSTSCRIPT_OR_PURPOSE.setMlName(new MultiLangEnumBridge("付款时附言/用途赋值规则选择", "", "ebg-aqap-banks-psbc-srdc"));
        // A fresh mutable list is built on each call, so appending the base-class items below
        // never alters the static fields; its order is the order of the four bank-specific items.
        List<PropertyConfigItem> propertyConfigItems = Lists.newArrayList(psbc_srdc_isAddKDFlagToPay,psbc_srdc_payment_model,psbc_srdc_detail_choose,POSTSCRIPT_OR_PURPOSE);
        propertyConfigItems.addAll(this.getBankAddtionalPropertyConfigItems());
        //配置账户类型翻译的多语言
        specialAccNoTypeMl(propertyConfigItems, Lists.newArrayList(
                new MultiLangEnumBridge("普通类",
                        "BankBusinessConfig_0", "ebg-aqap-banks-psbc-srdc"),
                new MultiLangEnumBridge("定期户",
                        "BankBusinessConfig_1", "ebg-aqap-banks-psbc-srdc")), Lists.newArrayList( "normal","fixed"));

        // The returned list holds the four items above, then whatever
        // getBankAddtionalPropertyConfigItems supplied, in that order.
        return propertyConfigItems;
    }

    /**
     * Chooses between ordinary transfer and transfer needing a second approval in online banking;
     * stored values are payment_normal (the default) and payment_authorized, and only the latter
     * makes isPaymetByAuthorized true.
     */
    private static final PropertyConfigItem psbc_srdc_payment_model = PropertyConfigItem.builder().key("psbc_srdc_payment_model").
            mlName(new MultiLangEnumBridge("付款方式", "BankBusinessConfig_2", "ebg-aqap-banks-psbc-srdc")).
            mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("付款方式分为两类：", "BankBusinessConfig_15", "ebg-aqap-banks-psbc-srdc"),
                    new MultiLangEnumBridge("1)普通转账：普通对公对私支付[转账支付C001]，默认方式；", "BankBusinessConfig_16", "ebg-aqap-banks-psbc-srdc"),
                    new MultiLangEnumBridge("2)网银授权：支付交易时，需要在网银端进行二次审核。", "BankBusinessConfig_17", "ebg-aqap-banks-psbc-srdc"))).
            mlSourceNames(Lists.newArrayList(
                    new MultiLangEnumBridge("普通转账", "BankBusinessConfig_6", "ebg-aqap-banks-psbc-srdc"),
                    new MultiLangEnumBridge("网银授权", "BankBusinessConfig_7", "ebg-aqap-banks-psbc-srdc"))).
            sourceValues(Lists.newArrayList("payment_normal", "payment_authorized")).
            defaultValues(Lists.newArrayList("payment_normal")).
            mustInput(Boolean.TRUE).
            build();

    /**
     * Controls whether a KD mark is added to the payment summary; stored values are addKDFlag and
     * normal, default normal, and only addKDFlag makes isAddKDFlagToPay true.
     */
    private static final PropertyConfigItem psbc_srdc_isAddKDFlagToPay = PropertyConfigItem.builder().key("psbc_srdc_isAddKDFlagToPay").
            mlName(new MultiLangEnumBridge("支付是否需要进行KD标记", "BankBusinessConfig_8", "ebg-aqap-banks-psbc-srdc")).
            mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("支付是否需要进行KD标记(摘要中加入KD标记,区分付款是否由银企发起，影响:电子回单摘要会附带KD标记，付款摘要长度增加):",
                            "BankBusinessConfig_18", "ebg-aqap-banks-psbc-srdc"),
                    new MultiLangEnumBridge("1)是 ：摘要加入KD标记", "BankBusinessConfig_19", "ebg-aqap-banks-psbc-srdc"),
                    new MultiLangEnumBridge("2)否 ：摘要不加入KD标记，默认方式", "BankBusinessConfig_20", "ebg-aqap-banks-psbc-srdc"))).
            mlSourceNames(Lists.newArrayList(
                    new MultiLangEnumBridge("是", "BankBusinessConfig_12", "ebg-aqap-banks-psbc-srdc"),
                    new MultiLangEnumBridge("否", "BankBusinessConfig_13", "ebg-aqap-banks-psbc-srdc"))).
            sourceValues(Lists.newArrayList("addKDFlag", "normal")).
            defaultValues(Lists.newArrayList("normal")).
            mustInput(Boolean.TRUE).
            build();

    /**
     * Registered under the key detail_note_select rather than the field name, with the CLICK_TEXT
     * input type and, unlike the other items, no source, default or mandatory values.
     */
    private static final PropertyConfigItem psbc_srdc_detail_choose = PropertyConfigItem.builder().key("detail_note_select").
            mlName(new MultiLangEnumBridge("交易明细摘要取值", "BankBusinessConfig_14", "ebg-aqap-banks-psbc-srdc")).
            mlDesc(Lists.newArrayList(new MultiLangEnumBridge("交易明细摘要取值", "BankBusinessConfig_14", "ebg-aqap-banks-psbc-srdc"))).
            inputType(ConfigInputType.CLICK_TEXT.getInputType()).
            build();

    //付款时附言/用途赋值规则配置
    private static final PropertyConfigItem POSTSCRIPT_OR_PURPOSE = buildPOP(Lists.newArrayList(
            new MultiLangEnumBridge("付款时附言/用途赋值规则：","",
                    "ebg-aqap-banks-psbc-srdc"),
            new MultiLangEnumBridge("1.赋值给附言及用途；","",
                    "ebg-aqap-banks-psbc-srdc"),
            new MultiLangEnumBridge("2.只赋值给附言（Remark），默认选项；","",
                    "ebg-aqap-banks-psbc-srdc"),
            new MultiLangEnumBridge("3.只赋值给用途（Usage）；","",
                    "ebg-aqap-banks-psbc-srdc"),
            new MultiLangEnumBridge("付款请求银行时，单据上的转账附言字段值，赋值给银行付款单据报文内的附言/用途字段的赋值规则；此配置影响付款接口有：付款指令接口C001。","",
                    "ebg-aqap-banks-psbc-srdc")

    ),
            Lists.newArrayList(new MultiLangEnumBridge("赋值给附言及用途","",
                            "ebg-aqap-banks-psbc-srdc"),
                            new MultiLangEnumBridge("只赋值给附言（Remark）","",
                                    "ebg-aqap-banks-psbc-srdc"),
                            new MultiLangEnumBridge("只赋值给用途（Usage）","",
                                    "ebg-aqap-banks-psbc-srdc"))
            ,Lists.newArrayList("1", "2","3"),
            Lists.newArrayList("2")
    )
            ;

    /**
     * Returns the raw rule code: 1 fills both remark and usage, 2 fills only remark (the default),
     * 3 fills only usage; callers compare against these strings.
     */
    public static String popResult(){
        return POSTSCRIPT_OR_PURPOSE.getCurrentValue();
    }

    public static boolean isAddKDFlagToPay(){
        // Case-insensitive match; any other value, including null, gives false, so an unset item
        // behaves like the default normal.
        return "addKDFlag".equalsIgnoreCase(psbc_srdc_isAddKDFlagToPay.getCurrentValue());
    }

    public static boolean isPaymetByAuthorized(){
        // As above, anything other than payment_authorized, null included, is treated as ordinary
        // transfer.
        return "payment_authorized".equalsIgnoreCase(psbc_srdc_payment_model.getCurrentValue());
    }
}
