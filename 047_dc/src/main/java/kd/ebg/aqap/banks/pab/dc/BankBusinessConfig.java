/*
 * Declares the settings that can be configured for the PAB_DC bank link and reads their current
 * values back. Static PropertyConfigItem fields each describe one setting: its key, localized name
 * and description, allowed values with their labels, default, input style and category.
 * getAllPropertyConfigItems builds the list of items offered for this bank version by joining
 * inherited items with a subset of these fields. The static helpers turn a stored value into a
 * yes/no decision or a per-account string by comparing it with the matching entry in sourceValues.
 * Because all fields are static, every helper reads shared configuration state rather than
 * anything tied to an instance.
 */
package kd.ebg.aqap.banks.pab.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.framework.properties.BankAcntPropertyConfig;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfigType;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.egf.common.constant.ConfigInputType;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

/**
 * Inherited static lists such as mlFalseTrueCN, falseTrueEN and defaultTrue are safe to use in the
 * field initializers below, because Java initializes the superclass before this class's static
 * fields.
 */
public class BankBusinessConfig extends BankPropertyConfig {

    /**
     * Names the bank version that these configuration items belong to.
     */
    @Override
    public String getBankVersionID() {

        // This literal is the bank version identifier, so it must match how the rest of the PAB_DC
        // module is registered.
        return "PAB_DC";
    }

    /**
     * Free-text item for choosing how transaction detail summaries are built. It uses CLICK_TEXT
     * input and lists no sourceValues, so nothing here limits the stored text. isPurposeAsAbstract
     * and isMergeAsAbstract only recognise "purpose" and "merge", so any other text makes both
     * return false.
     */
    private static final PropertyConfigItem PAB_DC_DetailDesc = PropertyConfigItem.builder()
            .key("detail_note_select")
            .mlName(new MultiLangEnumBridge(ResManager.loadKDString("交易明细摘要取值", "BankBusinessConfig_0", "ebg-aqap-banks-pab-dc"), "BankBusinessConfig_0", "ebg-aqap-banks-pab-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge(
                    ResManager.loadKDString("交易明细摘要取值", "BankBusinessConfig_0", "ebg-aqap-banks-pab-dc"), "BankBusinessConfig_0", "ebg-aqap-banks-pab-dc")))
            .inputType(ConfigInputType.CLICK_TEXT.getInputType())
            .build();

    /**
     * Chooses how receipts are obtained. "XML" (the default) builds the receipt from message data
     * with a print template, and "FILE" reads zip packages pushed by the bank. The labels in
     * mlSourceNames pair with sourceValues by position, so both lists must keep the same order.
     */
    private static final PropertyConfigItem PAB_DC_RECEIPT_FORMAT = PropertyConfigItem.builder()
            .key("PAB_DC_RECEIPT_FORMAT")
            .mlName(new MultiLangEnumBridge(ResManager.loadKDString("平安银行电子回单格式", "BankBusinessConfig_1", "ebg-aqap-banks-pab-dc"), "BankBusinessConfig_1", "ebg-aqap-banks-pab-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge(ResManager.loadKDString("获取回单选用的方式：", "BankBusinessConfig_34", "ebg-aqap-banks-pab-dc"), "BankBusinessConfig_34", "ebg-aqap-banks-pab-dc"),
                    new MultiLangEnumBridge(ResManager.loadKDString("1)报文：通过XML报文获取回单信息通过套打模板生成，默认方式; ", "BankBusinessConfig_35", "ebg-aqap-banks-pab-dc"), "BankBusinessConfig_35", "ebg-aqap-banks-pab-dc"),
                    new MultiLangEnumBridge(ResManager.loadKDString("2)文件：通过获取银行推送的回单zip文件包获取，需要部署【电子回单】应用配置。", "BankBusinessConfig_36", "ebg-aqap-banks-pab-dc"), "BankBusinessConfig_36", "ebg-aqap-banks-pab-dc")
            ))
            .mlSourceNames(Lists.newArrayList(
                    new MultiLangEnumBridge(ResManager.loadKDString("报文", "BankBusinessConfig_5", "ebg-aqap-banks-pab-dc"), "BankBusinessConfig_5", "ebg-aqap-banks-pab-dc"),
                    new MultiLangEnumBridge(ResManager.loadKDString("文件", "BankBusinessConfig_6", "ebg-aqap-banks-pab-dc"), "BankBusinessConfig_6", "ebg-aqap-banks-pab-dc")
            ))
            .sourceValues(Lists.newArrayList("XML", "FILE"))
            .defaultValues(Lists.newArrayList("XML"))
            .mustInput(Boolean.TRUE)
            .build();

    /**
     * Yes/no item that controls whether payment summaries carry a KD mark. The inherited
     * false/true lists give the labels and values, and the default is false. isAddKDFlagToPay
     * reads this item.
     */
    private static final PropertyConfigItem PAB_DC_isAddKDFlagToPay = PropertyConfigItem.builder()
            .key("PAB_DC_isAddKDFlagToPay")
            .mlName(new MultiLangEnumBridge(ResManager.loadKDString("支付是否需要进行KD标记", "BankBusinessConfig_7", "ebg-aqap-banks-pab-dc"), "BankBusinessConfig_7", "ebg-aqap-banks-pab-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge(ResManager.loadKDString("支付是否需要进行KD标记(用于智能对账和识别金蝶的付款，影响:电子回单摘要会附带KD标记，付款摘要长度增加):", "BankBusinessConfig_37", "ebg-aqap-banks-pab-dc"), "BankBusinessConfig_37", "ebg-aqap-banks-pab-dc"),
                    new MultiLangEnumBridge(ResManager.loadKDString("1)否 ：摘要不加入KD标记.默认方式;", "BankBusinessConfig_38", "ebg-aqap-banks-pab-dc"), "BankBusinessConfig_38", "ebg-aqap-banks-pab-dc"),
                    new MultiLangEnumBridge(ResManager.loadKDString("2)是 ：摘要加入KD标记.", "BankBusinessConfig_39", "ebg-aqap-banks-pab-dc"), "BankBusinessConfig_39", "ebg-aqap-banks-pab-dc")
            ))
            .mlSourceNames(mlFalseTrueCN)
            .sourceValues(falseTrueEN)
            .defaultValues(defaultFalse)
            .mustInput(Boolean.TRUE)
            .build();

    /**
     * Per-account item (isAccNo) holding the fee item code for collection and payment.
     * getSalaryBusiType reads it using the payer account as the object ID.
     */
    private static final PropertyConfigItem pab_dc_SalaryBusiType = PropertyConfigItem.builder()
            .key("pab_dc_SalaryBusiType")
            .mlName(new MultiLangEnumBridge(ResManager.loadKDString("代收付的费项代码", "BankBusinessConfig_11", "ebg-aqap-banks-pab-dc"), "BankBusinessConfig_11", "ebg-aqap-banks-pab-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge(ResManager.loadKDString("平安银行代收付的费项代码配置", "BankBusinessConfig_12", "ebg-aqap-banks-pab-dc"), "BankBusinessConfig_12", "ebg-aqap-banks-pab-dc")
            ))
            .isAccNo(true)
            .build();

    /**
     * Per-account item holding the entrusting unit's agreement number, read through
     * getSalaryAgreeNo with the payer account number.
     */
    private static final PropertyConfigItem pab_dc_SalaryAgreeNo = PropertyConfigItem.builder()
            .key("pab_dc_SalaryAgreeNo")
            .mlName(new MultiLangEnumBridge(ResManager.loadKDString("委托单位协议号", "BankBusinessConfig_13", "ebg-aqap-banks-pab-dc"), "BankBusinessConfig_13", "ebg-aqap-banks-pab-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge(ResManager.loadKDString("平安银行委托单位协议号配置。", "BankBusinessConfig_14", "ebg-aqap-banks-pab-dc"), "BankBusinessConfig_14", "ebg-aqap-banks-pab-dc")
            ))
            .isAccNo(true)
            .build();

    /**
     * Salary-payment item that names the connected payroll interface. The only allowed value and
     * the default is "4047", so the choice is fixed while the input is still required.
     */
    private static final PropertyConfigItem pab_dc_SALARY_SELECT = PropertyConfigItem.builder()
            .key("SALARY_SELECT")
            .mlName(new MultiLangEnumBridge(ResManager.loadKDString("关联接口", "BankBusinessConfig_15", "ebg-aqap-banks-pab-dc"), "BankBusinessConfig_15", "ebg-aqap-banks-pab-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge(ResManager.loadKDString("已对接的代发业务接口:。", "BankBusinessConfig_16", "ebg-aqap-banks-pab-dc"), "BankBusinessConfig_16", "ebg-aqap-banks-pab-dc"),
                    new MultiLangEnumBridge(ResManager.loadKDString("1)代发代扣申请XML接口[4047];", "BankBusinessConfig_40", "ebg-aqap-banks-pab-dc"), "BankBusinessConfig_40", "ebg-aqap-banks-pab-dc")))
            .mlSourceNames(Lists.newArrayList(
                    new MultiLangEnumBridge(ResManager.loadKDString("代发代扣申请XML接口[4047]。", "BankBusinessConfig_18", "ebg-aqap-banks-pab-dc"), "BankBusinessConfig_18", "ebg-aqap-banks-pab-dc")))
            .sourceValues(Lists.newArrayList("4047"))
            .defaultValues(Lists.newArrayList("4047"))
            .mustInput(true)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .build();

    /**
     * Read-only salary flag for same-bank payroll, defaulting to true through the inherited
     * true/false lists.
     */
    private static final PropertyConfigItem pab_dc_SALARY_SAME_BANK = PropertyConfigItem.builder()
            .key("SALARY_SAME_BANK")
            .mlName(new MultiLangEnumBridge(ResManager.loadKDString("是否支持同行代发工资", "BankBusinessConfig_19", "ebg-aqap-banks-pab-dc"), "BankBusinessConfig_19", "ebg-aqap-banks-pab-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge(ResManager.loadKDString("是否支持同行代发工资:", "BankBusinessConfig_20", "ebg-aqap-banks-pab-dc"), "BankBusinessConfig_20", "ebg-aqap-banks-pab-dc"),
                    new MultiLangEnumBridge(ResManager.loadKDString("1)是;", "BankBusinessConfig_41", "ebg-aqap-banks-pab-dc"), "BankBusinessConfig_41", "ebg-aqap-banks-pab-dc"),
                    new MultiLangEnumBridge(ResManager.loadKDString("2)否;", "BankBusinessConfig_42", "ebg-aqap-banks-pab-dc"), "BankBusinessConfig_42", "ebg-aqap-banks-pab-dc")))
            .mlSourceNames(mlTrueFalseCN)
            .sourceValues(trueFalseEN)
            .defaultValues(defaultTrue)
            .readonly(true)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .build();

    /**
     * Read-only salary flag for cross-bank payroll, built the same way as the same-bank flag, with
     * the same shared option label keys and a default of true.
     */
    private static final PropertyConfigItem pab_dc_SALARY_OTHER_BANK = PropertyConfigItem.builder()
            .key("SALARY_OTHER_BANK")
            .mlName(new MultiLangEnumBridge(ResManager.loadKDString("是否支持跨行代发工资。", "BankBusinessConfig_23", "ebg-aqap-banks-pab-dc"), "BankBusinessConfig_23", "ebg-aqap-banks-pab-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge(ResManager.loadKDString("是否支持跨行代发工资:", "BankBusinessConfig_24", "ebg-aqap-banks-pab-dc"), "BankBusinessConfig_24", "ebg-aqap-banks-pab-dc"),
                    new MultiLangEnumBridge(ResManager.loadKDString("1)是;", "BankBusinessConfig_41", "ebg-aqap-banks-pab-dc"), "BankBusinessConfig_41", "ebg-aqap-banks-pab-dc"),
                    new MultiLangEnumBridge(ResManager.loadKDString("2)否;", "BankBusinessConfig_42", "ebg-aqap-banks-pab-dc"), "BankBusinessConfig_42", "ebg-aqap-banks-pab-dc")))
            .mlSourceNames(mlTrueFalseCN)
            .sourceValues(trueFalseEN)
            .defaultValues(defaultTrue)
            .readonly(true)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .build();

    /**
     * Read-only batch size for the payroll interface. The only value and the default are both
     * "500", set with plain sourceNames instead of localized labels.
     */
    private static final PropertyConfigItem pab_dc_SALARY_BATCH_SIZE = PropertyConfigItem.builder()
            .key("SALARY_BATCH_SIZE")
            .mlName(new MultiLangEnumBridge(ResManager.loadKDString("每批笔数", "BankBusinessConfig_25", "ebg-aqap-banks-pab-dc"), "BankBusinessConfig_25", "ebg-aqap-banks-pab-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge(ResManager.loadKDString("代发接口每个批次支持的笔数", "BankBusinessConfig_26", "ebg-aqap-banks-pab-dc"), "BankBusinessConfig_26", "ebg-aqap-banks-pab-dc")))
            .sourceNames(Lists.newArrayList("500"))
            .sourceValues(Lists.newArrayList("500"))
            .defaultValues(Lists.newArrayList("500"))
            .readonly(true)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .build();

    /**
     * Read-only item asking whether bank-enterprise details are merged into one line. Its only
     * value and default is "toBeAdd", labelled with the to-be-supplemented text.
     */
    private static final PropertyConfigItem pab_dc_SALARY_DETAIL = PropertyConfigItem.builder()
            .key("SALARY_DETAIL")
            .mlName(new MultiLangEnumBridge(ResManager.loadKDString("银企交易明细是否汇总一条明细", "BankBusinessConfig_27", "ebg-aqap-banks-pab-dc"), "BankBusinessConfig_27", "ebg-aqap-banks-pab-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge(ResManager.loadKDString("银企交易明细是否汇总一条明细:", "BankBusinessConfig_28", "ebg-aqap-banks-pab-dc"), "BankBusinessConfig_28", "ebg-aqap-banks-pab-dc")))
            .mlSourceNames(Lists.newArrayList(
                    new MultiLangEnumBridge(ResManager.loadKDString("待补充", "BankBusinessConfig_29", "ebg-aqap-banks-pab-dc"), "BankBusinessConfig_29", "ebg-aqap-banks-pab-dc")))
            .sourceValues(Lists.newArrayList("toBeAdd"))
            .defaultValues(Lists.newArrayList("toBeAdd"))
            .readonly(true)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .build();

    /**
     * Online-banking counterpart of SALARY_DETAIL. It shares the same "toBeAdd" value and label
     * key.
     */
    private static final PropertyConfigItem pab_dc_SALARY_DETAIL_BANK = PropertyConfigItem.builder()
            .key("SALARY_DETAIL_BANK")
            .mlName(new MultiLangEnumBridge(ResManager.loadKDString("网银交易明细是否汇总一条明细", "BankBusinessConfig_30", "ebg-aqap-banks-pab-dc"), "BankBusinessConfig_30", "ebg-aqap-banks-pab-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge(ResManager.loadKDString("网银交易明细是否汇总一条明细:", "BankBusinessConfig_31", "ebg-aqap-banks-pab-dc"), "BankBusinessConfig_31", "ebg-aqap-banks-pab-dc")))
            .mlSourceNames(Lists.newArrayList(
                    new MultiLangEnumBridge(ResManager.loadKDString("待补充", "BankBusinessConfig_29", "ebg-aqap-banks-pab-dc"), "BankBusinessConfig_29", "ebg-aqap-banks-pab-dc")))
            .sourceValues(Lists.newArrayList("toBeAdd"))
            .defaultValues(Lists.newArrayList("toBeAdd"))
            .readonly(true)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .build();


    /**
     * Public note-message category item. Its description says code A00104 pairs with comefrom 12
     * and A00101 with comefrom 9, and A00104 is the default. Because it is public, other classes
     * can read it directly.
     */
    public static final PropertyConfigItem pab_dc_BWTYPE = PropertyConfigItem.builder()
            .key("BWType")
            .mlName(new MultiLangEnumBridge(ResManager.loadKDString("电票报文类别编号", "BankBusinessConfig_43", "ebg-aqap-banks-pab-dc"), "BankBusinessConfig_43", "ebg-aqap-banks-pab-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge(ResManager.loadKDString("如果报文类别编号为A00104则comefrom为12，如果如果报文类别编号为A00101则comefrom为9。", "BankBusinessConfig_44", "ebg-aqap-banks-pab-dc"), "BankBusinessConfig_44", "ebg-aqap-banks-pab-dc")))
            .sourceNames(Lists.newArrayList("A00104","A00101"))
            .sourceValues(Lists.newArrayList("A00104","A00101"))
            .defaultValues(Lists.newArrayList("A00104"))
            .mustInput(true)
            .type(BankPropertyConfigType.NOTE_PARAM.getName())
            .build();

    /**
     * Chooses which interface serves up-transfer and down-allocation: "4052" for manual group
     * collection and allocation (the default) or "4004" for enterprise account fund transfer. Its
     * name and description are built directly from literals and not through
     * ResManager.loadKDString. isAllocationToCompanyPay reads this item.
     */
    private static final PropertyConfigItem pab_dc_isallocationtocompany = PropertyConfigItem.builder()
            .key("pab_dc_isallocationtocompany")
            .mlName(new MultiLangEnumBridge("上划下拨接口选择", "BankBusinessConfig_78", "ebg-aqap-banks-pab-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("上划下拨接口选择：", "BankBusinessConfig_79", "ebg-aqap-banks-pab-dc"),
                    new MultiLangEnumBridge("1）集团内手工归集下拨（4052），默认选项；", "BankBusinessConfig_80", "ebg-aqap-banks-pab-dc"),
                    new MultiLangEnumBridge("2）企业帐户资金划转（4004）；", "BankBusinessConfig_81", "ebg-aqap-banks-pab-dc")))

                    .mlSourceNames(Lists.newArrayList(
                            new MultiLangEnumBridge("集团内手工归集下拨（4052），默认选项", "BankBusinessConfig_108", "ebg-aqap-banks-pab-dc"),
                            new MultiLangEnumBridge("企业帐户资金划转（4004）", "BankBusinessConfig_109", "ebg-aqap-banks-pab-dc")))
            .sourceValues(Lists.newArrayList("4052", "4004"))
            .defaultValues(Lists.newArrayList("4052"))
            .type(BankPropertyConfigType.ALLOCATION_PAY_PARAM.getName())
            .mustInput(true)
            .build();

    /**
     * Chooses the interface for cross-bank payments: "4004" (the default) or "KHKF03" for large
     * payments offered around the clock. isOtherBankPayUse4004 reads this item.
     */
    private static final PropertyConfigItem pab_dc_other_bank_pay_select = PropertyConfigItem.builder()
            .key("pab_dc_other_bank_pay_select")
            .mlName(new MultiLangEnumBridge("跨行付款接口选择", "BankBusinessConfig_82", "ebg-aqap-banks-pab-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("跨行付款接口选择：", "BankBusinessConfig_83", "ebg-aqap-banks-pab-dc"),
                    new MultiLangEnumBridge("1）4004（企业单笔资金划转），标准跨行付款接口，默认选项", "BankBusinessConfig_84", "ebg-aqap-banks-pab-dc"),
                    new MultiLangEnumBridge("2）KHKF03（单笔付款申请），大额付款7*24小时接口；", "BankBusinessConfig_85", "ebg-aqap-banks-pab-dc")))
            .mlSourceNames(Lists.newArrayList(
                    new MultiLangEnumBridge("4004（企业单笔资金划转）", "BankBusinessConfig_86", "ebg-aqap-banks-pab-dc"),
                    new MultiLangEnumBridge("KHKF03（单笔付款申请）", "BankBusinessConfig_87", "ebg-aqap-banks-pab-dc")))
            .sourceValues(Lists.newArrayList("4004", "KHKF03"))
            .defaultValues(Lists.newArrayList("4004"))
            .type(BankPropertyConfigType.PAY_BIZ_PARAM.getName())
            .mustInput(true)
            .build();

    /**
     * Builds the list of items offered for this bank version. It takes the inherited items chosen
     * by the five flags, adds this class's own items, and then applies the account-type labels.
     */
    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {

        // addAll is called on the list returned here, so getBankAddtionalPropertyConfigItems must
        // return a modifiable list. Otherwise addAll throws.
        List<PropertyConfigItem> bankProp = getBankAddtionalPropertyConfigItems(true, false, false, true, true);

        // The list order sets the order of the added items. The static fields declared later in
        // the class are already initialized here, since all static initializers run when the class
        // is loaded, before any instance method.
        bankProp.addAll(Lists.newArrayList(PAB_DC_DetailDesc, PAB_DC_isAddKDFlagToPay, pab_dc_SalaryBusiType,
                pab_dc_SalaryAgreeNo,
                PAYMENT_SINGLE_ROUTE,
                pab_dc_BWTYPE, pab_dc_isallocationtocompany,pab_dc_other_bank_pay_select,
                PAYMENT_FIX_SERIAL_NUM));
        // 增加账户类型特殊处理
        specialAccNoTypeMl(bankProp, Lists.newArrayList(
                new MultiLangEnumBridge(ResManager.loadKDString("普通类", "BankBusinessConfig_32", "ebg-aqap-banks-pab-dc"), "BankBusinessConfig_32", "ebg-aqap-banks-pab-dc"),
                new MultiLangEnumBridge(ResManager.loadKDString("定期户", "BankBusinessConfig_33", "ebg-aqap-banks-pab-dc"), "BankBusinessConfig_33", "ebg-aqap-banks-pab-dc")
        ), Lists.newArrayList("normal", "fixed"));
        // The same mutable list is returned, now holding the inherited items, the added items and
        // the account-type adjustments.
        return bankProp;
    }

    /**
     * Yes/no item, default true, that decides whether repeated submissions of one payment order,
     * such as a retry after failure, reuse the same bank serial number so the bank can detect
     * duplicates. Its description limits this to single-payment interfaces.
     */
    private static final PropertyConfigItem PAYMENT_FIX_SERIAL_NUM = PropertyConfigItem.builder()
            .key("payment_fix_serial_num")
            .mlName(new MultiLangEnumBridge("同笔付款单是否使用相同银行流水号。", "BankBusinessConfig_88", "ebg-aqap-banks-pab-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("仅支持单笔接口，同一笔付款单提交给银行的多次付款指令（例如失败重付）可以使用银行流水号加强重复付款检验，即使用相同流水号.提交给银行，由银行端进行重复付款校验。", "BankBusinessConfig_89", "ebg-aqap-banks-pab-dc")))
            .mlSourceNames(mlTrueFalseCN)
            .sourceValues(trueFalseEN)
            .defaultValues(defaultTrue)
            .mustInput(true)
            .build();

    /**
     * Route for single payments through interface 4004. "NY" follows the order's own urgent or
     * normal flag and is the default, while "S" sends every payment as extra-urgent through the
     * super-network channel. isSuperSinglePay checks for "S".
     */
    private static final PropertyConfigItem PAYMENT_SINGLE_ROUTE = PropertyConfigItem.builder()
            .key("payment_single_route")
            .mlName(new MultiLangEnumBridge("企业单笔资金划转【4004】付款路由", "BankBusinessConfig_90", "ebg-aqap-banks-pab-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("企业单笔资金划转【4004】付款路由选择", "BankBusinessConfig_91", "ebg-aqap-banks-pab-dc"),
                    new MultiLangEnumBridge("1）普通/加急：即根据付款单提交付款时是否开启加急支付进行处理；选择加急则在付款提交银行时转账加急状态为加急、如果未选择加急，则付款提交时转账加急状态为普通；", "BankBusinessConfig_92", "ebg-aqap-banks-pab-dc"),
                    new MultiLangEnumBridge("2）超网通道：即付款单提交银行时加急状态为特急；特急单据付款支持7*24小时付款，平均2分钟到账。", "BankBusinessConfig_93", "ebg-aqap-banks-pab-dc")))
            .mlSourceNames(Lists.newArrayList(
                    new MultiLangEnumBridge("普通/加急", "BankBusinessConfig_94", "ebg-aqap-banks-pab-dc"),
                    new MultiLangEnumBridge("超网通道", "BankBusinessConfig_95", "ebg-aqap-banks-pab-dc")))
            .sourceValues(Lists.newArrayList("NY", "S"))
            .defaultValues(Lists.newArrayList("NY"))
            .mustInput(true)
            .type(BankPropertyConfigType.PAY_BIZ_PARAM.getName())
            .build();

    /**
     * Compares without regard to case, so "4004" or any case variant gives true, and "KHKF03"
     * gives false. A null current value also gives false, because equalsIgnoreCase(null) returns
     * false.
     */
    public static boolean isOtherBankPayUse4004() {
        return "4004".equalsIgnoreCase(pab_dc_other_bank_pay_select.getCurrentValue());
    }

    /**
     * Returns true only for "4004" (enterprise fund transfer). The default "4052" or a null value
     * gives false, which selects the group collection and allocation path.
     */
    public static boolean isAllocationToCompanyPay() {
        return "4004".equalsIgnoreCase(pab_dc_isallocationtocompany.getCurrentValue());
    }

    /**
     * Reads the account type stored for accNo through BankAcntPropertyConfig. It is true only when
     * that type is "fixed", one of the two values attached by specialAccNoTypeMl in
     * getAllPropertyConfigItems.
     */
    public static boolean isFixedAcnt(String accNo) {
        return "fixed".equalsIgnoreCase(BankAcntPropertyConfig.getAccType(accNo));
    }

    /**
     * True only when the route value is "S" in any case. The default "NY" gives false, so the
     * payment's own urgency flag applies.
     */
    public static boolean isSuperSinglePay() {
        return "S".equalsIgnoreCase(PAYMENT_SINGLE_ROUTE.getCurrentValue());
    }

    /**
     * True only when the free-text summary setting equals "purpose", ignoring case.
     */
    public static boolean isPurposeAsAbstract() {
        return "purpose".equalsIgnoreCase(PAB_DC_DetailDesc.getCurrentValue());
    }

    /**
     * True only when the free-text summary setting equals "merge", ignoring case. It can never be
     * true at the same time as isPurposeAsAbstract, since one value cannot equal both words.
     */
    public static boolean isMergeAsAbstract() {
        return "merge".equalsIgnoreCase(PAB_DC_DetailDesc.getCurrentValue());
    }

    /**
     * Looks up the fee item code stored for payAccNo, because this item is kept per account.
     */
    public static String getSalaryBusiType(String payAccNo) {
        return pab_dc_SalaryBusiType.getCurrentValueWithObjectID(payAccNo);
    }

    /**
     * Looks up the agreement number stored for payAccNo in the same per-account way.
     */
    public static String getSalaryAgreeNo(String payAccNo) {
        return pab_dc_SalaryAgreeNo.getCurrentValueWithObjectID(payAccNo);
    }

    /**
     * Converts the stored KD-mark choice to a boolean. The listed default value for this item is
     * false.
     */
    public static boolean isAddKDFlagToPay() {
        return PAB_DC_isAddKDFlagToPay.getCurrentValueAsBoolean();
    }
}
