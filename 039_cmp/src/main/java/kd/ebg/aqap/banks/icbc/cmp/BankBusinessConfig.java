/*
 * Defines the bank-specific settings a user can configure for this bank channel, and offers typed
 * static readers that payment, detail-query, receipt and payroll code call to branch on those
 * settings. Each setting is a static final PropertyConfigItem, built once when the class is
 * initialised. It carries a key, localized name and description lines, allowed values with
 * matching display names, a default, and flags such as mustInput, readonly or isHide.
 * getAllPropertyConfigItems merges most of these items into the list the base class returns, so
 * the framework can present and store them. The static readers then query the same shared item
 * objects through getCurrentValue and its typed variants, so they return whatever value is
 * currently in effect for that item rather than anything held by an instance.
 */
package kd.ebg.aqap.banks.icbc.cmp;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfigType;
import kd.ebg.aqap.common.framework.properties.LinkPayConfig;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.egf.common.constant.ConfigInputType;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

/**
 * The instance methods answer the framework's questions about this configuration set, while the
 * static methods below are called directly by business code. Both rely on the same static items,
 * so every instance shares one set of definitions.
 */
public class BankBusinessConfig extends BankPropertyConfig {

    /**
     * Fixed identifier of this configuration set. The same text begins several item keys below,
     * such as ICBC_CMP_payment_model, but those keys are separate literals, so changing this value
     * does not rename them.
     */
    public String getBankVersionID() {
        return "ICBC_CMP";
    }


    /**
     * Chooses between the two batch personal-debit submit interfaces. The stored values are
     * payment_normal, the default summary-accounting variant, and payment_perdis. isPaymetByPerdis
     * tests only for payment_perdis, so the default yields false there.
     */
    private static final PropertyConfigItem ICBC_CMP_payment_model = PropertyConfigItem
            .builder()
            .key("ICBC_CMP_payment_model")
            .mlName(new MultiLangEnumBridge("对私扣款交易方式", "BankBusinessConfig_0", "ebg-aqap-banks-icbc-cmp"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("对私扣款交易方式:", "BankBusinessConfig_106", "ebg-aqap-banks-icbc-cmp"),
                    new MultiLangEnumBridge("1)批扣个人指令提交汇总记帐：采用'批扣个人指令提交汇总记帐'接口;默认方式", "BankBusinessConfig_107", "ebg-aqap-banks-icbc-cmp"),
                    new MultiLangEnumBridge("2)批扣个人指令提交：采用'批扣个人指令提交'接口。", "BankBusinessConfig_108", "ebg-aqap-banks-icbc-cmp")))
            .mlSourceNames(
                    Lists.newArrayList(
                            new MultiLangEnumBridge("批扣个人指令提交汇总记帐(PERDISCOL)", "BankBusinessConfig_4",
                                    "ebg-aqap-banks-icbc-cmp"),
                            new MultiLangEnumBridge("批扣个人指令提交(PERDIS)", "BankBusinessConfig_5", "ebg-aqap-banks-icbc-cmp")))
            .sourceValues(Lists.newArrayList("payment_normal", "payment_perdis"))
            .defaultValues(Lists.newArrayList("payment_normal")).mustInput(Boolean.TRUE).build();

    /**
     * Three-way switch for routing personal payments through the corporate payment-instruction
     * interface. The display names are listed in the same order as the values: 不切换 with "false",
     * 完全切换 with "true", 部分转对公 with "part". The description lines list full switching first, so
     * they do not follow that order. isIndividualToCompany returns the raw string, so callers have
     * to handle "part" as well as the two boolean-like values.
     */
    private static final PropertyConfigItem icbc_cmp_isIndividualToCompany = PropertyConfigItem
            .builder()
            .key("icbc_cmp_isIndividualToCompany")
            .mlName(new MultiLangEnumBridge("对私转对公接口付款", "BankBusinessConfig_6", "ebg-aqap-banks-icbc-cmp"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("是否采用对私(汇总记账[PAYPERCOL]，企业财务室指令[PAYPER])转对公接口(支付指令[PAYENT])付款方式:",
                            "BankBusinessConfig_109", "ebg-aqap-banks-icbc-cmp"),
                    new MultiLangEnumBridge("1)完全切换：对私转对公付款(包括普通付款和代发)", "BankBusinessConfig_110", "ebg-aqap-banks-icbc-cmp"),
                    new MultiLangEnumBridge("2)不切换：对私不转对公付款，默认方式", "BankBusinessConfig_9", "ebg-aqap-banks-icbc-cmp"),
                    new MultiLangEnumBridge("3)部分转对公：即对私单据转对公支付接口；代发单据使用标准代发接口", "BankBusinessConfig_75", "ebg-aqap-banks-icbc-cmp")))
            .mlSourceNames(
                    Lists.newArrayList(
                            new MultiLangEnumBridge("不切换", "BankBusinessConfig_76", "ebg-aqap-banks-icbc-cmp"),
                            new MultiLangEnumBridge("完全切换", "BankBusinessConfig_79", "ebg-aqap-banks-icbc-cmp"),
                            new MultiLangEnumBridge("部分转对公", "BankBusinessConfig_80", "ebg-aqap-banks-icbc-cmp")))
            .sourceValues(
                    Lists.newArrayList("false", "true", "part"))
            .defaultValues(defaultFalse).mustInput(Boolean.TRUE).build();

    /**
     * Selects the transaction-detail query family. "senior", the default, uses the advanced detail
     * query, which may need separate activation with the bank. "basic" uses the separate same-day
     * and historical detail queries. The value is stored under the key icbc_cmp_DetailType.
     */
    private static final PropertyConfigItem icbc_cmp_DetailType = PropertyConfigItem
            .builder()
            .key("icbc_cmp_DetailType")
            .mlName(new MultiLangEnumBridge("交易明细接口选择", "BankBusinessConfig_10", "ebg-aqap-banks-icbc-cmp"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("工行提供了高级明细查询接口，使用该接口，可能需要另外开通:",
                            "BankBusinessConfig_111", "ebg-aqap-banks-icbc-cmp"),
                    new MultiLangEnumBridge("1)新:采用'高级明细查询'接口查询交易明细。如有条件，建议使用该接口。使用该接口，可能需要另外开通;默认采用。",
                            "BankBusinessConfig_112", "ebg-aqap-banks-icbc-cmp"),
                    new MultiLangEnumBridge("2)旧:采用'查询当日明细'和'查询历史明细'接口查询交易明细。",
                            "BankBusinessConfig_113", "ebg-aqap-banks-icbc-cmp")))
            .mlSourceNames(
                    Lists.newArrayList(
                            new MultiLangEnumBridge("新", "BankBusinessConfig_14", "ebg-aqap-banks-icbc-cmp"),
                            new MultiLangEnumBridge("旧", "BankBusinessConfig_15", "ebg-aqap-banks-icbc-cmp")))
            .sourceValues(
                    Lists.newArrayList("senior", "basic"))
            .defaultValues(Lists.newArrayList("senior")).mustInput(Boolean.TRUE).build();

    /**
     * Switches between the older uncompressed transfer interface, which the description limits to
     * 150 transfers per submission, and the newer compressed one, limited to 1000. Its options
     * come from the inherited lists mlFalseTrueCN and falseTrueEN. isUseZipInterface compares the
     * stored text with "true".
     */
    private static final PropertyConfigItem icbc_cmp_payment_zip = PropertyConfigItem
            .builder()
            .key("icbc_cmp_payment_zip")
            .mlName(new MultiLangEnumBridge("工行转账新接口", "BankBusinessConfig_16", "ebg-aqap-banks-icbc-cmp"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("是否采用工行转账新接口:", "BankBusinessConfig_114", "ebg-aqap-banks-icbc-cmp"),

                    new MultiLangEnumBridge("1)否:继续使用原来的接口(数据未压缩,一次最大提交150笔转账)",
                            "BankBusinessConfig_115", "ebg-aqap-banks-icbc-cmp"),
                    new MultiLangEnumBridge("2)是:使用工行新接口(压缩交易数据,一次最大提交1000笔转账)", "BankBusinessConfig_116",
                            "ebg-aqap-banks-icbc-cmp")))
            .mlSourceNames(mlFalseTrueCN).sourceValues(falseTrueEN)
            .defaultValues(defaultFalse).mustInput(Boolean.TRUE).build();


    /**
     * Chooses single submission or system batch packaging for corporate payments. Its options come
     * from falseTrueEN, and isSinglePay reads them through getCurrentValueAsBoolean rather than by
     * string comparison.
     */
    private static final PropertyConfigItem icbc_cmp_isSinglePay = PropertyConfigItem
            .builder()
            .key("icbc_cmp_isSinglePay")
            .mlName(new MultiLangEnumBridge("对公支付业务是否使用单笔付款", "BankBusinessConfig_20", "ebg-aqap-banks-icbc-cmp"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("对公支付采用批量还是单笔支付方式:", "BankBusinessConfig_117", "ebg-aqap-banks-icbc-cmp"),
                    new MultiLangEnumBridge("1)否:对公支付采用系统批量打包方式;默认采用。",
                            "BankBusinessConfig_118", "ebg-aqap-banks-icbc-cmp"),
                    new MultiLangEnumBridge("2)是:对公支付采用单笔提交银行方式。", "BankBusinessConfig_119", "ebg-aqap-banks-icbc-cmp")))

            .mlSourceNames(mlFalseTrueCN).sourceValues(falseTrueEN)
            .defaultValues(defaultFalse).mustInput(Boolean.TRUE).build();

    /**
     * Hidden item (isHide) with two values. "linkpay", the default, keeps linked payment as two
     * separate transfers, an allocation and an external payment. "linkpayToCompany" sends it as an
     * ordinary payment. islinkpayToCommonPay matches only the second value, ignoring case.
     */
    private static final PropertyConfigItem icbc_cmp_isLinkpayToCompany = PropertyConfigItem
            .builder()
            .key("icbc_cmp_isLinkpayToCompany")
            .mlName(new MultiLangEnumBridge("联动支付是否需要走普通支付。", "BankBusinessConfig_24", "ebg-aqap-banks-icbc-cmp"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("联动支付是否需要走普通支付:", "BankBusinessConfig_120", "ebg-aqap-banks-icbc-cmp"),
                    new MultiLangEnumBridge("1)否 ：联动支付不走普通支付,(分为下拨和对外支付两笔支付).默认方式;", "BankBusinessConfig_121",
                            "ebg-aqap-banks-icbc-cmp"),
                    new MultiLangEnumBridge("2)是 ：联动支付走普通支付,客户和银行之间有联动支付协议的。",
                            "BankBusinessConfig_122", "ebg-aqap-banks-icbc-cmp")))
            .mlSourceNames(Lists.newArrayList(
                    new MultiLangEnumBridge("否", "BankBusinessConfig_28", "ebg-aqap-banks-icbc-cmp"),
                    new MultiLangEnumBridge("是", "BankBusinessConfig_29", "ebg-aqap-banks-icbc-cmp")))
            .sourceValues(Lists.newArrayList("linkpay", "linkpayToCompany"))
            .defaultValues(Lists.newArrayList("linkpay")).mustInput(Boolean.TRUE).isHide(true).build();

    /**
     * Picks which field of the liquidity account-quota query is reported as the available balance.
     * The values name the field: QFACCTMEAS_ABALANCE (the default), QFACCTMEAS_AVAPAYAMT and
     * QFACCTMEAS_RESERVED2. Only the last two have their own readers below, so the default shows
     * up as both readers returning false.
     */
    private static final PropertyConfigItem icbc_cmp_AvailableBalanceType = PropertyConfigItem
            .builder()
            .key("icbc_cmp_AvailableBalanceType")
            .mlName(new MultiLangEnumBridge("资金池账户可用余额取值类型。", "BankBusinessConfig_30", "ebg-aqap-banks-icbc-cmp"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("可用余额取值类型:", "BankBusinessConfig_123", "ebg-aqap-banks-icbc-cmp"),
                    new MultiLangEnumBridge("1)可用余额：高级全球现金管理流动性产品账户额度查询接口的'可用余额'",
                            "BankBusinessConfig_124", "ebg-aqap-banks-icbc-cmp"),
                    new MultiLangEnumBridge("2)可支付金额：高级全球现金管理流动性产品账户额度查询接口的'可支付金额'",
                            "BankBusinessConfig_125", "ebg-aqap-banks-icbc-cmp"),
                    new MultiLangEnumBridge("3)已借出款金额:高级全球现金管理流动性产品账户额度查询接口的'成员账户已借出款金额'",
                            "BankBusinessConfig_126", "ebg-aqap-banks-icbc-cmp")))
            .mlSourceNames(Lists.newArrayList(
                    new MultiLangEnumBridge("可用余额", "BankBusinessConfig_35", "ebg-aqap-banks-icbc-cmp"),
                    new MultiLangEnumBridge("可支付金额", "BankBusinessConfig_36", "ebg-aqap-banks-icbc-cmp"),
                    new MultiLangEnumBridge("已借出款金额", "BankBusinessConfig_37", "ebg-aqap-banks-icbc-cmp")))
            .sourceValues(Lists.newArrayList("QFACCTMEAS_ABALANCE",
                    "QFACCTMEAS_AVAPAYAMT", "QFACCTMEAS_RESERVED2"))
            .defaultValues(Lists.newArrayList("QFACCTMEAS_ABALANCE")).mustInput(Boolean.TRUE).build();

    /**
     * Free-form list of entrusted-loan account numbers, bounded by minValueNum 0 and maxValueNum
     * 200, with no option lists and no default. isLoanAccountPool returns true only when both the
     * payer and the payee account appear in this list.
     */
    private static final PropertyConfigItem icbc_cmp_LoanAccount_Pool = PropertyConfigItem
            .builder()
            .key("icbc_cmp_LoanAccount_Pool")
            .mlName(new MultiLangEnumBridge("委贷账户池", "BankBusinessConfig_42", "ebg-aqap-banks-icbc-cmp"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge(
                    "委贷账户进行付款，先与委贷账户池账号进行匹配来判断走哪个接口。如果付款方和收款方都是委贷账户则走委贷接口。",
                    "BankBusinessConfig_43", "ebg-aqap-banks-icbc-cmp")))
            .minValueNum(0).maxValueNum(200).build();

    /**
     * Account numbers of provident-fund accounts, bounded by maxValueNum 200. The description says
     * payments to these accounts must be handled as inter-bank transfers. getFundAccountPool hands
     * the current values to callers, who check membership themselves.
     */
    private static final PropertyConfigItem icbc_cmp_FundAccount_Pool = PropertyConfigItem
            .builder()
            .key("icbc_cmp_FundAccount_Pool")
            .mlName(new MultiLangEnumBridge("公积金账户池", "BankBusinessConfig_44", "ebg-aqap-banks-icbc-cmp"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge(
                    "给工行公积金账户进行付款，需要按跨行付款处理。在此处配置公积金账号，每行一个账号。",
                    "BankBusinessConfig_45", "ebg-aqap-banks-icbc-cmp")))
            .minValueNum(0).maxValueNum(200).build();

    /**
     * Merge mode, stored under the key icbc_cmp_isMerge rather than the field name. The values are
     * "eas", "summary" and "finance". "eas" is the default: it follows the settlement mode the
     * business sends, using summary accounting when payments are merged and finance-room
     * instructions otherwise. isEas, isSummary and isFinance each test one value
     * case-insensitively, so at most one of them is true for any current value.
     */
    private static final PropertyConfigItem ICBC_CMP_ISMERGE = PropertyConfigItem
            .builder()
            .key("icbc_cmp_isMerge")
            .mlName(new MultiLangEnumBridge("是否需要并笔", "BankBusinessConfig_46", "ebg-aqap-banks-icbc-cmp"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("是否需要并笔,如果未配置则不走委贷接口:",
                            "BankBusinessConfig_130", "ebg-aqap-banks-icbc-cmp"),
                    new MultiLangEnumBridge(
                            "1)默认 ：按业务提交的结算方式，并笔支付时走汇总记账方式(PAYPERCOL)，否则走财务室指令方式(PAYPER)，默认方式。",
                            "BankBusinessConfig_131", "ebg-aqap-banks-icbc-cmp"),
                    new MultiLangEnumBridge("2)汇总记账 ：汇总记账方式(PAYPERCOL)。", "BankBusinessConfig_132",
                            "ebg-aqap-banks-icbc-cmp"),
                    new MultiLangEnumBridge("3)财务室指令：财务室指令方式(PAYPER)。", "BankBusinessConfig_50",
                            "ebg-aqap-banks-icbc-cmp")))
            .mlSourceNames(Lists.newArrayList(
                            new MultiLangEnumBridge("默认", "BankBusinessConfig_51", "ebg-aqap-banks-icbc-cmp"),
                            new MultiLangEnumBridge("汇总记账", "BankBusinessConfig_52", "ebg-aqap-banks-icbc-cmp"),
                            new MultiLangEnumBridge("财务室指令", "BankBusinessConfig_53", "ebg-aqap-banks-icbc-cmp")))
            .sourceValues(Lists.newArrayList(
                    "eas", "summary", "finance"))
            .defaultValues(Lists.newArrayList("eas")).mustInput(Boolean.TRUE).build();


    /**
     * Click-text input (ConfigInputType.CLICK_TEXT) that controls how the transaction-detail
     * summary is filled. It is stored under the key detail_note_select and has no option lists,
     * default or mustInput flag. choosePS therefore returns whatever text is current.
     */
    private static final PropertyConfigItem ICBC_CMP_P_S_CHOOSE = PropertyConfigItem
            .builder()
            .key("detail_note_select")
            .mlName(new MultiLangEnumBridge("交易明细摘要取值", "BankBusinessConfig_54", "ebg-aqap-banks-icbc-cmp"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("交易明细摘要取值", "BankBusinessConfig_54", "ebg-aqap-banks-icbc-cmp")))
            .inputType(ConfigInputType.CLICK_TEXT.getInputType())
            .build();

    /**
     * Selects the source of bizRefNo in transaction details. "timeStamp" uses the bank's Time
     * field, "orderNo" (the default) uses the instruction number, and "onlySequence" uses the bank
     * transaction serial number. The type BAL_DETAIL_PARAM groups it with the balance and detail
     * parameters, and chooseBizRefNo returns the raw value for callers to switch on.
     */
    private static final PropertyConfigItem ICBC_CMP_BIZREFNO_CHOOSE = PropertyConfigItem
            .builder()
            .key("ICBC_CMP_BIZREFNO_CHOOSE")
            .mlName(new MultiLangEnumBridge("业务参考号取值", "BankBusinessConfig_55", "ebg-aqap-banks-icbc-cmp"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("业务参考号取值:", "BankBusinessConfig_133", "ebg-aqap-banks-icbc-cmp"),
                    new MultiLangEnumBridge("1)时间戳：查询交易明细时，字段bizRefNo使用银行返回的时间戳(Time字段)",
                            "BankBusinessConfig_134", "ebg-aqap-banks-icbc-cmp"),
                    new MultiLangEnumBridge("2)指令编号：查询交易明细时，字段bizRefNo使用银行返回的指令编号，默认方式",
                            "BankBusinessConfig_135", "ebg-aqap-banks-icbc-cmp"),
                    new MultiLangEnumBridge("3)银行交易流水号:查询交易明细时，字段bizRefNo使用银行返回的银行交易流水号",
                            "BankBusinessConfig_153", "ebg-aqap-banks-icbc-cmp")))
            .mlSourceNames(Lists.newArrayList(
                    new MultiLangEnumBridge("时间戳", "BankBusinessConfig_59", "ebg-aqap-banks-icbc-cmp"),
                    new MultiLangEnumBridge("指令编号", "BankBusinessConfig_60", "ebg-aqap-banks-icbc-cmp"),
                    new MultiLangEnumBridge("银行交易流水号", "BankBusinessConfig_154", "ebg-aqap-banks-icbc-cmp")))
            .sourceValues(Lists.newArrayList(
                    "timeStamp", "orderNo", "onlySequence"))
            .defaultValues(Lists.newArrayList("orderNo")).mustInput(Boolean.TRUE).type(BankPropertyConfigType.BAL_DETAIL_PARAM.getName()).build();


    /**
     * The key is "RECEIPT_FORMAT" and the configured default is "XML", so isReceiptMethod returns
     * true unless FILE is chosen.
     */
    private static final PropertyConfigItem ICBC_CMP_RECEIPTMETHOD = PropertyConfigItem
            .builder()
            .key("RECEIPT_FORMAT")
            .mlName(new MultiLangEnumBridge("回单获取方式", "BankBusinessConfig_61", "ebg-aqap-banks-icbc-cmp"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge(
                            "获取回单选用的方式:", "BankBusinessConfig_136", "ebg-aqap-banks-icbc-cmp"),
                    new MultiLangEnumBridge(
                            "1)报文：通过XML报文获取回单信息通过套打模板生成，默认方式",
                            "BankBusinessConfig_137", "ebg-aqap-banks-icbc-cmp"),
                    new MultiLangEnumBridge(
                            "2)文件：通过获取银行推送的回单zip文件包获取，需要使用金蝶银企电子回单系统。",
                            "BankBusinessConfig_138", "ebg-aqap-banks-icbc-cmp")))
            .mlSourceNames(Lists.newArrayList(
                    new MultiLangEnumBridge("报文", "BankBusinessConfig_65", "ebg-aqap-banks-icbc-cmp"),
                    new MultiLangEnumBridge("文件", "BankBusinessConfig_66", "ebg-aqap-banks-icbc-cmp")))
            .sourceValues(Lists.newArrayList(
                    "XML", "FILE"))
            .defaultValues(Lists.newArrayList("XML")).mustInput(Boolean.TRUE).type(BankPropertyConfigType.RECEIPT_PARAM.getName()).build();

    /**
     * Controls whether fund allocation (GCOLDIS) turns on settlement. Per the description,
     * settlement sets DayCalFlag to 1 and no settlement leaves it empty. The display names 结算 and
     * 不结算 are listed in the same order as trueFalseEN, with defaultTrue as the default.
     * chooseAllocationMethod parses the stored text with Boolean.parseBoolean.
     */
    private static final PropertyConfigItem ICBC_CMP_ALLOCATION_METHOD = PropertyConfigItem
            .builder()
            .key("ICBC_CMP_ALLOCATION_METHOD")
            .mlName(new MultiLangEnumBridge("资金划拨是否开启结算功能", "BankBusinessConfig_67", "ebg-aqap-banks-icbc-cmp"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge(
                            "资金划拨(GCOLDIS)是否开启结算功能:", "BankBusinessConfig_139", "ebg-aqap-banks-icbc-cmp"),
                    new MultiLangEnumBridge(
                            "1)结算：使用结算功能，字段DayCalFlag为1，默认方式",
                            "BankBusinessConfig_140", "ebg-aqap-banks-icbc-cmp"),
                    new MultiLangEnumBridge(
                            "2)不结算：不使用结算功能，字段DayCalFlag为空。",
                            "BankBusinessConfig_141", "ebg-aqap-banks-icbc-cmp")))
            .mlSourceNames(Lists.newArrayList(
                    new MultiLangEnumBridge("结算", "BankBusinessConfig_71", "ebg-aqap-banks-icbc-cmp"),
                    new MultiLangEnumBridge("不结算", "BankBusinessConfig_72", "ebg-aqap-banks-icbc-cmp")))
            .sourceValues(trueFalseEN)
            .defaultValues(defaultTrue).mustInput(Boolean.TRUE).build();


    /**
     * Whether the postscript is truncated before it is sent. The description gives limits of 60
     * characters for inter-bank and 100 for same-bank transfers. The item is typed PAY_BIZ_PARAM,
     * and isPostScriptIntercept treats only a case-insensitive "true" as enabled.
     */
    private static final PropertyConfigItem ICBC_CMP_POSTSCRIPT_INTERCEPT = PropertyConfigItem
            .builder()
            .key("ICBC_CMP_PostScript_Intercept")
            .mlName(new MultiLangEnumBridge("工行附言是否需要截取", "BankBusinessConfig_73", "ebg-aqap-banks-icbc-cmp"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge(
                            "工行附言是否需要截取:", "BankBusinessConfig_142", "ebg-aqap-banks-icbc-cmp"),
                    new MultiLangEnumBridge(
                            "1)是：附言进行截取，跨行截取长度为60，同行截取长度为100",
                            "BankBusinessConfig_143", "ebg-aqap-banks-icbc-cmp"),
                    new MultiLangEnumBridge(
                            "2)否：附言不进行截取，直接打包发送给银行，默认方式。",
                            "BankBusinessConfig_144", "ebg-aqap-banks-icbc-cmp")))
            .mlSourceNames(mlTrueFalseCN)
            .sourceValues(trueFalseEN)
            .defaultValues(defaultFalse)
            .mustInput(Boolean.TRUE).type(BankPropertyConfigType.PAY_BIZ_PARAM.getName()).build();


    /**
     * Account number used to check connectivity to the front-end machine, bounded by maxValueNum
     * 1. getPingAccNo returns it as a plain string.
     */
    private static final PropertyConfigItem ICBC_CMP_PING_ACCNO = PropertyConfigItem
            .builder()
            .key("ICBC_CMP_PING_ACCNO")
            .mlName(new MultiLangEnumBridge("前置机连通性校验使用的账号。", "BankBusinessConfig_77", "ebg-aqap-banks-icbc-cmp"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge(
                            "前置机连通性校验使用的账号。", "BankBusinessConfig_77", "ebg-aqap-banks-icbc-cmp")))
            .minValueNum(0).maxValueNum(1).build();


    /**
     * Maximum number of payments per batch for the payment-instruction submit interface, offered
     * only as "5" or "150" (the default). For example, with 150, a run of 320 payments needs three
     * batches: 150, 150 and 20.
     */
    private static final PropertyConfigItem ICBC_CMP_PAYNET_BATCH_NUM = PropertyConfigItem
            .builder()
            .key("ICBC_CMP_PAYNET_BATCH_NUM")
            .mlName(new MultiLangEnumBridge("支付指令提交接口单批最大付款笔数。", "BankBusinessConfig_78", "ebg-aqap-banks-icbc-cmp"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("支付指令提交接口一个批次最大的付款笔数:", "BankBusinessConfig_145", "ebg-aqap-banks-icbc-cmp"),
                    new MultiLangEnumBridge("1)5笔作为一个批次", "BankBusinessConfig_146", "ebg-aqap-banks-icbc-cmp"),
                    new MultiLangEnumBridge("2)150笔作为一个批次，默认方式。", "BankBusinessConfig_147", "ebg-aqap-banks-icbc-cmp")
            ))
            .mlSourceNames(Lists.newArrayList(
                    new MultiLangEnumBridge("5笔", "BankBusinessConfig_82", "ebg-aqap-banks-icbc-cmp"),
                    new MultiLangEnumBridge("150笔", "BankBusinessConfig_83", "ebg-aqap-banks-icbc-cmp")))
            .sourceValues(Lists.newArrayList("5", "150"))
            .defaultValues(Lists.newArrayList("150")).mustInput(Boolean.TRUE).build();

    /**
     * Entrusted-loan agreement numbers, up to 200, flagged isAccNo. getAllocationNo reads a value
     * for one account through getCurrentValueWithObjectID. The description says salary payments go
     * through the corporate interface when no number is maintained.
     */
    private static final PropertyConfigItem icbc_cmp_allocation_No = PropertyConfigItem
            .builder()
            .key("icbc_cmp_allocation_No")
            .mlName(new MultiLangEnumBridge("委贷接口协议号", "BankBusinessConfig_84", "ebg-aqap-banks-icbc-cmp"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge(
                    "工商银行委贷接口协议号,在做资金归集或是下拨操作时需要提供委贷的协议号，如果该协议号不维护则代发走对公接口。", "BankBusinessConfig_85",
                    "ebg-aqap-banks-icbc-cmp")))
            .minValueNum(0).maxValueNum(200).isAccNo(true).build();

    /**
     * Names the connected payroll interface and offers a single option. Its value and default are
     * the text ResManager.loadKDString returns when the class is initialised, so the stored value
     * is that localized label rather than a short code.
     */
    private static final PropertyConfigItem ICBC_CMP_SALARY_SELECT = PropertyConfigItem
            .builder()
            .key("SALARY_SELECT")
            .mlName(new MultiLangEnumBridge("关联接口", "BankBusinessConfig_86", "ebg-aqap-banks-icbc-cmp"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("已对接的代发业务接口:", "BankBusinessConfig_87", "ebg-aqap-banks-icbc-cmp"),
                    new MultiLangEnumBridge("1)对私支付/代发,汇总记账(PAYPERCOL);",
                            "BankBusinessConfig_148", "ebg-aqap-banks-icbc-cmp")))
            .mlSourceNames(
                    Lists.newArrayList(
                            new MultiLangEnumBridge("对私支付/代发,汇总记账(PAYPERCOL)", "BankBusinessConfig_89", "ebg-aqap-banks-icbc-cmp")))
            .sourceValues(
                    Lists.newArrayList(ResManager.loadKDString(
                            "对私支付/代发,汇总记账(PAYPERCOL)", "BankBusinessConfig_89", "ebg-aqap-banks-icbc-cmp", new Object[0])))
            .defaultValues(Lists.newArrayList(ResManager.loadKDString(
                    "对私支付/代发,汇总记账(PAYPERCOL)", "BankBusinessConfig_89", "ebg-aqap-banks-icbc-cmp", new Object[0])))
            .mustInput(true).type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName()).build();

    /**
     * Read-only payroll flag for same-bank salary payments. Its options come from mlTrueFalseCN
     * and trueFalseEN, with defaultTrue as the default. It is included in
     * getAllPropertyConfigItems, and this class has no static reader for it.
     */
    private static final PropertyConfigItem ICBC_CMP_SALARY_SAME_BANK = PropertyConfigItem
            .builder()
            .key("SALARY_SAME_BANK")
            .mlName(new MultiLangEnumBridge("是否支持同行代发工资", "BankBusinessConfig_90", "ebg-aqap-banks-icbc-cmp"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("是否支持同行代发工资:", "BankBusinessConfig_91", "ebg-aqap-banks-icbc-cmp"),
                    new MultiLangEnumBridge("1)是;", "BankBusinessConfig_149", "ebg-aqap-banks-icbc-cmp"),
                    new MultiLangEnumBridge("2)否;", "BankBusinessConfig_150", "ebg-aqap-banks-icbc-cmp")))
            .mlSourceNames(
                    mlTrueFalseCN)
            .sourceValues(
                    trueFalseEN)
            .defaultValues(defaultTrue).readonly(true).type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName()).build();

    /**
     * Same shape as the same-bank flag, but for inter-bank salary payments. It is also read-only
     * and defaults through defaultTrue.
     */
    private static final PropertyConfigItem ICBC_CMP_SALARY_OTHER_BANK = PropertyConfigItem
            .builder()
            .key("SALARY_OTHER_BANK")
            .mlName(new MultiLangEnumBridge("是否支持跨行代发工资。", "BankBusinessConfig_94", "ebg-aqap-banks-icbc-cmp"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("是否支持跨行代发工资:", "BankBusinessConfig_95", "ebg-aqap-banks-icbc-cmp"),
                    new MultiLangEnumBridge("1)是;", "BankBusinessConfig_149", "ebg-aqap-banks-icbc-cmp"),
                    new MultiLangEnumBridge("2)否;", "BankBusinessConfig_150", "ebg-aqap-banks-icbc-cmp")))
            .mlSourceNames(
                    mlTrueFalseCN)
            .sourceValues(
                    trueFalseEN)
            .defaultValues(defaultTrue).readonly(true).type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName()).build();

    /**
     * Hidden, read-only payroll batch size, fixed at "200" as display name, value and default. It
     * uses plain sourceNames instead of multi-language names. The adjustable payroll limit is
     * BATCH_PAY_SIZE, which getBatchSize reads.
     */
    private static final PropertyConfigItem ICBC_CMP_SALARY_BATCH_SIZE = PropertyConfigItem
            .builder()
            .key("SALARY_BATCH_SIZE")
            .mlName(new MultiLangEnumBridge("每批笔数", "BankBusinessConfig_96", "ebg-aqap-banks-icbc-cmp"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("代发接口每个批次支持的笔数。",
                    "BankBusinessConfig_97", "ebg-aqap-banks-icbc-cmp")))
            .sourceNames(
                    Lists.newArrayList(
                            "200"))
            .sourceValues(
                    Lists.newArrayList("200"))
            .defaultValues(Lists.newArrayList("200")).readonly(true).isHide(true).type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .build();

    /**
     * Read-only payroll item for whether bank-enterprise transaction details are collapsed into
     * one entry. Its single option and its default are the localized text of resource
     * BankBusinessConfig_100, resolved once when the class is initialised.
     */
    private static final PropertyConfigItem ICBC_CMP_SALARY_DETAIL = PropertyConfigItem
            .builder()
            .key("SALARY_DETAIL")
            .mlName(new MultiLangEnumBridge("银企交易明细是否汇总一条明细。", "BankBusinessConfig_98", "ebg-aqap-banks-icbc-cmp"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("银企交易明细是否汇总一条明细。",
                    "BankBusinessConfig_99", "ebg-aqap-banks-icbc-cmp")))
            .mlSourceNames(
                    Lists.newArrayList(
                            new MultiLangEnumBridge("待补充", "BankBusinessConfig_100", "ebg-aqap-banks-icbc-cmp")))
            .sourceValues(
                    Lists.newArrayList(
                            ResManager.loadKDString("待补充", "BankBusinessConfig_100", "ebg-aqap-banks-icbc-cmp", new Object[0])))
            .defaultValues(Lists.newArrayList(
                            ResManager.loadKDString("待补充", "BankBusinessConfig_100", "ebg-aqap-banks-icbc-cmp", new Object[0])))
            .readonly(true).type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName()).build();

    /**
     * Counterpart for online-banking transaction details, built the same way with the same single
     * localized option and default.
     */
    private static final PropertyConfigItem ICBC_CMP_SALARY_DETAIL_BANK = PropertyConfigItem
            .builder()
            .key("SALARY_DETAIL_BANK")
            .mlName(new MultiLangEnumBridge("网银交易明细是否汇总一条明细。", "BankBusinessConfig_101", "ebg-aqap-banks-icbc-cmp"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("网银交易明细是否汇总一条明细:", "BankBusinessConfig_102", "ebg-aqap-banks-icbc-cmp")))
            .mlSourceNames(
                    Lists.newArrayList(
                            new MultiLangEnumBridge("待补充", "BankBusinessConfig_100", "ebg-aqap-banks-icbc-cmp")))
            .sourceValues(
                    Lists.newArrayList(
                            ResManager.loadKDString("待补充", "BankBusinessConfig_100", "ebg-aqap-banks-icbc-cmp", new Object[0])))
            .defaultValues(Lists.newArrayList(
                            ResManager.loadKDString("待补充", "BankBusinessConfig_100", "ebg-aqap-banks-icbc-cmp", new Object[0])))
            .readonly(true).type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName()).build();

    /**
     * Built by the inherited buildPOP helper from description lines, three display names and the
     * values "1", "2" and "3". "1" (the default) sends both postscript and summary, "2" sends only
     * the postscript, and "3" sends only the summary. popResult returns the raw code.
     */
    private static final PropertyConfigItem POSTSCRIPT_OR_PURPOSE = buildPOP(
            Lists.newArrayList(
                    new MultiLangEnumBridge("付款时用途/备注上送规则选择：", "", "ebg-aqap-banks-icbc-cmp"),
                    new MultiLangEnumBridge("1.附言/摘要都上送，默认选项；", "", "ebg-aqap-banks-icbc-cmp"),
                    new MultiLangEnumBridge("2.只上送附言PostScript；", "", "ebg-aqap-banks-icbc-cmp"),
                    new MultiLangEnumBridge("3.只上送摘要Summary；", "", "ebg-aqap-banks-icbc-cmp")
            ),
            Lists.newArrayList(
                    new MultiLangEnumBridge("用途/备注都上送", "", "ebg-aqap-banks-icbc-cmp"),
                    new MultiLangEnumBridge("只上送附言", "", "ebg-aqap-banks-icbc-cmp"),
                    new MultiLangEnumBridge("只上送摘要", "", "ebg-aqap-banks-icbc-cmp")
            ),
            Lists.newArrayList("1", "2", "3"),
            Lists.newArrayList("1")
    );

    /**
     * Whether payroll details are summarized per day when the summary interface PAYPERCOL is used.
     * Per the description, yes gives one detail per day for salary and one for reimbursement, and
     * no gives one detail per payroll bill, capped at 994 per day. The default is defaultTrue, and
     * isCollectTodayDetail reads it as a boolean.
     */
    private static final PropertyConfigItem IS_COLLECT_TODAY_DETAIL = PropertyConfigItem
            .builder()
            .key("is_collect_today_detail")
            .mlName(new MultiLangEnumBridge("代发付款是否按天汇总明细", "BankBusinessConfig_21", "ebg-aqap-banks-icbc-cmp"))
            .mlDesc(new MultiLangEnumBridge("汇总接口PAYPERCOL时，选择是，代发工资一天汇总生成一笔明细，代发报销一天汇总生成一笔明细；选择否，每一笔代发单生成一笔汇总明细，一天最大只能汇总994笔", "BankBusinessConfig_22", "ebg-aqap-banks-icbc-cmp"))
            .mlSourceNames(mlFalseTrueCN)
            .sourceValues(falseTrueEN)
            .defaultValues(defaultTrue).type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName()).mustInput(true).build();

    /**
     * Integer payroll batch limit for PAYPERCOL, bounded by set2MinValueNum(200) and
     * set2MaxValueNum(5000), so 200 is both the default and the lowest accepted value. The
     * description says it only takes effect when the new transfer interface item
     * (icbc_cmp_payment_zip) is enabled.
     */
    private static final PropertyConfigItem BATCH_PAY_SIZE = PropertyConfigItem
            .builder()
            .key("batch_pay_size")
            .mlName(new MultiLangEnumBridge("代发付款笔数上限", "BankBusinessConfig_18", "ebg-aqap-banks-icbc-cmp"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("当【工行转账新接口】=是时生效，代发接口PAYPERCOL一批最大笔数，默认200，调整前建议与银行确认", "BankBusinessConfig_19", "ebg-aqap-banks-icbc-cmp")))
            .defaultValues(Lists.newArrayList("200"))
            .set2Integer().mustInput(true).set2MaxValueNum(5000).set2MinValueNum(200)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName()).build();

    /**
     * Builds the item list the framework works with. It starts with the base-class items, appends
     * this class's items in the order shown, and then applies the account-type options to the
     * combined list.
     */
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // The five flags are passed positionally to the base class, which decides from them which
        // shared items to return. The returned list is appended to below, so it has to be mutable.
        List<PropertyConfigItem> allPropertyConfigItems = getBankAddtionalPropertyConfigItems(true, false, false, true, true);
        // A newly declared item reaches the framework only if it is added to this list as well,
        // because declaring the field alone does not add it to the returned list.
        List<PropertyConfigItem> propertyConfigItems = Lists.newArrayList(icbc_cmp_AvailableBalanceType,
                icbc_cmp_LoanAccount_Pool, icbc_cmp_FundAccount_Pool, icbc_cmp_allocation_No, ICBC_CMP_ISMERGE,
                ICBC_CMP_P_S_CHOOSE, ICBC_CMP_BIZREFNO_CHOOSE, ICBC_CMP_RECEIPTMETHOD, ICBC_CMP_ALLOCATION_METHOD, ICBC_CMP_POSTSCRIPT_INTERCEPT, ICBC_CMP_PING_ACCNO,
                icbc_cmp_payment_zip, ICBC_CMP_payment_model, icbc_cmp_isSinglePay,
                icbc_cmp_isLinkpayToCompany, icbc_cmp_isIndividualToCompany, ICBC_CMP_PAYNET_BATCH_NUM,
                ICBC_CMP_SALARY_SELECT, ICBC_CMP_SALARY_SAME_BANK, ICBC_CMP_SALARY_OTHER_BANK,
                ICBC_CMP_SALARY_BATCH_SIZE, POSTSCRIPT_OR_PURPOSE, BATCH_PAY_SIZE, IS_COLLECT_TODAY_DETAIL);
        // addAll does not remove duplicates, so a key defined both here and among the base items
        // would appear twice in the result.
        allPropertyConfigItems.addAll(propertyConfigItems);
        // Passes three account-type labels with the values normal, fixed and vcp in matching
        // order. The call comes after addAll, so the helper sees this class's items as well as the
        // base items.
        specialAccNoTypeMl(allPropertyConfigItems, Lists.newArrayList(new MultiLangEnumBridge("普通类", "BankBusinessConfig_103", "ebg-aqap-banks-icbc-cmp"),
                        new MultiLangEnumBridge("定期户", "BankBusinessConfig_104", "ebg-aqap-banks-icbc-cmp"),
                        new MultiLangEnumBridge("虚拟现金池", "BankBusinessConfig_105", "ebg-aqap-banks-icbc-cmp")),
                Lists.newArrayList("normal", "fixed", "vcp"));
        return allPropertyConfigItems;
    }


    /**
     * Returns the postscript/summary rule as the code "1", "2" or "3", not as a label, so callers
     * compare against those codes.
     */
    public static String popResult() {
        return POSTSCRIPT_OR_PURPOSE.getCurrentValue();
    }


    /**
     * Declares the two linked-payment modes offered for this bank: allocation followed by payment,
     * and native linked pay. A new list is built on each call.
     */
    public List<LinkPayConfig> getLinkPayConfigs() {
        return Lists.newArrayList(LinkPayConfig.ALLOCATION_AND_PAY, LinkPayConfig.NATIVE_LINK_PAY);
    }

    //判断是否采用批扣个人指令提交[PERDIS]
    public static boolean isPaymetByPerdis() {
        // The literal is on the left of equalsIgnoreCase, so a missing current value gives false
        // instead of throwing. The default payment_normal also gives false.
        return "payment_perdis".equalsIgnoreCase(ICBC_CMP_payment_model.getCurrentValue());
    }

    /**
     * Leaves the text-to-boolean conversion to getCurrentValueAsBoolean on the shared item. A true
     * result selects single submission for corporate payments.
     */
    public static boolean isSinglePay() {
        return icbc_cmp_isSinglePay.getCurrentValueAsBoolean();
    }

    /**
     * Only "linkpayToCompany", in any case, returns true. The default "linkpay" and a missing
     * value both return false.
     */
    public static boolean islinkpayToCommonPay() {
        return "linkpayToCompany".equalsIgnoreCase(icbc_cmp_isLinkpayToCompany.getCurrentValue());
    }

    /**
     * Returns the raw option string, "false", "true" or "part", rather than a boolean. Code that
     * only checks for "true" treats the partial mode the same as "false".
     */
    public static String isIndividualToCompany() {
        return icbc_cmp_isIndividualToCompany.getCurrentValue();
    }


    /**
     * Returns the entrusted-loan account numbers exactly as getCurrentValues reports them.
     */
    public static List<String> getLoanAccountPool() {
        return icbc_cmp_LoanAccount_Pool.getCurrentValues();
    }

    /**
     * Both accounts must be in the pool. With a pool of [A, B], payer A and payee B give true,
     * while payer A and payee C give false. List.contains uses equals, so the account numbers must
     * match exactly, including case and spacing.
     */
    public static boolean isLoanAccountPool(String payAccNo, String payeeAccNo) {
        List<String> loanAccountPool = getLoanAccountPool();
        return loanAccountPool.contains(payAccNo) && loanAccountPool.contains(payeeAccNo);
    }

    /**
     * Provident-fund account list, read the same way as the loan pool.
     */
    public static List<String> getFundAccountPool() {
        return icbc_cmp_FundAccount_Pool.getCurrentValues();
    }

    /**
     * True only when QFACCTMEAS_AVAPAYAMT is chosen. The default QFACCTMEAS_ABALANCE makes both
     * this check and the Reserved2 check false.
     */
    public static boolean isAvailableBalanceFromQFACCTMEASAvaPayAmt() {
        return "QFACCTMEAS_AVAPAYAMT".equalsIgnoreCase(icbc_cmp_AvailableBalanceType.getCurrentValue());
    }

    /**
     * True only for QFACCTMEAS_RESERVED2, the lent-out amount field. It cannot be true together
     * with the previous check, because both compare one current value.
     */
    public static boolean isAvailableBalanceFromQFACCTMEASReserved2() {
        return "QFACCTMEAS_RESERVED2".equalsIgnoreCase(icbc_cmp_AvailableBalanceType.getCurrentValue());
    }

    /**
     * Looks up the agreement number configured for the given account through
     * getCurrentValueWithObjectID. What comes back for an account with nothing configured depends
     * on that method.
     */
    public static String getAllocationNo(String accNO) {
        return icbc_cmp_allocation_No.getCurrentValueWithObjectID(accNO);
    }


    /**
     * Returns true when the stored value equals "true" in any case, so the option "false" yields
     * false. The initial true only matters if the read fails.
     */
    public static boolean isUseZipInterface() {
        boolean isUseZipInterface = true;
        try {
            isUseZipInterface = "true".equalsIgnoreCase(icbc_cmp_payment_zip.getCurrentValue());
        } catch (Exception e) {
            // An exception while reading the setting is swallowed and treated as enabled, so
            // callers never see it and get the compressed interface.
            isUseZipInterface = true;
        }
        return isUseZipInterface;
    }


    /**
     * True only for "eas", the default merge mode that follows the settlement mode sent by the
     * business.
     */
    public static boolean isEas() {
        return "eas".equalsIgnoreCase(ICBC_CMP_ISMERGE.getCurrentValue());
    }


    /**
     * True only for "summary", which always uses summary accounting (PAYPERCOL).
     */
    public static boolean isSummary() {
        return "summary".equalsIgnoreCase(ICBC_CMP_ISMERGE.getCurrentValue());
    }


    /**
     * True only for "finance", which always uses finance-room instructions (PAYPER). A value
     * outside the three codes makes isEas, isSummary and isFinance all false.
     */
    public static boolean isFinance() {
        return "finance".equalsIgnoreCase(ICBC_CMP_ISMERGE.getCurrentValue());
    }


    /**
     * Returns the current click-text value stored under the key detail_note_select.
     */
    public static String choosePS() {
        return ICBC_CMP_P_S_CHOOSE.getCurrentValue();
    }


    /**
     * Returns "timeStamp", "orderNo" or "onlySequence", with orderNo as the configured default.
     */
    public static String chooseBizRefNo() {
        return ICBC_CMP_BIZREFNO_CHOOSE.getCurrentValue();
    }

    /**
     * True only when 报文 ("XML") is chosen, so with the configured default "XML" this returns
     * true. A current value must be present, because equalsIgnoreCase is called on it directly.
     */
    public static boolean isReceiptMethod() {
        // The comparison ignores case, so "xml" also counts, while "FILE" gives false.
        return ICBC_CMP_RECEIPTMETHOD.getCurrentValue().equalsIgnoreCase("XML");
    }

    /**
     * Boolean.parseBoolean returns false for null and for any text other than "true" in some case.
     * The result is autoboxed, so it is never null.
     */
    public static Boolean chooseAllocationMethod() {
        return Boolean.parseBoolean(ICBC_CMP_ALLOCATION_METHOD.getCurrentValue());
    }

    /**
     * Literal-first comparison: a missing value, or the default taken from defaultFalse, leaves
     * truncation off unless that stored text is "true".
     */
    public static boolean isPostScriptIntercept() {
        return "true".equalsIgnoreCase(ICBC_CMP_POSTSCRIPT_INTERCEPT.getCurrentValue());
    }

    /**
     * Returns the account configured for connectivity checks as a string, with no conversion.
     */
    public static String getPingAccNo() {
        return ICBC_CMP_PING_ACCNO.getCurrentValue();
    }

    /**
     * Converts the stored "5" or "150" to an int through getCurrentValueAsInt. The default yields
     * 150.
     */
    public static int getPayentBatchNum() {
        return ICBC_CMP_PAYNET_BATCH_NUM.getCurrentValueAsInt();
    }


    /**
     * Boolean view of the per-day payroll summary flag, which has defaultTrue as its default.
     */
    public static boolean isCollectTodayDetail() {
        return IS_COLLECT_TODAY_DETAIL.getCurrentValueAsBoolean();
    }

    /**
     * Returns the integer payroll batch limit, which defaults to 200 and is bounded by the item's
     * 200 to 5000 range.
     */
    public static int getBatchSize() {
        return BATCH_PAY_SIZE.getCurrentValueAsInt();
    }


}
