/*
 * Declares the settings for the bank interface version identified as CMB_OPA as static
 * PropertyConfigItem definitions, each built once when the class loads. Each item has a storage
 * key and a localized name and description. Items that offer choices also hold parallel lists of
 * display names and stored values, plus a default. A static block chooses the cloud-mode default
 * from a system property before the items are built. getAllPropertyConfigItems gives the framework
 * the inherited additional items followed by the items declared here, and the static getters read
 * one item's current value back for callers.
 */
package kd.ebg.aqap.banks.cmb.opa;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfigType;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.egf.common.constant.ConfigInputType;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

/**
 * The option lists and labels used below without a declaration here, such as mlOffOnCN, offOnEN,
 * defaultOff, mlTrueFalseCN and the CLOUD_TYPE_KEY labels, come from the BankPropertyConfig side
 * of the hierarchy, as does getBankAddtionalPropertyConfigItems.
 */
public class BankBusinessConfig extends BankPropertyConfig {

    /**
     * Default for the CLOUD_TYPE item, set only by the static block below. It is copied into
     * cloud_type's default list when that field is built, so reassigning it afterwards does not
     * change the item's default.
     */
    static String cloudType;

    static {
        //标准版私有化云模式默认值为NORMAL，SAAS云部署为SAAS。
        if("private".equals(System.getProperty("ebg.server.type"))){
            cloudType = "NORMAL";
        }
        else{
            cloudType = "SAAS";
        }
    }

    /**
     * Payment mode number for the single-payment interface named in its description. isAccNo(true)
     * marks it as a per-account setting, and getN02030Busmod reads it with an account number.
     */
    private static final PropertyConfigItem cmb_cmp_N02030_busmod = PropertyConfigItem
            .builder()
            .key("cmb_cmp_N02030_busmod")
            .mlName(new MultiLangEnumBridge("单笔支付业务模式编号", "BankBusinessConfig_0", "ebg-aqap-banks-cmb-opa"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("单笔支付经办BB1PAYOP[N02030]业务模式编号，用于对公支付", "BankBusinessConfig_1", "ebg-aqap-banks-cmb-opa")))
            .isAccNo(true)
            .build();

    /**
     * Payroll mode number for NTAGCSAL, also per account and with no default, read through
     * getNTAGCSALBusmod.
     */
    private static final PropertyConfigItem cmb_cmp_NTAGCSAL_busmod = PropertyConfigItem
            .builder()
            .key("cmb_cmp_NTAGCSAL_busmod")
            .mlName(new MultiLangEnumBridge("代发工资业务模式编号", "BankBusinessConfig_2", "ebg-aqap-banks-cmb-opa"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("代发工资经办NTAGCSAL业务模式编号，用于代发工资", "BankBusinessConfig_3", "ebg-aqap-banks-cmb-opa")))
            .isAccNo(true)
            .build();

    /**
     * Mode number for the NTAGCAPY interface. Its description ties it to the transaction code
     * chosen in CMB_CMP_PAY_USE, which together decide whether a private payment goes out as
     * salary or as another payout.
     */
    private static final PropertyConfigItem cmb_cmp_NTAGCAPY_busmod = PropertyConfigItem
            .builder()
            .key("cmb_cmp_NTAGCAPY_busmod")
            .mlName(new MultiLangEnumBridge("代发其他业务模式编号", "BankBusinessConfig_4", "ebg-aqap-banks-cmb-opa"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("代发其他经办NTAGCAPY业务模式编号，结合交易代码编号确认代发工资或代发其他（对私交易）", "BankBusinessConfig_5", "ebg-aqap-banks-cmb-opa")))
            .isAccNo(true)
            .build();

    /**
     * Per-account mode number for NTOPRLKP. Unlike the items above, it has a name but no
     * description list.
     */
    private static final PropertyConfigItem cmb_cmp_NTOPRLKP_busmod = PropertyConfigItem
            .builder()
            .key("cmb_cmp_NTOPRLKP_busmod")
            .mlName(new MultiLangEnumBridge("企银支付联动支付经办NTOPRLKP'业务模式编号'", "BankBusinessConfig_6", "ebg-aqap-banks-cmb-opa"))
            .isAccNo(true)
            .build();

    /**
     * Per-account mode number for buying wealth products, read by getNtqdboprBusmod. The stored
     * key does not carry the cmb_cmp prefix that the payment items use.
     */
    private static final PropertyConfigItem ntqdbopr_busmod = PropertyConfigItem
            .builder()
            .key("ntqdbopr_busmod")
            .mlName(new MultiLangEnumBridge("购买理财业务模式编号", "BankBusinessConfig_7", "ebg-aqap-banks-cmb-opa"))
            .isAccNo(true)
            .build();

    /**
     * Per-account mode number for redeeming wealth products, read by getNtqdsoprBusmod.
     */
    private static final PropertyConfigItem ntqdsopr_busmod = PropertyConfigItem
            .builder()
            .key("ntqdsopr_busmod")
            .mlName(new MultiLangEnumBridge("赎回理财业务模式编号", "BankBusinessConfig_8", "ebg-aqap-banks-cmb-opa"))
            .isAccNo(true)
            .build();

    /**
     * Per-account mode number for fixed and current deposit transfers. Unlike the payment mode
     * items above, it is given the default 00001.
     */
    private static final PropertyConfigItem cmb_opa_CurAndFixed_busmod = PropertyConfigItem
            .builder()
            .key("cmb_opa_CurAndFixed_busmod")
            .mlName(new MultiLangEnumBridge("定活互转业务模式编号", "BankBusinessConfig_9", "ebg-aqap-banks-cmb-opa"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("定期与活期存款互转业务的业务模式编号", "BankBusinessConfig_10", "ebg-aqap-banks-cmb-opa")))
            .defaultValues(Lists.newArrayList("00001"))
            .isAccNo(true)
            .build();

    /**
     * Per-account mode number for notice deposit transfers, with the same 00001 default as the
     * fixed-deposit item.
     */
    private static final PropertyConfigItem cmb_opa_CurAndNotii_busmod = PropertyConfigItem
            .builder()
            .key("cmb_opa_CurAndNotii_busmod")
            .mlName(new MultiLangEnumBridge("通知存款业务模式编号", "BankBusinessConfig_11", "ebg-aqap-banks-cmb-opa"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("通知与活期存款互转业务的业务模式编号", "BankBusinessConfig_12", "ebg-aqap-banks-cmb-opa")))
            .defaultValues(Lists.newArrayList("00001"))
            .isAccNo(true)
            .build();

    /**
     * Per-account mode number for balance reconciliation, defaulting to 00001. The name and the
     * description use the same resource key, so both show the same localized text.
     */
    private static final PropertyConfigItem balance_reconciliation_busmod = PropertyConfigItem
            .builder()
            .key("balance_reconciliation_busmod")
            .mlName(new MultiLangEnumBridge("余额对账业务模式编号", "BankBusinessConfig_104", "ebg-aqap-banks-cmb-opa"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("余额对账业务模式编号", "BankBusinessConfig_104", "ebg-aqap-banks-cmb-opa")))
            .defaultValues(Lists.newArrayList("00001"))
            .isAccNo(true)
            .build();

    /**
     * Public, so other classes can use the item directly. The six sourceValues pair by position
     * with the six mlSourceNames; for example, index 1 stores BYBK under the second label, and
     * that is also the default. mustInput(true) marks it as required, and getPayType reads it per
     * account.
     */
    public static final PropertyConfigItem CMB_CMP_PAY_USE = PropertyConfigItem
            .builder()
            .key("CMB_CMP_PAY_USE")
            .mlName(new MultiLangEnumBridge("代发其他NTAGCAPY交易代码编号", "BankBusinessConfig_13", "ebg-aqap-banks-cmb-opa"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("与银行签订的代发协议类型", "BankBusinessConfig_14", "ebg-aqap-banks-cmb-opa")))
            .mlSourceNames(Lists.newArrayList(
                    new MultiLangEnumBridge("BYSA代发工资", "BankBusinessConfig_15", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("BYBK代发其他", "BankBusinessConfig_16", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("BYFN代发奖金", "BankBusinessConfig_17", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("BYTF代发报销款", "BankBusinessConfig_18", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("BYWF代发福利费", "BankBusinessConfig_19", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("BYXF代发差旅费", "BankBusinessConfig_20", "ebg-aqap-banks-cmb-opa")
            ))

            .sourceValues(Lists.newArrayList("BYSA", "BYBK", "BYFN", "BYTF", "BYWF", "BYXF"))
            .defaultValues(Lists.newArrayList("BYBK"))
            .isAccNo(true)
            .mustInput(true)
            .build();

    /**
     * Per-account mode number for cross-border outward remittance, read by getOverseaPayBusmod.
     */
    private static final PropertyConfigItem cmb_cmp_overseaPay_busmod = PropertyConfigItem
            .builder()
            .key("cmb_cmp_overseaPay_busmod")
            .mlName(new MultiLangEnumBridge("跨境汇出汇款业务模式编号", "BankBusinessConfig_108", "ebg-aqap-banks-cmb-opa"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("汇出汇款经办（ortOperation）业务模式编号，用于跨境汇款使用；", "BankBusinessConfig_109", "ebg-aqap-banks-cmb-opa")
            ))
            .isAccNo(true)
            .build();

    /**
     * Switch built from the inherited off/on lists and grouped as a payment business parameter. It
     * has no isAccNo flag, so it is read with plain getCurrentValue, and isOpenIndividualToCompany
     * treats only the value on as enabled.
     */
    private static final PropertyConfigItem individual_to_company = PropertyConfigItem
            .builder()
            .key("individual_to_company")
            .mlName(new MultiLangEnumBridge("对私付款转对公", "BankBusinessConfig_21", "ebg-aqap-banks-cmb-opa"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("对私付款转对公:", "BankBusinessConfig_56", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("1)开启 ：对私付款，使用接口BB1PAYOP", "BankBusinessConfig_57", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("2)关闭 ：对私付款，使用代发其他接口NTAGCAPY，默认方式", "BankBusinessConfig_58", "ebg-aqap-banks-cmb-opa")
            ))
            .mlSourceNames(mlOffOnCN)
            .sourceValues(offOnEN)
            .defaultValues(defaultOff)
            .mustInput(true)
            .type(BankPropertyConfigType.PAY_BIZ_PARAM.getName())
            .build();

    /**
     * Stores the strings true and false, paired by position with the yes and no labels; the
     * default is false. isNeedChecked compares the stored text, so the value must keep exactly
     * these spellings, in any letter case.
     */
    private static final PropertyConfigItem cmb_cmp_isChecked = PropertyConfigItem
            .builder()
            .key("cmb_cmp_isChecked")
            .mlName(new MultiLangEnumBridge("代发是否需要网银授权", "BankBusinessConfig_25", "ebg-aqap-banks-cmb-opa"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("代发是否需要网银授权:", "BankBusinessConfig_59", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("1)是 ：代发其他NTAGCAPY(对私付款)和代发工资(NTAGCSAL)需要在网银端进行授权支付", "BankBusinessConfig_60", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("2)否 ：代发不需要网银授权，默认方式", "BankBusinessConfig_61", "ebg-aqap-banks-cmb-opa")
            ))
          .mlSourceNames(Lists.newArrayList(
                    new MultiLangEnumBridge("是", "BankBusinessConfig_29", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("否", "BankBusinessConfig_30", "ebg-aqap-banks-cmb-opa")
          ))
            .sourceValues(Lists.newArrayList("true", "false"))
            .defaultValues(Lists.newArrayList("false"))
            .mustInput(true)
            .type(BankPropertyConfigType.PAY_BIZ_PARAM.getName())
            .build();

    /**
     * The stored key is salary_fail_search_msg, not the field name. It uses the same true and
     * false strings as cmb_cmp_isChecked, and isSalaryFailSearchMsg reads it.
     */
    private static final PropertyConfigItem salaryFailSearchMsg = PropertyConfigItem
            .builder()
            .key("salary_fail_search_msg")
            .mlName(new MultiLangEnumBridge("代发整批失败是否获取失败信息。", "BankBusinessConfig_31", "ebg-aqap-banks-cmb-opa"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("代发整批失败是否获取失败信息:", "BankBusinessConfig_62", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("1)是 ：代发整批失败，需要通过交易明细信息NTAGDINF查询失败信息", "BankBusinessConfig_63", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("2)否 ：代发整批失败，不返回失败信息，默认方式", "BankBusinessConfig_64", "ebg-aqap-banks-cmb-opa")
            ))
            .mlSourceNames(Lists.newArrayList(
                    new MultiLangEnumBridge("是", "BankBusinessConfig_29", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("否", "BankBusinessConfig_30", "ebg-aqap-banks-cmb-opa")
            ))
            .sourceValues(Lists.newArrayList("true", "false"))
            .defaultValues(Lists.newArrayList("false"))
            .type(BankPropertyConfigType.PAY_BIZ_PARAM.getName())
            .mustInput(true)
            .build();

    private static final PropertyConfigItem single_route_choose = PropertyConfigItem
            .builder()
            .key("single_route_choose")
            .mlName(new MultiLangEnumBridge("转账结算通道选择", "BankBusinessConfig_91", "ebg-aqap-banks-cmb-opa"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("转账结算通道选择:", "BankBusinessConfig_92", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("1）普通/快速；默认选项", "BankBusinessConfig_93", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("2）实时-超网；", "BankBusinessConfig_94", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("3）智能路由；", "BankBusinessConfig_95", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("默认根据付款单的加急支付标识判断是普通还是快速；实时-超网/智能路由，根据参数选择进行判断，则该参数适用业务接口为企银支付单笔经办（BB1PAYOP）", "BankBusinessConfig_96", "ebg-aqap-banks-cmb-opa")
            ))
            .mlSourceNames(Lists.newArrayList(
                    new MultiLangEnumBridge("普通/快速", "BankBusinessConfig_97", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("实时-超网", "BankBusinessConfig_98", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("智能路由", "BankBusinessConfig_99","ebg-aqap-banks-cmb-opa")
            ))
            .sourceValues(Lists.newArrayList("GQ","R","I"))
            .defaultValues(Lists.newArrayList("GQ"))
            .type(BankPropertyConfigType.PAY_BIZ_PARAM.getName())
            .mustInput(true)
            .build();

    /**
     * Stored under the key CLOUD_TYPE. SAAS, NORMAL and PRE pair in that order with the three
     * inherited labels. Because the default comes from cloudType, a fresh setting defaults to
     * NORMAL or SAAS and never to PRE.
     */
    private static final PropertyConfigItem cloud_type = PropertyConfigItem
            .builder()
            .key("CLOUD_TYPE")
            .mlName(new MultiLangEnumBridge("招商云直联模式", "BankBusinessConfig_35", "ebg-aqap-banks-cmb-opa"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("以客户在银行开通的模式为准，标准模式云直联仅支持无前置机版本。", "BankBusinessConfig_36", "ebg-aqap-banks-cmb-opa")))
            .mlSourceNames(Lists.newArrayList(CLOUD_TYPE_KEY_S, CLOUD_TYPE_KEY_N, CLOUD_TYPE_KEY_Y))
            .sourceValues(Lists.newArrayList("SAAS", "NORMAL","PRE"))
            .defaultValues(Lists.newArrayList(cloudType))
            .mustInput(true)
            .build();

    /**
     * Public, per-account cash-pool parent flag built from the inherited false/true lists.
     * isParent returns its raw string rather than a boolean.
     */
    public static final PropertyConfigItem CMB_CMP_UP_ACCOUNT = PropertyConfigItem
            .builder()
            .key("CMB_CMP_UP_ACCOUNT")
            .mlName(new MultiLangEnumBridge("是否为现金池母账户", "BankBusinessConfig_39", "ebg-aqap-banks-cmb-opa"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("是否为现金池母账户(用于识别交易明细银行自动产生的上划下拨)", "BankBusinessConfig_43", "ebg-aqap-banks-cmb-opa")))
            .mlSourceNames(mlFalseTrueCN)
            .sourceValues(falseTrueEN)
            .defaultValues(defaultFalse)
            .isAccNo(true)
            .mustInput(true)
            .build();

    /**
     * Stored under the key SALARY_SELECT and grouped as a payroll parameter. It offers a single
     * choice, NTAGCSAL, which is also the default.
     */
    private static final PropertyConfigItem CMB_CMP_SALARY_SELECT = PropertyConfigItem
            .builder()
            .key("SALARY_SELECT")
            .mlName(new MultiLangEnumBridge("关联接口", "BankBusinessConfig_37", "ebg-aqap-banks-cmb-opa"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("已对接的代发业务接口:", "BankBusinessConfig_38", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("1)代发工资经办(NTAGCSAL);", "BankBusinessConfig_65", "ebg-aqap-banks-cmb-opa")
            ))
            .mlSourceNames(Lists.newArrayList(
                    new MultiLangEnumBridge("代发工资经办(NTAGCSAL)", "BankBusinessConfig_40", "ebg-aqap-banks-cmb-opa")
            ))
            .sourceValues(Lists.newArrayList("NTAGCSAL"))
            .defaultValues(Lists.newArrayList("NTAGCSAL"))
            .mustInput(true)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .build();

    /**
     * A read-only payroll flag whose choices and default come from the inherited true/false lists
     * and defaultTrue.
     */
    private static final PropertyConfigItem CMB_CMP_SALARY_SAME_BANK = PropertyConfigItem
            .builder()
            .key("SALARY_SAME_BANK")
            .mlName(new MultiLangEnumBridge("是否支持同行代发工资", "BankBusinessConfig_41", "ebg-aqap-banks-cmb-opa"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("是否支持同行代发工资:", "BankBusinessConfig_42", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("1)是;", "BankBusinessConfig_66", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("2)否;", "BankBusinessConfig_67", "ebg-aqap-banks-cmb-opa")
            ))
            .mlSourceNames(mlTrueFalseCN)
            .sourceValues(trueFalseEN)
            .defaultValues(defaultTrue)
            .readonly(true)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .build();

    /**
     * Same shape as SALARY_SAME_BANK, covering payroll to accounts at other banks.
     */
    private static final PropertyConfigItem CMB_CMP_SALARY_OTHER_BANK = PropertyConfigItem
            .builder()
            .key("SALARY_OTHER_BANK")
            .mlName(new MultiLangEnumBridge("是否支持跨行代发工资", "BankBusinessConfig_45", "ebg-aqap-banks-cmb-opa"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("是否支持跨行代发工资:", "BankBusinessConfig_46", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("1)是;", "BankBusinessConfig_66", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("2)否;", "BankBusinessConfig_67", "ebg-aqap-banks-cmb-opa")
            ))
            .mlSourceNames(mlTrueFalseCN)
            .sourceValues(trueFalseEN)
            .defaultValues(defaultTrue)
            .readonly(true)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .build();

    /**
     * Batch size fixed at 1000 in its names, values and default, and marked readonly. It is set
     * through sourceNames instead of mlSourceNames because the label is a number, not translated
     * text.
     */
    private static final PropertyConfigItem CMB_CMP_SALARY_BATCH_SIZE = PropertyConfigItem
            .builder()
            .key("SALARY_BATCH_SIZE")
            .mlName(new MultiLangEnumBridge("每批笔数", "BankBusinessConfig_47", "ebg-aqap-banks-cmb-opa"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("代发接口每个批次支持的笔数。", "BankBusinessConfig_48", "ebg-aqap-banks-cmb-opa")))
            .sourceNames(Lists.newArrayList("1000"))
            .sourceValues(Lists.newArrayList("1000"))
            .defaultValues(Lists.newArrayList("1000"))
            .readonly(true)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .build();

    private static final PropertyConfigItem CMB_CMP_SALARY_DETAIL = PropertyConfigItem
            .builder()
            .key("SALARY_DETAIL")
            .mlName(new MultiLangEnumBridge("银企交易明细是否汇总一条明细", "BankBusinessConfig_49", "ebg-aqap-banks-cmb-opa"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("银企交易明细是否汇总一条明细:", "BankBusinessConfig_50", "ebg-aqap-banks-cmb-opa")))
            .mlSourceNames(Lists.newArrayList(
                    new MultiLangEnumBridge("待补充", "BankBusinessConfig_51", "ebg-aqap-banks-cmb-opa")
            ))
            .sourceValues(Lists.newArrayList("tobeAdd"))
            .defaultValues(Lists.newArrayList("tobeAdd"))
            .readonly(true)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .build();

    private static final PropertyConfigItem CMB_CMP_SALARY_DETAIL_BANK = PropertyConfigItem
            .builder()
            .key("SALARY_DETAIL_BANK")
            .mlName(new MultiLangEnumBridge("网银交易明细是否汇总一条明细", "BankBusinessConfig_52", "ebg-aqap-banks-cmb-opa"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("网银交易明细是否汇总一条明细:", "BankBusinessConfig_53", "ebg-aqap-banks-cmb-opa")))
            .mlSourceNames(Lists.newArrayList(
                    new MultiLangEnumBridge("待补充", "BankBusinessConfig_51", "ebg-aqap-banks-cmb-opa")
            ))
            .sourceValues(Lists.newArrayList("tobeAdd"))
            .defaultValues(Lists.newArrayList("tobeAdd"))
            .readonly(true)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .build();

    /**
     * Stored under the key detail_note_select. It uses the CLICK_TEXT input type and defines no
     * choices or default.
     */
    private static final PropertyConfigItem CMB_OPA_SUMMARY_FORMART = PropertyConfigItem
        .builder()
        .key("detail_note_select")
        .mlName(new MultiLangEnumBridge("交易明细摘要取值", "BankBusinessConfig_54", "ebg-aqap-banks-cmb-opa"))
        .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("交易明细摘要取值", "BankBusinessConfig_54", "ebg-aqap-banks-cmb-opa")))
        .inputType(ConfigInputType.CLICK_TEXT.getInputType())
        .build();

    /**
     * Per-account mode number for electronic bills; its description lists issuing, discounting,
     * endorsement, bill lookup and payment presentation.
     */
    private static final PropertyConfigItem cmb_opa_S4001_busmod = PropertyConfigItem
            .builder()
            .key("cmb_opa_S4001_busmod")
            .mlName(new MultiLangEnumBridge("电票业务模式编号", "BankBusinessConfig_76", "ebg-aqap-banks-cmb-opa"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("电票业务模式编号，用于出票，贴现，背书，票面信息查询，提示付款", "BankBusinessConfig_103", "ebg-aqap-banks-cmb-opa")))
            .isAccNo(true)
            .build();

    /**
     * Public switch that chooses which balance field a collection account reports. avlblv is the
     * default, and isChooseAccblv is true only when the value is exactly accblv.
     */
    public static final PropertyConfigItem cmb_opa_available_choose = PropertyConfigItem
            .builder()
            .key("cmb_opa_available_choose")
            .mlName(new MultiLangEnumBridge("归集户余额取值字段选择", "BankBusinessConfig_77", "ebg-aqap-banks-cmb-opa"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("1)可用余额avlblv：当前余额字段使用avlblv（可用余额），默认方式", "BankBusinessConfig_78", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("2)头寸余额accblv：当前余额字段使用accblv（头寸额度，子公司的虚拟余额）", "BankBusinessConfig_79", "ebg-aqap-banks-cmb-opa")
            ))
            .mlSourceNames(Lists.newArrayList(
                    new MultiLangEnumBridge("1)可用余额avlblv ", "BankBusinessConfig_80", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("2)头寸余额accblv", "BankBusinessConfig_81", "ebg-aqap-banks-cmb-opa")
            ))
            .sourceValues(Lists.newArrayList("avlblv","accblv"))
            .defaultValues(Lists.newArrayList("avlblv"))
            .mustInput(true)
            .build();

    @Override
    public String getConfigDesc() {
        // Returns the same localized text, under resource key BankBusinessConfig_55, as
        // getConfigName.
        return ResManager.loadKDString("招行直联版配置类", "BankBusinessConfig_55", "ebg-aqap-banks-cmb-opa", new Object[0]);
    }

    @Override
    public String getBankVersionID() {
        // Fixed identifier for this bank version; it matches the prefix used in the cmb_opa item
        // keys.
        return "CMB_OPA";
    }

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // The five boolean flags select which inherited additional items are included. The addAll
        // below needs this method to return a modifiable list; an immutable one would make addAll
        // throw UnsupportedOperationException.
        List<PropertyConfigItem> list = getBankAddtionalPropertyConfigItems(true,false,true, true, true);

        // Appends 24 items in this order after the inherited ones. An item declared above but not
        // listed here is not part of what this method returns.
        list.addAll(Lists.newArrayList(
                cmb_cmp_N02030_busmod,
                cmb_cmp_NTAGCSAL_busmod,
                cmb_cmp_NTAGCAPY_busmod,
                cmb_cmp_NTOPRLKP_busmod,
                ntqdbopr_busmod,
                ntqdsopr_busmod,
                individual_to_company,
                cmb_cmp_isChecked,
                salaryFailSearchMsg,
                CMB_CMP_PAY_USE,
                cloud_type,
                CMB_CMP_SALARY_SELECT,
                CMB_CMP_SALARY_SAME_BANK,
                CMB_CMP_SALARY_OTHER_BANK,
                CMB_CMP_SALARY_BATCH_SIZE,
                cmb_opa_CurAndFixed_busmod,
                cmb_opa_CurAndNotii_busmod,
                balance_reconciliation_busmod,
                CMB_OPA_SUMMARY_FORMART,
                CMB_CMP_UP_ACCOUNT,
                single_route_choose,
                cmb_opa_S4001_busmod,
                cmb_cmp_overseaPay_busmod,
                cmb_opa_available_choose
        ));
        return list;
    }

    @Override
    public String getConfigName() {
        return ResManager.loadKDString("招行直联版配置类", "BankBusinessConfig_55", "ebg-aqap-banks-cmb-opa", new Object[0]);
    }

    public static String getN02030Busmod(String accNo) {
        // Passes the account number so the per-account value of this isAccNo item is read, not a
        // single global one.
        return cmb_cmp_N02030_busmod.getCurrentValueWithObjectID(accNo);
    }

    public static String getSingleRouteChoose() {
        // Returns the raw route code, GQ, R or I, with no account number because the item is not
        // per account.
        return single_route_choose.getCurrentValue();
    }

    public static String getCloudType(){
        // Returns the stored cloud mode string as is, such as SAAS, NORMAL or PRE.
        return cloud_type.getCurrentValue();
    }

    public static boolean isSaasCloud(){
        // The comparison ignores case, so saas also counts. If the current value is null,
        // equalsIgnoreCase returns false.
        return "SAAS".equalsIgnoreCase(cloud_type.getCurrentValue());
    }

    public static  boolean isPreCloud(){
        // For example, PRE or pre returns true here, while isSaasCloud returns false for the same
        // value.
        return "PRE".equalsIgnoreCase(cloud_type.getCurrentValue());
    }

    public static String getcmb_cmp_NTAGCAPY_busmodBusmod(String accNo) {
        // Reads the per-account NTAGCAPY mode number; it pairs with getPayType for the same
        // account.
        return cmb_cmp_NTAGCAPY_busmod.getCurrentValueWithObjectID(accNo);
    }

    public static String getNTAGCSALBusmod(String accNo) {
        // Reads the per-account NTAGCSAL payroll mode number.
        return cmb_cmp_NTAGCSAL_busmod.getCurrentValueWithObjectID(accNo);
    }

    public static String getcmb_cmp_NTOPRLKP_busmodBusmod(String accNo) {
        // Reads the per-account NTOPRLKP mode number.
        return cmb_cmp_NTOPRLKP_busmod.getCurrentValueWithObjectID(accNo);
    }

    public static String getNtqdboprBusmod(String accNo) {
        // Reads the per-account mode number for buying wealth products.
        return ntqdbopr_busmod.getCurrentValueWithObjectID(accNo);
    }

    public static String getNtqdsoprBusmod(String accNo) {
        // Reads the per-account mode number for redeeming wealth products.
        return ntqdsopr_busmod.getCurrentValueWithObjectID(accNo);
    }

    public static String getCurAndFixedBusMod(String accNo) {
        // Reads the per-account fixed and current transfer mode number, which defaults to 00001.
        return cmb_opa_CurAndFixed_busmod.getCurrentValueWithObjectID(accNo);
    }

    public static String getCurAndNotiiBusMod(String accNo) {
        // Reads the per-account notice deposit mode number, which defaults to 00001.
        return cmb_opa_CurAndNotii_busmod.getCurrentValueWithObjectID(accNo);
    }

    public static String getBalanceReconciliationBusMod(String accNo) {
        // Reads the per-account balance reconciliation mode number, which defaults to 00001.
        return balance_reconciliation_busmod.getCurrentValueWithObjectID(accNo);
    }


    public static String getPayType(String accNo) {
        // Returns one of the six codes, such as BYBK, for the given account.
        return CMB_CMP_PAY_USE.getCurrentValueWithObjectID(accNo);
    }


    public static boolean isOpenIndividualToCompany() throws EBServiceException{
        // Only on, in any letter case, returns true. off, any other value or null returns false.
        return "on".equalsIgnoreCase(individual_to_company.getCurrentValue());
    }


    public static boolean isNeedChecked() throws EBServiceException{
        // true in any letter case returns true; false, other text or null returns false, which
        // matches the default.
        return "true".equalsIgnoreCase(cmb_cmp_isChecked.getCurrentValue());
    }

    public static boolean isSalaryFailSearchMsg() throws EBServiceException{
        // Same rule as isNeedChecked, applied to the salary_fail_search_msg value.
        return "true".equalsIgnoreCase(salaryFailSearchMsg.getCurrentValue());
    }

    public static String getOverseaPayBusmod(String accNo) {
        // Reads the per-account cross-border remittance mode number.
        return cmb_cmp_overseaPay_busmod.getCurrentValueWithObjectID(accNo);
    }

    public static String isParent(String accNo){
        // Returns the stored string for the account rather than a boolean, so callers must compare
        // it against the inherited false/true values themselves.
        return CMB_CMP_UP_ACCOUNT.getCurrentValueWithObjectID(accNo);
    }

    public static boolean isChooseAccblv() {
        // Uses case-sensitive equals, unlike the other switches, so ACCBLV returns false and the
        // default avlblv also returns false.
        return "accblv".equals(cmb_opa_available_choose.getCurrentValue());
    }

}
