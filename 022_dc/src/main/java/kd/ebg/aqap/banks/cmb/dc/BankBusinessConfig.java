/*
 * Declares the configurable options for the "CMB_DC" bank version and the static accessors that
 * other code reads to choose payment routes, batching, status handling and balance fields. Each
 * option is a static PropertyConfigItem built once at class load with a key, localized name and
 * description, and usually a list of allowed source values with a default.
 * getAllPropertyConfigItems hands the framework the inherited additional items, then the
 * account-type item, then the custom items. The accessors read values back in one of three ways:
 * through getCurrentValue, through getCurrentValueAsBoolean, or per account through
 * getCurrentValueWithObjectID(accNo). Many accessors compare the result with literal strings that
 * must match the sourceValues declared on the item.
 */
package kd.ebg.aqap.banks.cmb.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfigType;
import kd.ebg.aqap.common.framework.properties.LinkPayConfig;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.aqap.common.front.api.boot.utils.StringUtils;
import kd.ebg.egf.common.constant.ConfigInputType;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.model.bank.ShowByFieldAndVal;

/**
 * Holds no instance state: every option is a static final item, and the public static accessors
 * read their current values, so callers never need an instance to query a setting.
 */
public class BankBusinessConfig extends BankPropertyConfig {
    /**
     * The framework uses this identifier to tie these items to the bank version; the accessors
     * below do not check it, so it should match the version key used wherever this configuration
     * is registered.
     */
    @Override
    public String getBankVersionID() {
        return "CMB_DC";
    }

    /**
     * Required per-account choice between "normal" and "cashpool", defaulting to "normal"; it is
     * added to the list separately from the custom items, and no accessor in this class reads it.
     */
    private static final PropertyConfigItem BANK_ACC_TYPE = PropertyConfigItem.builder()
            .key("bank_accType")
            .mlName(new MultiLangEnumBridge("账户类别", "BankBusinessConfig_0", "ebg-aqap-banks-cmb-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("银行账户类别", "BankBusinessConfig_1", "ebg-aqap-banks-cmb-dc")))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("普通类", "BankBusinessConfig_2", "ebg-aqap-banks-cmb-dc"),
                    new MultiLangEnumBridge("实体现金池", "BankBusinessConfig_3", "ebg-aqap-banks-cmb-dc")))
            .sourceValues(Lists.newArrayList("normal", "cashpool"))
            .defaultValues(Lists.newArrayList("normal"))
            .isAccNo(true).mustInput(true).build();


    /**
     * Free-text, per-account value with no source values and no mustInput, so it may be blank;
     * getN02030Busmod reads it with the account number as object ID.
     */
    private static final PropertyConfigItem cmb_dc_N02030_busmod = PropertyConfigItem.builder()
            .key("cmb_dc_N02030_busmod").mlName(new MultiLangEnumBridge("招行授权付款[N02030]'业务模式编号'",
                    "BankBusinessConfig_4", "ebg-aqap-banks-cmb-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("招行授权付款[N02030]'业务模式编号'",
                    "BankBusinessConfig_5", "ebg-aqap-banks-cmb-dc")))
            .isAccNo(true)
            .build();


    /**
     * Free-text, per-account companion to the business-mode number above, read by getN02030Modals;
     * like that item it has no default and is optional.
     */
    private static final PropertyConfigItem cmb_dc_N02030_modals = PropertyConfigItem.builder()
            .key("cmb_dc_N02030_modals").mlName(new MultiLangEnumBridge("招行授权付款[N02030]'业务模式名称'",
                    "BankBusinessConfig_6", "ebg-aqap-banks-cmb-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("招行授权付款[N02030]'业务模式名称'",
                    "BankBusinessConfig_7", "ebg-aqap-banks-cmb-dc")))
            .isAccNo(true)
            .build();


    /**
     * Per-account fallback transaction code name; getC_TRSTYP returns it only when the
     * summary-based mapping list yields no non-empty code for the payment's explanation.
     */
    private static final PropertyConfigItem cmb_dc_C_TRSTYP = PropertyConfigItem.builder()
            .key("cmb_dc_C_TRSTYP").mlName(new MultiLangEnumBridge("招行代发代扣'交易代码名称'", "BankBusinessConfig_8", "ebg-aqap-banks-cmb-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("招行代发代扣'交易代码名称'", "BankBusinessConfig_9", "ebg-aqap-banks-cmb-dc")))
            .isAccNo(true)
            .build();


    /**
     * Required, global choice with default "payment_normal"; only the value "payment_authorized"
     * makes isPaymetByAuthorized return true, so any other stored value behaves like the default.
     */
    private static final PropertyConfigItem cmb_dc_payment_model = PropertyConfigItem.builder().key("cmb_dc_payment_model")
            .mlName(new MultiLangEnumBridge("付款方式", "BankBusinessConfig_10", "ebg-aqap-banks-cmb-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("付款方式分为两类:", "BankBusinessConfig_111", "ebg-aqap-banks-cmb-dc"),
                    new MultiLangEnumBridge("1)对公对私支付[N02031/N03020交易]:普通的对公对私支付;", "BankBusinessConfig_112", "ebg-aqap-banks-cmb-dc"),
                    new MultiLangEnumBridge("2)网银授权付款[N02030交易]:支付后,需要在网银端进行授权支付.[只针对划拨,对公,对私业务]", "BankBusinessConfig_113", "ebg-aqap-banks-cmb-dc"),
                    new MultiLangEnumBridge("对私支付还有其他配置能够影响支付接口选择，本配置优先级最高。", "BankBusinessConfig_14", "ebg-aqap-banks-cmb-dc")
            ))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("对公对私支付[N02031/N03020交易]", "BankBusinessConfig_15", "ebg-aqap-banks-cmb-dc"),
                    new MultiLangEnumBridge("网银授权付款[N02030交易]", "BankBusinessConfig_16", "ebg-aqap-banks-cmb-dc")))
            .sourceValues(Lists.newArrayList("payment_normal", "payment_authorized"))
            .defaultValues(Lists.newArrayList("payment_normal"))
            .mustInput(true)
            .build();


    /**
     * The field shares its name with the static method isDividualToDirectPay, which Java allows
     * because fields and methods live in separate namespaces; the default "dividual_to_directpay"
     * makes that method return true unless a user picks the other value.
     */
    private static final PropertyConfigItem isDividualToDirectPay = PropertyConfigItem.builder()
            .key("isDividualToDirectPay").mlName(new MultiLangEnumBridge("对私支付是否需要走普通支付", "BankBusinessConfig_17", "ebg-aqap-banks-cmb-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("1)是 [对公Payment]：对私付款走银行的普通支付接口。一般5万以下可以使用，默认方式（兼容原有实现）", "BankBusinessConfig_114", "ebg-aqap-banks-cmb-dc"),
                    new MultiLangEnumBridge("2)否 [对私AgentRequest]：对私付款走银行的代发代扣接口", "BankBusinessConfig_115", "ebg-aqap-banks-cmb-dc")
            ))

            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("是", "BankBusinessConfig_20", "ebg-aqap-banks-cmb-dc"),
                    new MultiLangEnumBridge("否", "BankBusinessConfig_21", "ebg-aqap-banks-cmb-dc")))
            .sourceValues(Lists.newArrayList("dividual_to_directpay", "dividual_to_agentrequest"))
            .defaultValues(Lists.newArrayList("dividual_to_directpay"))
            .mustInput(true)
            .build();

    /**
     * Stores "true" or "false" with default "false", so individualToDirectPay returns false until
     * a user selects the first option; the description text at BankBusinessConfig_115 is shared
     * with the previous item.
     */
    private static final PropertyConfigItem cmb_dc_isDividualToDirectPay = PropertyConfigItem.builder()
            .key("cmb_dc_isDividualToDirectPay").mlName(new MultiLangEnumBridge("工资代发是否需要走直接支付", "BankBusinessConfig_22", "ebg-aqap-banks-cmb-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("工资代发是否需要走直接支付:", "BankBusinessConfig_116", "ebg-aqap-banks-cmb-dc"),
                    new MultiLangEnumBridge("1)是 [对公DCPayment]：对私付款走银行的直接支付接口。默认方式（兼容原有实现）", "BankBusinessConfig_117", "ebg-aqap-banks-cmb-dc"),
                    new MultiLangEnumBridge("2)否 [对私AgentRequest]：对私付款走银行的代发代扣接口", "BankBusinessConfig_115", "ebg-aqap-banks-cmb-dc")
            ))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("是", "BankBusinessConfig_20", "ebg-aqap-banks-cmb-dc"),
                    new MultiLangEnumBridge("否", "BankBusinessConfig_21", "ebg-aqap-banks-cmb-dc")))
            .sourceValues(Lists.newArrayList("true", "false"))
            .defaultValues(Lists.newArrayList("false"))
            .mustInput(true)
            .build();

    /**
     * The display names list "否" first so that they line up by position with the source values
     * "false", "true"; isSinglePay compares against "true", so the default "false" keeps batch
     * packaging.
     */
    private static final PropertyConfigItem cmb_dc_isSinglePay = PropertyConfigItem.builder()
            .key("cmb_dc_isSinglePay").mlName(new MultiLangEnumBridge("代发代扣业务是否使用单笔付款", "BankBusinessConfig_25", "ebg-aqap-banks-cmb-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("代发代扣业务(N03010代发工资，N03020代发，N03030代扣)采用批量还是单笔支付方式:", "BankBusinessConfig_118", "ebg-aqap-banks-cmb-dc"),
                    new MultiLangEnumBridge("1)否:采用系统批量打包方式;默认采用.", "BankBusinessConfig_119", "ebg-aqap-banks-cmb-dc"),
                    new MultiLangEnumBridge("2)是:采用单笔提交银行方式.", "BankBusinessConfig_120", "ebg-aqap-banks-cmb-dc")
            ))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("否", "BankBusinessConfig_21", "ebg-aqap-banks-cmb-dc"),
                    new MultiLangEnumBridge("是", "BankBusinessConfig_20", "ebg-aqap-banks-cmb-dc")))
            .sourceValues(Lists.newArrayList("false", "true"))
            .defaultValues(Lists.newArrayList("false"))
            .mustInput(true)
            .build();

    /**
     * Multi-value list of zero to 200 lines, each in the form "summary:code" with a half-width
     * colon; getCTrstypMapping parses these lines at call time, and invalid lines are skipped
     * rather than rejected here.
     */
    private static final PropertyConfigItem CMB_DC_C_TRSTYP_MAPPING = PropertyConfigItem.builder()
            .key("CMB_DC_C_TRSTYP_MAPPING")
            .mlName(new MultiLangEnumBridge("代发代扣交易代码名称配置列表。", "BankBusinessConfig_29", "ebg-aqap-banks-cmb-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("配置项格式为中括号内内容,注意冒号为英文半角冒号.[付款（代发）摘要:交易代码名称]", "BankBusinessConfig_121", "ebg-aqap-banks-cmb-dc"),
                    new MultiLangEnumBridge("支持多个交易代码名称配置，每行一个配置。", "BankBusinessConfig_122", "ebg-aqap-banks-cmb-dc"),
                    new MultiLangEnumBridge("配置后，如果'付款（代发）摘要'出现在此配置列表中，则按照此摘要对应的交易代码名称，调用招行的代发接口。", "BankBusinessConfig_123", "ebg-aqap-banks-cmb-dc"),
                    new MultiLangEnumBridge("如果'付款（代发）摘要'未出现在此配置列表中，则按照银企平台内置的映射关系选择交易代码名称，调用招行的代发接口。", "BankBusinessConfig_124", "ebg-aqap-banks-cmb-dc")))
            .minValueNum(0)
            .maxValueNum(200)
            .type(BankPropertyConfigType.PAY_BIZ_PARAM.getName())
            .build();

    /**
     * Integer option with a minimum of 1 but no default; when it is unset or cannot be parsed,
     * getBatchNumber falls back to 30 items per batch.
     */
    private static final PropertyConfigItem CMB_DC_BATCH_NUMBER = PropertyConfigItem.builder().key("CMB_DC_BATCH_NUMBER")
            .mlName(new MultiLangEnumBridge("代发类交易打包笔数。", "BankBusinessConfig_34", "ebg-aqap-banks-cmb-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("代发代扣业务(N03010代发工资，N03020代发，N03030代扣)一批次提交到银行的最大笔数。配置该参数后，银企平台将按照配置值设置批次大小。", "BankBusinessConfig_125", "ebg-aqap-banks-cmb-dc")))
            .set2Integer()
            .minValueNum(1)
            .type(BankPropertyConfigType.PAY_BIZ_PARAM.getName())
            .build();

    /**
     * Stores "true" or "false" with default "false". It is read through getCurrentValueAsBoolean in
     * IsBathIndividual rather than by a string comparison.
     */
    private static final PropertyConfigItem cmb_dc_is_Batch_individual = PropertyConfigItem.builder()
            .key("cmb_dc_is_Batch_individual")
            .mlName(new MultiLangEnumBridge("是否使用大批量代发经办接口代发", "BankBusinessConfig_36", "ebg-aqap-banks-cmb-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("代发业务是否使用大批量代发接口:", "BankBusinessConfig_126", "ebg-aqap-banks-cmb-dc"),
                    new MultiLangEnumBridge("1)是 [大批量代发其他NTAGCAPY]：使用大批量代发经办", "BankBusinessConfig_127", "ebg-aqap-banks-cmb-dc"),
                    new MultiLangEnumBridge("2)否[普通代发其他AgentRequestN03020]：使用原有接口，默认方式", "BankBusinessConfig_128", "ebg-aqap-banks-cmb-dc")
            ))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("是", "BankBusinessConfig_20", "ebg-aqap-banks-cmb-dc"),
                    new MultiLangEnumBridge("否", "BankBusinessConfig_21", "ebg-aqap-banks-cmb-dc")))
            .sourceValues(Lists.newArrayList("true", "false"))
            .defaultValues(Lists.newArrayList("false"))
            .mustInput(true)
            .type(BankPropertyConfigType.PAY_BIZ_PARAM.getName())
            .build();

    /**
     * Default "Allocation"; only the stored value "AllocationToCompany" makes
     * isAllocationToCompanyPay return true, compared without regard to case.
     */
    private static final PropertyConfigItem cmb_dc_isAllocation2Company = PropertyConfigItem.builder()
            .key("cmb_dc_isAllocation2Company").mlName(new MultiLangEnumBridge("划拨是否需要走对公支付", "BankBusinessConfig_40", "ebg-aqap-banks-cmb-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("划拨是否需要走对公支付:", "BankBusinessConfig_129", "ebg-aqap-banks-cmb-dc"),
                    new MultiLangEnumBridge("1)否 ：划拨不走对公支付，默认方式;", "BankBusinessConfig_130", "ebg-aqap-banks-cmb-dc"),
                    new MultiLangEnumBridge("2)是 ：划拨走对公支付", "BankBusinessConfig_131", "ebg-aqap-banks-cmb-dc")
            ))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("否", "BankBusinessConfig_21", "ebg-aqap-banks-cmb-dc"),
                    new MultiLangEnumBridge("是", "BankBusinessConfig_20", "ebg-aqap-banks-cmb-dc")))
            .sourceValues(Lists.newArrayList("Allocation", "AllocationToCompany"))
            .defaultValues(Lists.newArrayList("Allocation"))
            .mustInput(true)
            .build();


    /**
     * Default "Salary"; isSalary2Individual returns true only for "Salary2Individual", so salary
     * payments keep their own interface unless this is changed.
     */
    private static final PropertyConfigItem cmb_dc_isSalary2Individual = PropertyConfigItem.builder()
            .key("cmb_dc_isSalary2Individual").mlName(new MultiLangEnumBridge("代发工资是否需要走普通代发", "BankBusinessConfig_44", "ebg-aqap-banks-cmb-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("代发工资是否需要走普通代发:", "BankBusinessConfig_132", "ebg-aqap-banks-cmb-dc"),
                    new MultiLangEnumBridge("1)否 ：代发工资业务走代发工资接口，默认方式;", "BankBusinessConfig_133", "ebg-aqap-banks-cmb-dc"),
                    new MultiLangEnumBridge("2)是 ：代发工资业务走普通对私支付接口.", "BankBusinessConfig_134", "ebg-aqap-banks-cmb-dc")
            ))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("否", "BankBusinessConfig_21", "ebg-aqap-banks-cmb-dc"),
                    new MultiLangEnumBridge("是", "BankBusinessConfig_20", "ebg-aqap-banks-cmb-dc")))
            .sourceValues(Lists.newArrayList("Salary", "Salary2Individual"))
            .defaultValues(Lists.newArrayList("Salary"))
            .mustInput(true)
            .build();

    /**
     * Default "normal"; isAddKDFlagToPay is true only for "addKDFlag". Per the description,
     * enabling it lengthens the payment summary, so callers that add the flag must allow for the
     * extra length.
     */
    private static final PropertyConfigItem cmb_dc_isAddKDFlagToPay = PropertyConfigItem.builder()
            .key("cmb_dc_isAddKDFlagToPay").mlName(new MultiLangEnumBridge("支付是否需要进行KD标记", "BankBusinessConfig_48", "ebg-aqap-banks-cmb-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("支付是否需要进行KD标记(用于智能对账和识别金蝶的付款，影响:电子回单摘要会附带KD标记，付款摘要长度增加):", "BankBusinessConfig_135", "ebg-aqap-banks-cmb-dc"),
                    new MultiLangEnumBridge("1)否 ：摘要不加入KD标记.默认方式;", "BankBusinessConfig_136", "ebg-aqap-banks-cmb-dc"),
                    new MultiLangEnumBridge("2)是 ：摘要加入KD标记.", "BankBusinessConfig_137", "ebg-aqap-banks-cmb-dc")
            ))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("否", "BankBusinessConfig_21", "ebg-aqap-banks-cmb-dc"),
                    new MultiLangEnumBridge("是", "BankBusinessConfig_20", "ebg-aqap-banks-cmb-dc")))
            .sourceValues(Lists.newArrayList("normal", "addKDFlag"))
            .defaultValues(Lists.newArrayList("normal"))
            .mustInput(true)
            .build();

    /**
     * Optional per-account sub-company agreement sequence for cash-pool quota queries, read
     * through getCRPSEQ(accNo); it has no default and may come back blank.
     */
    private static final PropertyConfigItem cmb_dc_CRPSEQ = PropertyConfigItem.builder().key("cmb_dc_CRPSEQ")
            .mlName(new MultiLangEnumBridge("子公司协议序号", "BankBusinessConfig_52", "ebg-aqap-banks-cmb-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("招行现金池账户额度积数查询'子公司协议序号'配置", "BankBusinessConfig_53", "ebg-aqap-banks-cmb-dc")))
            .isAccNo(true)
            .build();


    /**
     * Optional per-account agreement code for the same cash-pool queries, read through
     * getCRSCOD(accNo).
     */
    private static final PropertyConfigItem cmb_dc_CRSCOD = PropertyConfigItem.builder().key("cmb_dc_CRSCOD")
            .mlName(new MultiLangEnumBridge("协议编号", "BankBusinessConfig_54", "ebg-aqap-banks-cmb-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("招行现金池账户额度积数查询'协议编号'配置", "BankBusinessConfig_55", "ebg-aqap-banks-cmb-dc")))
            .isAccNo(true)
            .build();

    /**
     * Public per-account agreement code used by the large-amount allocation interface;
     * getNTLLMBRPCRSCOD reads it by account number.
     */
    public static final PropertyConfigItem cmb_dc_NTLLMBRP_CRSCOD = PropertyConfigItem.builder()
            .key("cmb_dc_NTLLMBRP_CRSCOD").mlName(new MultiLangEnumBridge("大额资金划拨协议编号", "BankBusinessConfig_56", "ebg-aqap-banks-cmb-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("大额资金划拨协议编号,划拨接口使用", "BankBusinessConfig_57", "ebg-aqap-banks-cmb-dc")))
            .isAccNo(true)
            .build();

    /**
     * Public per-account business-mode number for the note pool, read by getNoteBusmod(accNo); it
     * has no source values, so any text is accepted.
     */
    public static final PropertyConfigItem cmb_dc_Note_Busmod = PropertyConfigItem.builder().key("cmb_dc_Note_Busmod")
            .mlName(new MultiLangEnumBridge("招行票据业务模式编号", "BankBusinessConfig_58", "ebg-aqap-banks-cmb-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("招行票据池'业务模式编号'配置", "BankBusinessConfig_59", "ebg-aqap-banks-cmb-dc")))
            .isAccNo(true)
            .build();

    /**
     * Required per-account value "1", "2" or "3" (default "1"), matching the three display names
     * in order; getTRXTYP returns the raw string for the caller to place in the query.
     */
    public static final PropertyConfigItem CMB_DC_TRXTYP = PropertyConfigItem.builder()
            .key("CMB_DC_TRXTYP").mlName(new MultiLangEnumBridge("多级现金池账户明细交易类型", "BankBusinessConfig_60", "ebg-aqap-banks-cmb-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("多级现金池交易查询交易类型：", "BankBusinessConfig_138", "ebg-aqap-banks-cmb-dc"),
                    new MultiLangEnumBridge("1)所有账务 ", "BankBusinessConfig_139", "ebg-aqap-banks-cmb-dc"),
                    new MultiLangEnumBridge("2)协议内交易 ", "BankBusinessConfig_140", "ebg-aqap-banks-cmb-dc"),
                    new MultiLangEnumBridge("3)协议外交易", "BankBusinessConfig_64", "ebg-aqap-banks-cmb-dc")))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("所有账务", "BankBusinessConfig_65", "ebg-aqap-banks-cmb-dc"),
                    new MultiLangEnumBridge("协议内交易", "BankBusinessConfig_66", "ebg-aqap-banks-cmb-dc"),
                    new MultiLangEnumBridge("协议外交易", "BankBusinessConfig_67", "ebg-aqap-banks-cmb-dc")))
            .sourceValues(Lists.newArrayList("1", "2", "3"))
            .defaultValues(Lists.newArrayList("1"))
            .isAccNo(true)
            .mustInput(true)
            .build();

    /**
     * Required per-account value "1" or "2" (default "1"), returned unchanged by getQRYMOD(accNo).
     */
    public static final PropertyConfigItem CMB_DC_QRYMOD = PropertyConfigItem.builder()
            .key("CMB_DC_QRYMOD").mlName(new MultiLangEnumBridge("多级现金池账户明细查询方式。", "BankBusinessConfig_68", "ebg-aqap-banks-cmb-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("多级现金池账户明细查询方式：", "BankBusinessConfig_141", "ebg-aqap-banks-cmb-dc"),
                    new MultiLangEnumBridge("1)统一协议内交易 ", "BankBusinessConfig_142", "ebg-aqap-banks-cmb-dc"),
                    new MultiLangEnumBridge("2)不统一协议内交易 ", "BankBusinessConfig_71", "ebg-aqap-banks-cmb-dc")))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("统一协议内交易", "BankBusinessConfig_72", "ebg-aqap-banks-cmb-dc"),
                    new MultiLangEnumBridge("不统一协议内交易", "BankBusinessConfig_73", "ebg-aqap-banks-cmb-dc")))
            .sourceValues(Lists.newArrayList("1", "2"))
            .defaultValues(Lists.newArrayList("1"))
            .isAccNo(true)
            .mustInput(true)
            .build();

    /***
     * 是否采用大批量薪资接口发放工资
     */
    private static final PropertyConfigItem cmb_dc_is_Batch_salary = PropertyConfigItem.builder()
            .key("cmb_dc_is_Batch_salary")
            .mlName(new MultiLangEnumBridge("是否使用大批量代发工资经办代发工资", "BankBusinessConfig_74", "ebg-aqap-banks-cmb-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("代发工资业务是否使用大批量代发工资经办接口:", "BankBusinessConfig_143", "ebg-aqap-banks-cmb-dc"),
                    new MultiLangEnumBridge("1)是[大批量代发工资NTAGCSAL]：使用大批量代发经办;", "BankBusinessConfig_144", "ebg-aqap-banks-cmb-dc"),
                    new MultiLangEnumBridge("2)否[普通代发工资AgentRequestN03010]：使用原有接口，默认方式", "BankBusinessConfig_145", "ebg-aqap-banks-cmb-dc")
            ))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("是", "BankBusinessConfig_20", "ebg-aqap-banks-cmb-dc"),
                    new MultiLangEnumBridge("否", "BankBusinessConfig_21", "ebg-aqap-banks-cmb-dc")))
            .sourceValues(Lists.newArrayList("true", "false"))
            .defaultValues(Lists.newArrayList("false"))
            .mustInput(true)
            .build();

    /***
     * 普通付款是否需要走直接支付
     */
    private static final PropertyConfigItem cmb_dc_isDirectPay = PropertyConfigItem.builder()
            .key("cmb_dc_isDirectPay").mlName(new MultiLangEnumBridge("普通付款是否走直接支付。", "BankBusinessConfig_78", "ebg-aqap-banks-cmb-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("普通支付是否走直接支付(DCPAYMNT:N02031):", "BankBusinessConfig_146", "ebg-aqap-banks-cmb-dc"),
                    new MultiLangEnumBridge("1)是 [直接支付DCPAYMNTN02031]：直接支付", "BankBusinessConfig_147", "ebg-aqap-banks-cmb-dc"),
                    new MultiLangEnumBridge("2)否 [对公支付PaymentN03020]：不走直接支付，默认方式", "BankBusinessConfig_148", "ebg-aqap-banks-cmb-dc")
            ))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("是", "BankBusinessConfig_20", "ebg-aqap-banks-cmb-dc"),
                    new MultiLangEnumBridge("否", "BankBusinessConfig_21", "ebg-aqap-banks-cmb-dc")))
            .sourceValues(Lists.newArrayList("true", "false"))
            .defaultValues(Lists.newArrayList("false"))
            .mustInput(true)
            .build();

    /***
     * 同行上划下拨是否走大额资金划拨接口
     */
    public static final PropertyConfigItem cmb_dc_isUseAllocation = PropertyConfigItem.builder().key("cmb_dc_isUseAllocation")
            .mlName(new MultiLangEnumBridge("同行上划下拨是否走大额资金划拨接口", "BankBusinessConfig_82", "ebg-aqap-banks-cmb-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("同行上划下拨是否走大额资金划拨接口，划拨接口只支持单笔，默认不开启，默认的内部转账接口支持多笔:",
                    "BankBusinessConfig_149", "ebg-aqap-banks-cmb-dc"),
                    new MultiLangEnumBridge("1)是 [大额划拨NTLLMBRP]：上划下拨使用大额资金划拨接口", "BankBusinessConfig_150", "ebg-aqap-banks-cmb-dc"),
                    new MultiLangEnumBridge("2)否 [划拨PaymentN02020]：不使用联动接口，使用内部转账接口，默认方式", "BankBusinessConfig_151", "ebg-aqap-banks-cmb-dc")))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("是", "BankBusinessConfig_20", "ebg-aqap-banks-cmb-dc"),
                    new MultiLangEnumBridge("否", "BankBusinessConfig_21", "ebg-aqap-banks-cmb-dc")))
            .sourceValues(Lists.newArrayList("true", "false"))
            .defaultValues(Lists.newArrayList("false"))
            .mustInput(true).build();

    /***
     * 代发付款交易失败是否设置为交易成功。
     */
    public static final PropertyConfigItem CMB_DC_GenAgent_REFUND_STATE = PropertyConfigItem.builder()
            .key("CMB_DC_GenAgent_REFUND_STATE").mlName(new MultiLangEnumBridge("代发付款交易失败是否设置为交易成功。", "BankBusinessConfig_86", "ebg-aqap-banks-cmb-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("代发付款交易失败是否设置为交易成功。代发交易同步状态(GetAgentDetail返回STSCOD字段为“F”时) " +
                    "结果为交易失败，则存在银行退票操作。", "BankBusinessConfig_152", "ebg-aqap-banks-cmb-dc"),
                    new MultiLangEnumBridge("1)否：交易状态正常返回，默认方式", "BankBusinessConfig_153", "ebg-aqap-banks-cmb-dc"),
                    new MultiLangEnumBridge("2)是：交易失败修改为返回交易成功", "BankBusinessConfig_89", "ebg-aqap-banks-cmb-dc")
            ))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("是", "BankBusinessConfig_20", "ebg-aqap-banks-cmb-dc"),
                    new MultiLangEnumBridge("否", "BankBusinessConfig_21", "ebg-aqap-banks-cmb-dc")))
            .sourceValues(Lists.newArrayList("true", "false"))
            .defaultValues(Lists.newArrayList("false"))
            .mustInput(true)
            .build();

    /***
     * 是否使用招商银行批量同步接口
     */
    public static final PropertyConfigItem CMB_DC_IS_BATCH_SYNCHRO_INTERFACE = PropertyConfigItem.builder()
            .key("CMB_DC_IS_BATCH_SYNCHRO_INTERFACE")
            .mlName(new MultiLangEnumBridge("是否使用招商银行批量同步接口", "BankBusinessConfig_90", "ebg-aqap-banks-cmb-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("是否使用招商银行批量同步付款状态接口，仅限付款接口[对公支付PaymentN02031]:", "BankBusinessConfig_154", "ebg-aqap-banks-cmb-dc"),
                    new MultiLangEnumBridge("1)是：使用同步付款状态接口[NTQRYSTY]获取状态后，再使用批量同步付款状态接口[NTSTLINF]获取详细失败原因，默认方式", "BankBusinessConfig_155", "ebg-aqap-banks-cmb-dc"),
                    new MultiLangEnumBridge("2)否：使用原来的同步付款状态接口[NTQRYSTY]", "BankBusinessConfig_156", "ebg-aqap-banks-cmb-dc")))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("是", "BankBusinessConfig_20", "ebg-aqap-banks-cmb-dc"),
                    new MultiLangEnumBridge("否", "BankBusinessConfig_21", "ebg-aqap-banks-cmb-dc")))
            .sourceValues(Lists.newArrayList("true", "false"))
            .defaultValues(Lists.newArrayList("false"))
            .mustInput(true)
            .type(BankPropertyConfigType.PAY_BIZ_PARAM.getName())
            .build();

    /***
     * 招商银行代发交易是否需要每一笔失败的具体信息
     */
    public static final PropertyConfigItem CMB_DC_IS_NEED_FAIL_DETAIL = PropertyConfigItem.builder()
            .key("CMB_DC_IS_NEED_FAIL_DETAIL")
            .mlName(new MultiLangEnumBridge("招商银行代发交易是否需要每一笔失败的具体信息。", "BankBusinessConfig_94", "ebg-aqap-banks-cmb-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("代发失败是否需要具体错误信息:", "BankBusinessConfig_157", "ebg-aqap-banks-cmb-dc"),
                    new MultiLangEnumBridge("1)是：银行返回交易失败后，状态暂为提交中，到银行查询具体失败信息设置为交易失败，默认方式", "BankBusinessConfig_158", "ebg-aqap-banks-cmb-dc"),
                    new MultiLangEnumBridge("2)否：银行返回交易失败后，状态直接设置为失败，不再查询具体原因，减少交互，提高性能", "BankBusinessConfig_159", "ebg-aqap-banks-cmb-dc")
            ))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("是", "BankBusinessConfig_20", "ebg-aqap-banks-cmb-dc"),
                    new MultiLangEnumBridge("否", "BankBusinessConfig_21", "ebg-aqap-banks-cmb-dc")))
            .sourceValues(Lists.newArrayList("1", "2"))
            .defaultValues(Lists.newArrayList("1"))
            .mustInput(true)
            .type(BankPropertyConfigType.PAY_BIZ_PARAM.getName())
            .build();


    /***
     * 对公支付退票付款状态。
     */
    public static final PropertyConfigItem CMB_DC_REFUND_STATE = PropertyConfigItem.builder()
            .key("CMB_DC_REFUND_STATE").mlName(new MultiLangEnumBridge("对公支付退票付款状态选择。", "BankBusinessConfig_98", "ebg-aqap-banks-cmb-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("对公支付[PaymentN02031]退票付款状态选择:", "BankBusinessConfig_160", "ebg-aqap-banks-cmb-dc"),
                    new MultiLangEnumBridge("1)交易失败：银行返回退票信息后，将该笔付款状态设置为交易失败", "BankBusinessConfig_161", "ebg-aqap-banks-cmb-dc"),
                    new MultiLangEnumBridge("2)交易未确认：银行返回退票信息后，将该笔付款状态设置为交易未确认，默认方式", "BankBusinessConfig_162", "ebg-aqap-banks-cmb-dc"),
                    new MultiLangEnumBridge("3)交易成功：银行返回退票信息后，将该笔付款状态设置为交易成功", "BankBusinessConfig_102", "ebg-aqap-banks-cmb-dc")))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("交易失败", "BankBusinessConfig_103", "ebg-aqap-banks-cmb-dc"),
                    new MultiLangEnumBridge("交易未确认", "BankBusinessConfig_104", "ebg-aqap-banks-cmb-dc"),
                    new MultiLangEnumBridge("交易成功", "BankBusinessConfig_105", "ebg-aqap-banks-cmb-dc")))
            .sourceValues(Lists.newArrayList("1", "2", "3"))
            .defaultValues(Lists.newArrayList("2"))
            .mustInput(true)
            .build();

    /***
     * 实时余额查询接口选择
     */
    public static final PropertyConfigItem CMB_DC_BALANCE_CHOOSE = PropertyConfigItem.builder()
            .key("CMB_DC_BALANCE_CHOOSE").mlName(new MultiLangEnumBridge("实时余额查询接口选择", "BankBusinessConfig_106", "ebg-aqap-banks-cmb-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("当日余额批量查询接口选择:", "BankBusinessConfig_163", "ebg-aqap-banks-cmb-dc"),
                    new MultiLangEnumBridge("1)GetAccInfo：使用接口[GetAccInfo]，默认方式", "BankBusinessConfig_164", "ebg-aqap-banks-cmb-dc"),
                    new MultiLangEnumBridge("2)NTQADINF：使用接口[NTQADINF]", "BankBusinessConfig_165", "ebg-aqap-banks-cmb-dc")))
            .sourceNames(Lists.newArrayList("GetAccInfo", "NTQADINF"))
            .sourceValues(Lists.newArrayList("GetAccInfo", "NTQADINF"))
            .defaultValues(Lists.newArrayList("GetAccInfo"))
            .build();


    /**
     * 交易明细摘要取值
     */
    private static final PropertyConfigItem CMB_DC_SUMMARY_FORMART = PropertyConfigItem.builder()
            .key("detail_note_select")
            .mlName(new MultiLangEnumBridge("交易明细摘要取值", "BankBusinessConfig_110", "ebg-aqap-banks-cmb-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("交易明细摘要取值", "BankBusinessConfig_110", "ebg-aqap-banks-cmb-dc")))
            .inputType(ConfigInputType.CLICK_TEXT.getInputType())
            .build();


    /**
     * 当前余额及可用余额取值
     */
    public static final PropertyConfigItem CMB_DC_AVAILABLE_CHOOSE = PropertyConfigItem.builder()
            .key("CMB_DC_AVAILABLE_CHOOSE").mlName(new MultiLangEnumBridge("实时余额查询当前余额及可用余额取值", "BankBusinessConfig_107", "ebg-aqap-banks-cmb-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("实时余额查询当前余额及可用余额取值：", "BankBusinessConfig_108", "ebg-aqap-banks-cmb-dc"),
                    new MultiLangEnumBridge("1）头寸余额[ACCBLV]:仅当使用GetAccInfo获取余额且返回报文中INTCOD值为S时，当前余额及可用余额都取头寸余额[ACCBLV]", "BankBusinessConfig_109", "ebg-aqap-banks-cmb-dc"),
                    new MultiLangEnumBridge("2)当前余额取值[ONLBLV],可用余额取值[AVLBLV]:除1）情况外都按这种方式取值，当前余额取值[ONLBLV],可用余额取值[AVLBLV]，默认选项；", "BankBusinessConfig_11", "ebg-aqap-banks-cmb-dc")
            ))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("头寸余额[ACCBLV]", "BankBusinessConfig_12", "ebg-aqap-banks-cmb-dc"),
                    new MultiLangEnumBridge("当前余额取值[ONLBLV]，可用余额取值[AVLBLV]", "BankBusinessConfig_13", "ebg-aqap-banks-cmb-dc")))
            .sourceValues(Lists.newArrayList("ACCBLV", "AVLBLV"))
            .defaultValues(Lists.newArrayList("AVLBLV"))
            .showByFieldAndVal(new ShowByFieldAndVal("CMB_DC_BALANCE_CHOOSE", "GetAccInfo"))
            .mustInput(true)
            .build();


    /**
     * 实时余额查询昨日余额取值
     */
    public static final PropertyConfigItem CMB_DC_LAST_DAY_BAL = PropertyConfigItem.builder()
            .key("CMB_DC_LAST_DAY_BAL").mlName(new MultiLangEnumBridge("实时余额查询昨日余额取值", "BankBusinessConfig_166", "ebg-aqap-banks-cmb-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("实时余额查询昨日余额取值：", "BankBusinessConfig_167", "ebg-aqap-banks-cmb-dc"),
                    new MultiLangEnumBridge("1）昨日可用余额[BALAMT]:仅当使用GetAccInfo获取余额且返回报文中INTCOD值为S时，昨日余额字段取值为历史余额查询时昨日的可用余额[BALAMT]", "BankBusinessConfig_168", "ebg-aqap-banks-cmb-dc"),
                    new MultiLangEnumBridge("2)头寸余额[ACCBLV]:除1）情况外都按这种方式取值，昨日余额字段取值为银行头寸上日余额[ACCBLV]，默认选项；", "BankBusinessConfig_169", "ebg-aqap-banks-cmb-dc")
            ))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("头寸余额[ACCBLV]", "BankBusinessConfig_170", "ebg-aqap-banks-cmb-dc"),
                    new MultiLangEnumBridge("昨日可用余额[BALAMT]", "BankBusinessConfig_171", "ebg-aqap-banks-cmb-dc")))
            .sourceValues(Lists.newArrayList("ACCBLV", "BALAMT"))
            .defaultValues(Lists.newArrayList("ACCBLV"))
            .showByFieldAndVal(new ShowByFieldAndVal("CMB_DC_BALANCE_CHOOSE", "GetAccInfo"))
            .mustInput(true)
            .build();

    /**
     * Builds a new list on each call; the inherited helper's result is changed in place with add
     * and addAll, so that helper must return a modifiable list.
     */
    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // 扩展属性
        List<PropertyConfigItem> list = getBankAddtionalPropertyConfigItems(true, true, true, true);
        // 基础属性
        list.add(BANK_ACC_TYPE);
        // 自定义属性
        list.addAll(Lists.newArrayList(
                cmb_dc_N02030_busmod //招行授权付款[N02030]'业务模式编号'
                , cmb_dc_N02030_modals //招行授权付款[N02030]'业务模式名称'
                , cmb_dc_C_TRSTYP//招行代发代扣'交易代码名称'
                , cmb_dc_payment_model //付款方式
                , CMB_DC_BALANCE_CHOOSE//实时余额查询接口选择
                , CMB_DC_GenAgent_REFUND_STATE//代发付款交易失败是否设置为交易成功。
                , isDividualToDirectPay // 对私支付是否需要走普通支付
                , cmb_dc_isDividualToDirectPay // 工资代发是否需要走直接支付
                , cmb_dc_isSinglePay // 代发代扣业务是否使用单笔付款
                , CMB_DC_C_TRSTYP_MAPPING  // 代发代扣交易代码名称配置。
                , CMB_DC_BATCH_NUMBER // 代发类交易打包笔数。
                , CMB_DC_IS_NEED_FAIL_DETAIL // 当次代发是否需要获取具体错误信息。
                , CMB_DC_REFUND_STATE// 对公支付退票付款状态选择。
                , CMB_DC_IS_BATCH_SYNCHRO_INTERFACE // 是否使用招商银行批量同步接口
                , cmb_dc_isAllocation2Company //划拨是否需要走对公支付
                , cmb_dc_isSalary2Individual // 代发工资是否需要走普通代发
                , cmb_dc_isAddKDFlagToPay // 支付是否需要进行KD标记
                , cmb_dc_CRPSEQ // 子公司协议序号
                , cmb_dc_CRSCOD // 协议编号
                , cmb_dc_NTLLMBRP_CRSCOD // 大额资金划拨协议编号
                , cmb_dc_Note_Busmod // 招行票据业务模式编号
                , cmb_dc_is_Batch_individual // 是否使用大批量代发经办接口代发
                , cmb_dc_is_Batch_salary // 是否使用大批量代发工资经办代发工资
                , cmb_dc_isDirectPay //普通付款是否走直接支付。
                , cmb_dc_isUseAllocation //同行上划下拨是否走大额资金划拨接口
                , CMB_DC_SUMMARY_FORMART //交易明细摘要取值
                , CMB_DC_AVAILABLE_CHOOSE //当前余额及可用余额取值
                , CMB_DC_LAST_DAY_BAL //实时余额查询昨日余额取值
        ));

        // The returned list holds the inherited additional items first, then BANK_ACC_TYPE, then
        // the custom items in the order written above.
        return list;
    }

    /**
     * Returns the raw stored string, which is "GetAccInfo" by default or "NTQADINF", so callers
     * compare it themselves. The two balance-field options later in this class are shown only when
     * this value is "GetAccInfo".
     */
    public static String balanceChoose() {
        return CMB_DC_BALANCE_CHOOSE.getCurrentValue();
    }

    /**
     * Returns "1", "2" or "3" as stored, with "2" as the default; per the option description these
     * map to failed, unconfirmed and successful for returned-ticket payments.
     */
    public static String getRefundState() {
        return CMB_DC_REFUND_STATE.getCurrentValue();
    }

    /**
     * Returns the string "1" or "2" rather than a boolean, with "1" as the default; callers must
     * compare against these codes, not against "true".
     */
    public static String getPaymentDetail() {
        return CMB_DC_IS_NEED_FAIL_DETAIL.getCurrentValue();
    }

    /***
     * 是否使用批量同步付款状态接口
     */
    public static boolean isBatchQueryInterface() {
        // Comparing from the literal side means a null current value gives false instead of
        // throwing, and any case of "true" gives true; the default "false" keeps the older single
        // status interface.
        return "true".equalsIgnoreCase(CMB_DC_IS_BATCH_SYNCHRO_INTERFACE.getCurrentValue());
    }

    /***
     * 代发付款交易失败是否设置为交易成功
     */
    public static boolean isAgentFailStatusToSuccess() {
        // Same null-tolerant, case-insensitive check as above; with the default "false",
        // agent-payment failures are reported unchanged.
        return "true".equalsIgnoreCase(CMB_DC_GenAgent_REFUND_STATE.getCurrentValue());
    }


    /***
     * 多级现金池账户明细查询方式
     */
    public static String getQRYMOD(String accNo) {
        // Per-account lookup: the account number is the object ID, so different accounts may hold
        // different query modes; the default is "1".
        return CMB_DC_QRYMOD.getCurrentValueWithObjectID(accNo);
    }

    /***
     * 多级现金池账户明细交易类型
     */
    public static String getTRXTYP(String accNo) {
        // Per-account lookup returning the stored code "1", "2" or "3"; when nothing is set, the
        // value comes from the item's default of "1".
        return CMB_DC_TRXTYP.getCurrentValueWithObjectID(accNo);
    }

    /***
     * 招行票据池'业务模式编号'配置
     */
    public static String getNoteBusmod(String accNo) {
        // Per-account lookup of the note-pool business mode; it may return blank because the item
        // has no default.
        return cmb_dc_Note_Busmod.getCurrentValueWithObjectID(accNo);
    }

    /***
     * 大额资金划拨协议编号
     */
    public static String getNTLLMBRPCRSCOD(String accNo) {
        // Per-account lookup of the allocation agreement code; it is used together with
        // isUseAllocation when same-bank transfers go through the large-amount interface.
        return cmb_dc_NTLLMBRP_CRSCOD.getCurrentValueWithObjectID(accNo);
    }

    /***
     * 是否使用大批量代发经办接口代发
     */
    public static boolean IsBathIndividual() {
        // Unlike most flags here, this reads the value through the framework's boolean conversion
        // instead of a string comparison.
        return cmb_dc_is_Batch_individual.getCurrentValueAsBoolean();
    }

    /***
     * 招行授权付款[N02030]'业务模式编号'
     */
    public static String getN02030Busmod(String accNo) {
        // Per-account lookup of the authorized-payment business-mode number; it has no default and
        // may be blank.
        return cmb_dc_N02030_busmod.getCurrentValueWithObjectID(accNo);
    }

    /***
     * 招行授权付款[N02030]'业务模式名称'
     */
    public static String getN02030Modals(String accNo) {
        // Per-account lookup of the authorized-payment business-mode name that pairs with
        // getN02030Busmod.
        return cmb_dc_N02030_modals.getCurrentValueWithObjectID(accNo);
    }

    /***
     * 代发代扣交易代码名称
     */
    public static String getC_TRSTYP(String accNo, String explanation) {
        // The explanation should be non-null, since getCTrstypMapping calls equalsIgnoreCase on it
        // once a valid "key:value" line exists. For example, with the mapping line "Bonus:ABC" and
        // the explanation "bonus", this returns "ABC".
        String cTrstyp = getCTrstypMapping(explanation);
        // An empty result means no line matched, or the matched line had nothing after its colon;
        // in both cases control falls through to the per-account default.
        if (!StringUtils.isEmpty(cTrstyp))
            return cTrstyp;
        // Fallback: the account-level code name, which may itself be blank because the item has no
        // default.
        return cmb_dc_C_TRSTYP.getCurrentValueWithObjectID(accNo);
    }

    /***
     * 付款模式是否是授权支付
     */
    public static boolean isPaymetByAuthorized() {
        // True only when the stored value equals "payment_authorized" in any letter case; a null
        // value gives false.
        return "payment_authorized".equalsIgnoreCase(cmb_dc_payment_model.getCurrentValue());
    }

    /***
     * 对私支付是否需要走普通支付 [对公Payment]
     */
    public static boolean isDividualToDirectPay() {
        // With the default "dividual_to_directpay" this returns true; per the option description,
        // this setting takes priority over the other options that affect private payments.
        return "dividual_to_directpay".equalsIgnoreCase(isDividualToDirectPay.getCurrentValue());
    }

    /***
     * 工资代发是否需要走直接支付 [对公DCPayment]
     */
    public static boolean individualToDirectPay() {
        // Reads a different item from isDividualToDirectPay despite the similar name; true only
        // for "true", and false by default.
        return "true".equalsIgnoreCase(cmb_dc_isDividualToDirectPay.getCurrentValue());
    }

    /***
     * 代发工资是否需要走普通支付
     */
    public static boolean isSalary2Individual() {
        // True only for "Salary2Individual"; the default "Salary" keeps salary payments on the
        // salary interface.
        return "Salary2Individual".equalsIgnoreCase(cmb_dc_isSalary2Individual.getCurrentValue());
    }

    /***
     * 是否使用大批量代发工资经办代发工资
     */
    public static boolean IsBathSalary() {
        // Boolean conversion of the stored "true"/"false" value, which defaults to false.
        return cmb_dc_is_Batch_salary.getCurrentValueAsBoolean();
    }

    /***
     * 普通付款是否走直接支付
     */
    public static boolean isPay2DirectPay() {
        // Boolean conversion of cmb_dc_isDirectPay; the default "false" keeps ordinary payments
        // off the direct-payment interface.
        return cmb_dc_isDirectPay.getCurrentValueAsBoolean();
    }

    /***
     * 是否使用大额资金划拨接口代替内部转账
     */
    public static boolean isUseAllocation() {
        // Boolean conversion of cmb_dc_isUseAllocation; per its description, the allocation
        // interface accepts only single items, so callers that see true must submit one item at a
        // time.
        return cmb_dc_isUseAllocation.getCurrentValueAsBoolean();
    }

    /***
     * 是否在摘要中添加KD
     */
    public static boolean isAddKDFlagToPay() {
        // True only for "addKDFlag", compared without regard to case; the default "normal" gives
        // false.
        return "addKDFlag".equalsIgnoreCase(cmb_dc_isAddKDFlagToPay.getCurrentValue());
    }

    /***
     * 是否需要单笔代发代扣
     */
    public static boolean isSinglePay() {
        // Compares against "true", while the item stores "false" or "true" with default "false";
        // false keeps batch packaging, whose size comes from getBatchNumber.
        return "true".equalsIgnoreCase(cmb_dc_isSinglePay.getCurrentValue());
    }

    /***
     * 划拨是否需要走对公付款
     */
    public static boolean isAllocationToCompanyPay() {
        // True only for "AllocationToCompany", which routes allocations through company payment;
        // the default "Allocation" gives false.
        return "AllocationToCompany".equalsIgnoreCase(cmb_dc_isAllocation2Company.getCurrentValue());
    }

    /***
     * 代发类交易打包笔数
     */
    public static int getBatchNumber() {
        // Worked cases: "50" returns 50; null or "" returns 30; "abc" or " 50" (leading space)
        // throws NumberFormatException inside parseInt and returns 30.
        String config = CMB_DC_BATCH_NUMBER.getCurrentValue();
        // The minimum of 1 is set on the item, not checked here: a stored "0" or "-5" parses fine
        // and is returned as is.
        if (null != config && config.length() > 0) {
            try {
                int batchNumber = Integer.parseInt(config);
                return batchNumber;
            } catch (NumberFormatException e) {
                // A parse failure is swallowed and the same default as the unset case is used, so
                // a bad value never reaches callers as an exception.
                return 30;
            }
        }
        // Default batch size when nothing is configured.
        return 30;
    }


    /***
     * target string mapping CTrstyp
     */
    private static String getCTrstypMapping(String target) {
        // format: “key:value”。
        List<String> configs = CMB_DC_C_TRSTYP_MAPPING.getCurrentValues();
        // A null or empty list means no mapping is configured, and the method returns "" so that
        // getC_TRSTYP uses the per-account fallback.
        if (null != configs && configs.size() > 0) {
            // Lines are checked in stored order, and the first line whose key matches wins, so a
            // later duplicate key has no effect.
            for (int i = 0; i < configs.size(); i++) {
                // Blank lines are skipped so that the indexOf and substring calls below never run
                // on them.
                if (StringUtils.isEmpty(configs.get(i))) {
                    continue;
                }

                // Lines without a half-width colon are ignored; a full-width colon does not count
                // as a separator.
                if (configs.get(i).indexOf(":") == -1)
                    continue;

                // The split is at the first colon: "A:B:C" gives key "A" and code "B:C". Neither
                // part is trimmed, so "A :X" has key "A " and will not match "A".
                String config = configs.get(i).substring(0, configs.get(i).indexOf(":"));
                String cTrstyp = configs.get(i).substring(configs.get(i).indexOf(":") + 1);

                // Keys match without regard to case. A line such as "A:" matches "a" but returns
                // "", which getC_TRSTYP treats as no match.
                if (target.equalsIgnoreCase(config))
                    return cTrstyp;
            }
        }


        // An empty string, not null, signals that no line matched, and the caller checks for it
        // with StringUtils.isEmpty.
        return "";
    }

    /***
     * 子公司协议序号
     */
    public static String getCRPSEQ(String accNo) {
        // Per-account lookup of the sub-company agreement sequence; it may be blank.
        return cmb_dc_CRPSEQ.getCurrentValueWithObjectID(accNo);
    }

    /***
     * 协议编号
     */
    public static String getCRSCOD(String accNo) {
        // Per-account lookup of the cash-pool agreement code; it may be blank.
        return cmb_dc_CRSCOD.getCurrentValueWithObjectID(accNo);
    }

    /**
     * Builds a new two-element list on each call, so callers may change their copy without
     * affecting later calls.
     */
    @Override
    public List<LinkPayConfig> getLinkPayConfigs() {

        // Declares support for exactly these two link-pay modes: allocation with payment, and
        // native link pay.
        return Lists.newArrayList(LinkPayConfig.ALLOCATION_AND_PAY, LinkPayConfig.NATIVE_LINK_PAY);
    }

    /**
     * 是否选取头寸余额
     */
    public static boolean isChooseACCBLV() {
        // Uses case-sensitive equals, unlike most flags here. It does not check balanceChoose
        // itself, so callers should apply it only when the balance interface is "GetAccInfo", the
        // case in which this option is shown.
        return "ACCBLV".equals(CMB_DC_AVAILABLE_CHOOSE.getCurrentValue());
    }


    /**
     * 昨日余额是否取头寸余额
     */
    public static boolean lastDayBalIsAccblv() {
        // Case-sensitive check against "ACCBLV", which is also the default, so this returns true
        // until a user selects "BALAMT". Like isChooseACCBLV, it does not check which balance
        // interface is in use.
        return "ACCBLV".equals(CMB_DC_LAST_DAY_BAL.getCurrentValue());
    }


}
