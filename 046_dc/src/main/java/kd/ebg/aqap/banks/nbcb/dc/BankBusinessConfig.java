/*
 * Defines the settings specific to the NBCB_DC version and exposes three of them to other code
 * through static getters. Each setting is a static PropertyConfigItem built once when the class
 * loads, with a key, a multilingual label and description, its allowed values and a default.
 * getAllPropertyConfigItems adds these items, in a fixed order, to the list it gets from the
 * parent class, then adds an account-type choice. The getters read the current value of the same
 * static items through the items' own accessors.
 */
package kd.ebg.aqap.banks.nbcb.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfigType;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.egf.common.constant.ConfigInputType;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public class BankBusinessConfig extends BankPropertyConfig {


    /**
     * The returned ID matches the version ID that NbcbDcMetaDataImpl.metaDataInit sets, and that
     * class is the one whose getPropertyConfig creates this config.
     */
    @Override
    public String getBankVersionID() {
        return "NBCB_DC";
    }

    /**
     * Choice for the payment-memo flag, with the stored value "addKDFlag" for yes and "normal" for
     * no, listed in the same order as the two display names. "normal" is the default and a value
     * is required. isAddKDFlagToPay compares the current value against the literal "addKDFlag", so
     * a renamed source value would no longer turn the flag on.
     */
    private static final PropertyConfigItem nbcb_dc_isAddKDFlagToPay = PropertyConfigItem
            .builder()
            .key("nbcb_dc_isAddKDFlagToPay")
            .mlName(new MultiLangEnumBridge("支付是否需要进行KD标记。", "BankBusinessConfig_0","ebg-aqap-banks-nbcb-dc"))
            .mlDesc(Lists.
                    newArrayList(new MultiLangEnumBridge("支付是否需要进行KD标记(摘要中加入KD标记,区分付款是否由银企发起):","BankBusinessConfig_1","ebg-aqap-banks-nbcb-dc"),
                            new MultiLangEnumBridge("1)是 ：支付时在付款摘要属性中加入KD标记，摘要中将显示KD标记字符串；业务系统将通过KD标记将付款单据与交易明细关联","BankBusinessConfig_2","ebg-aqap-banks-nbcb-dc"),
                            new MultiLangEnumBridge("2)否 ：在支付时不加入KD标记，默认方式","BankBusinessConfig_3","ebg-aqap-banks-nbcb-dc")))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("是", "BankBusinessConfig_4","ebg-aqap-banks-nbcb-dc"),
                    new MultiLangEnumBridge("否", "BankBusinessConfig_5","ebg-aqap-banks-nbcb-dc")))
            .sourceValues(Lists.newArrayList("addKDFlag", "normal"))
            .defaultValues(Lists.newArrayList("normal"))
            .mustInput(true)
            .build();

    /**
     * Login-free switch whose display names, values and default come from the shared lists
     * inherited from BankPropertyConfig, with the default taken from defaultFalse. isLoginFree
     * reads it as a boolean.
     */
    private static final PropertyConfigItem nbcb_dc_isLoginFree = PropertyConfigItem
            .builder()
            .key("nbcb_dc_isLoginFree")
            .mlName(new MultiLangEnumBridge("是否采用免登录模式","BankBusinessConfig_10","ebg-aqap-banks-nbcb-dc"))
            .mlDesc(Lists.
                    newArrayList(new MultiLangEnumBridge("是否采用免登陆模式:", "BankBusinessConfig_11","ebg-aqap-banks-nbcb-dc"),
                            new MultiLangEnumBridge("1)是 ：免登录模式，发生业务前不需要请求登录接口，直接进行业务请求；", "BankBusinessConfig_12","ebg-aqap-banks-nbcb-dc"),
                            new MultiLangEnumBridge("2)否 ：标准模式，发生业务前需要请求银行登录接口获取授权校验；默认选项；", "BankBusinessConfig_13","ebg-aqap-banks-nbcb-dc")))
            .mlSourceNames(mlTrueFalseCN)
            .sourceValues(trueFalseEN)
            .defaultValues(defaultFalse)
            .mustInput(true)
            .build();

    /**
     * Uses the same shared true/false lists as the login-free switch, but takes its default from
     * defaultTrue. isSig reads it as a boolean.
     */
    private static final PropertyConfigItem nbcb_dc_isSig = PropertyConfigItem
            .builder()
            .key("nbcb_dc_isSig")
            .mlName(new MultiLangEnumBridge("付款是否需要签名","BankBusinessConfig_14","ebg-aqap-banks-nbcb-dc"))
            .mlDesc(Lists.
                    newArrayList(new MultiLangEnumBridge("付款是否需要签名:", "BankBusinessConfig_15","ebg-aqap-banks-nbcb-dc"),
                            new MultiLangEnumBridge("1)是 ：将对付款请求报文进行签名，默认选项；","BankBusinessConfig_16","ebg-aqap-banks-nbcb-dc"),
                            new MultiLangEnumBridge("2)否 ：免签名，直接发送业务请求；","BankBusinessConfig_17","ebg-aqap-banks-nbcb-dc")))
            .mlSourceNames(mlTrueFalseCN)
            .sourceValues(trueFalseEN)
            .defaultValues(defaultTrue)
            .mustInput(true)
            .build();

    /**
     * Case-insensitive match: "addKDFlag" or "ADDKDFLAG" gives true and "normal" gives false. A
     * null current value also gives false, because String.equalsIgnoreCase returns false for null
     * instead of throwing.
     */
    public static boolean isAddKDFlagToPay() {
        return "addKDFlag".equalsIgnoreCase(nbcb_dc_isAddKDFlagToPay.getCurrentValue());
    }


    /**
     * getCurrentValueAsBoolean does the string-to-boolean conversion, so the accepted spellings
     * depend on it and on the trueFalseEN values, not on this method.
     */
    public static boolean isLoginFree() {
        return nbcb_dc_isLoginFree.getCurrentValueAsBoolean();
    }

    public static boolean isSig() {
        return nbcb_dc_isSig.getCurrentValueAsBoolean();
    }

    /**
     * Salary-payment item keyed "SALARY_SELECT", without the nbcb_dc_ prefix the first three items
     * use, so a lookup by key must use exactly that string. It offers a single interface value,
     * which is also its default, and carries the PAY_FOR_SALARY_PARAM type.
     */
    private static final PropertyConfigItem NBCB_DC_SALARY_SELECT = PropertyConfigItem
            .builder()
            .key("SALARY_SELECT")
            .mlName(new MultiLangEnumBridge("关联接口" , "BankBusinessConfig_86" ,"ebg-aqap-banks-nbcb-dc"))
            .mlDesc(Lists.
                    newArrayList(new MultiLangEnumBridge("已对接的代发业务接口:", "BankBusinessConfig_87","ebg-aqap-banks-nbcb-dc"),
                            new MultiLangEnumBridge("1)代发工资(srv011_wageAgencyDeal)","BankBusinessConfig_89","ebg-aqap-banks-nbcb-dc"))
                    )
            .mlSourceNames(Lists.
                    newArrayList(new MultiLangEnumBridge("代发工资(srv011_wageAgencyDeal)", "BankBusinessConfig_90", "ebg-aqap-banks-nbcb-dc")))
            .sourceValues(Lists.newArrayList("srv011_wageAgencyDeal"))
            .defaultValues(Lists.newArrayList("srv011_wageAgencyDeal"))
            .mustInput(true)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .build();

    /**
     * Same-bank salary flag, built like the cross-bank one that follows: marked readonly,
     * defaulting through defaultTrue, and with no mustInput setting, unlike the salary interface
     * item.
     */
    private static final PropertyConfigItem MY_SALARY_SAME_BANK = PropertyConfigItem
            .builder()
            .key("SALARY_SAME_BANK")
            .mlName(new MultiLangEnumBridge("是否支持同行代发工资" , "BankBusinessConfig_51" ,"ebg-aqap-banks-nbcb-dc"))
            .mlDesc(Lists.
                    newArrayList(new MultiLangEnumBridge("是否支持同行代发工资:", "BankBusinessConfig_52","ebg-aqap-banks-nbcb-dc"),
                            new MultiLangEnumBridge("1)是;","BankBusinessConfig_94","ebg-aqap-banks-nbcb-dc"),
                            new MultiLangEnumBridge("2)否;","BankBusinessConfig_95","ebg-aqap-banks-nbcb-dc"))
            )
            .mlSourceNames(mlTrueFalseCN)
            .sourceValues(trueFalseEN)
            .defaultValues(defaultTrue)
            .readonly(true)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .build();

    private static final PropertyConfigItem MY_SALARY_OTHER_BANK = PropertyConfigItem
            .builder()
            .key("SALARY_OTHER_BANK")
            .mlName(new MultiLangEnumBridge("是否支持跨行代发工资", "BankBusinessConfig_55", "ebg-aqap-banks-nbcb-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("是否支持跨行代发工资:", "BankBusinessConfig_56" ,"ebg-aqap-banks-nbcb-dc"),
                    new MultiLangEnumBridge("1)是;", "BankBusinessConfig_94" ,"ebg-aqap-banks-nbcb-dc"),
                    new MultiLangEnumBridge("2)否;", "BankBusinessConfig_95" ,"ebg-aqap-banks-nbcb-dc")))
            .mlSourceNames(mlTrueFalseCN)
            .sourceValues(trueFalseEN)
            .defaultValues(defaultTrue)
            .readonly(true)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .build();

    /**
     * Built with plain sourceNames instead of mlSourceNames. The option, its display name and the
     * default are all the string "100", and the item is read-only.
     */
    private static final PropertyConfigItem MY_SALARY_BATCH_SIZE = PropertyConfigItem
            .builder()
            .key("SALARY_BATCH_SIZE")
            .mlName(new MultiLangEnumBridge("每批笔数", "BankBusinessConfig_57" ,"ebg-aqap-banks-nbcb-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("代发接口每个批次支持的笔数；", "BankBusinessConfig_58" ,"ebg-aqap-banks-nbcb-dc")))
            .sourceNames(Lists.newArrayList("100"))
            .sourceValues(Lists.newArrayList("100"))
            .defaultValues(Lists.newArrayList("100"))
            .readonly(true)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .build();

    /**
     * Detail-summary item keyed "detail_note_select" with the CLICK_TEXT input type. Unlike the
     * other items here, it sets no source values, no default and no mustInput.
     */
    private static final PropertyConfigItem NBCB_DC_SUMMARY_FORMART = PropertyConfigItem
            .builder()
            .key("detail_note_select")
            .mlName(new MultiLangEnumBridge("交易明细摘要取值" , "BankBusinessConfig_18" ,"ebg-aqap-banks-nbcb-dc"))
            .mlDesc(Lists.
                    newArrayList(new MultiLangEnumBridge("交易明细摘要取值", "BankBusinessConfig_18" ,"ebg-aqap-banks-nbcb-dc"))
            )
            .inputType(ConfigInputType.CLICK_TEXT.getInputType())
            .build();

    /**
     * Each call builds the list from the parent's additional items, fetched with the arguments
     * true and false, then appends this version's nine items. The order of the add calls is the
     * order of the items in the returned list.
     */
    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        List<PropertyConfigItem> list = super.getBankAddtionalPropertyConfigItems(true,false);
        //简化流程KD标记
        list.add(nbcb_dc_isAddKDFlagToPay);
        //免登陆模式
        list.add(nbcb_dc_isLoginFree);
        //签名
        list.add(nbcb_dc_isSig);
        list.add(NBCB_DC_SALARY_SELECT);
        list.add(MY_SALARY_SAME_BANK);
        list.add(MY_SALARY_OTHER_BANK);
        list.add(MY_SALARY_BATCH_SIZE);
        list.add(NBCB_DC_SUMMARY_FORMART);
        // Adds the special account-number type setting with two display names and the values
        // "normal" and "fixed", given in matching order. It runs after all the adds above, so it
        // receives the list with those items already present.
        specialAccNoTypeMl(list,
                Lists.newArrayList(new MultiLangEnumBridge("普通类", "BankBusinessConfig_6", "ebg-aqap-banks-nbcb-dc"),
                        new MultiLangEnumBridge("定期户", "BankBusinessConfig_7", "ebg-aqap-banks-nbcb-dc")),
                Lists.newArrayList("normal", "fixed"));
        return list;

    }

}
