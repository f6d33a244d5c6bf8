/*
 * Declares the configurable options for this bank connector and provides static helpers that read
 * their current values. Each option is a PropertyConfigItem built once as a static constant. It
 * carries a key, a multilingual label and description, its allowed values, a default and, for most
 * options, a group type. getAllPropertyConfigItems puts this class's options after the base
 * class's additional items. Business code calls the static helpers, which either compare an
 * option's current value with one allowed value to pick a request or behaviour, or look up a
 * per-account code and raise a service exception when it is blank.
 */
package kd.ebg.aqap.banks.cib.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfigType;
import kd.ebg.aqap.common.framework.properties.LinkPayConfig;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * Ties this connector's options to the version ID "CIB_DC" and to two link-pay modes. The
 * option-reading helpers are static, so callers need no instance.
 */
public class BankBusinessConfig extends BankPropertyConfig {

    /**
     * Boolean option that uses the base class's shared false/true value lists with false as the
     * default. Payment summaries get no KD flag unless this option is switched on, and
     * isAddKDFlagToPay reads it as a boolean.
     */
    private static final PropertyConfigItem cib_dc_isAddKDFlagToPay = PropertyConfigItem.builder()
            .key("cib_dc_isAddKDFlagToPay")
            .mlName(new MultiLangEnumBridge("支付是否需要进行KD标记","BankBusinessConfig_0","ebg-aqap-banks-cib-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("支付是否需要进行KD标记(用于智能对账和识别云桥的付款，影响:电子回单摘要会附带KD标记，付款摘要长度增加):",
                            "BankBusinessConfig_60","ebg-aqap-banks-cib-dc"),
				new MultiLangEnumBridge("1)否 ：摘要不加入KD标记.默认方式;", "BankBusinessConfig_61",
						"ebg-aqap-banks-cib-dc"),
				new MultiLangEnumBridge("2)是 ：摘要加入KD标记.", "BankBusinessConfig_62", "ebg-aqap-banks-cib-dc")))
            .mlSourceNames(mlFalseTrueCN).sourceValues(falseTrueEN).defaultValues(defaultFalse).mustInput(true)
            .build();

    /**
     * Per-account option (isAccNo) with an empty default list, so each collecting account needs
     * its own firm code. getFirmCodeByAcnt fails for any account left without one.
     */
    private static final PropertyConfigItem FIRMCODE = PropertyConfigItem.builder().key("firm_code")
            .mlName(new MultiLangEnumBridge("批扣业务的收款单位的'单位编号'","BankBusinessConfig_4","ebg-aqap-banks-cib-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge(
                    "收款单位必须开通企业网上银行服务，且须到开户行办理相关委托收款手续，获取在我行系统内的托收单位编号与业务名称,才能做批扣业务.",
                    "BankBusinessConfig_5","ebg-aqap-banks-cib-dc")))
            .defaultValues(Lists.newArrayList()).isAccNo(true).build();
    /**
     * Per-account contract number with no default. getContractIdByAcnt reads it and raises an
     * error for any account left blank.
     */
    private static final PropertyConfigItem CONTRACTID = PropertyConfigItem.builder().key("contract_id")
            .mlName(new MultiLangEnumBridge("批扣业务的付款方的'合同号'","BankBusinessConfig_6","ebg-aqap-banks-cib-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge(
                            "付款方必须在各自开户行进行委托业务关系登记，并将登记产生的多方协议号或合同号通知收款方;"
                                    + "收款方在此进行合同号的维护,才能做批扣业务.",
                            "BankBusinessConfig_7","ebg-aqap-banks-cib-dc")))
            .defaultValues(Lists.newArrayList()).isAccNo(true).build();
    /**
     * Per-account merchant number with no default. getMrchnoByAcnt reads it and stops with an
     * error when the value is blank.
     */
    private static final PropertyConfigItem MRCHNO = PropertyConfigItem.builder().key("mrchno")
            .mlName(new MultiLangEnumBridge("代发其他接口的的'商户号'","BankBusinessConfig_8","ebg-aqap-banks-cib-dc"))
            .mlDesc(Lists.newArrayList(
				new MultiLangEnumBridge("代发其他接口的的'商户号',做代发其他业务时此项必填",
						"BankBusinessConfig_9", "ebg-aqap-banks-cib-dc")))
            .defaultValues(Lists.newArrayList()).isAccNo(true).build();
    /**
     * Chooses the allocation payment request: "XPMTTRNRQ" by default, or "XFERTRNRQ".
     * isAllocationToCompany returns true only for the latter.
     */
    private static final PropertyConfigItem CIB_DC_ALLOCATION = PropertyConfigItem.builder()
            .key("cib_dc_allocation")
            .mlName(new MultiLangEnumBridge("划拨支付接口选择","BankBusinessConfig_10","ebg-aqap-banks-cib-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("划拨支付接口选择:","BankBusinessConfig_63","ebg-aqap-banks-cib-dc"),
				new MultiLangEnumBridge("1)划拨集团支付接口：XPMTTRNRQ，默认方式", "BankBusinessConfig_64",
						"ebg-aqap-banks-cib-dc"),
				new MultiLangEnumBridge("2)划拨选择转账汇款接口：XFERTRNRQ", "BankBusinessConfig_65",
						"ebg-aqap-banks-cib-dc")))
				.mlSourceNames(Lists.newArrayList(
						new MultiLangEnumBridge("划拨集团支付接口", "BankBusinessConfig_14", "ebg-aqap-banks-cib-dc"),
						new MultiLangEnumBridge("划拨选择转账汇款接口", "BankBusinessConfig_15", "ebg-aqap-banks-cib-dc")))
            .sourceValues(Lists.newArrayList("XPMTTRNRQ", "XFERTRNRQ")).defaultValues(Lists.newArrayList("XPMTTRNRQ"))
            .mustInput(true).build();

    /**
     * The stored values are "XML" and "FILE", with "XML" as the default. isReceiptMethod compares
     * against "XML".
     */
    private static final PropertyConfigItem CIB_DC_RECEIPT_FORMAT = PropertyConfigItem.builder()
            .key("RECEIPT_FORMAT")
            .mlName(new MultiLangEnumBridge("回单获取方式","BankBusinessConfig_16","ebg-aqap-banks-cib-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("获取回单选用的方式:","BankBusinessConfig_66","ebg-aqap-banks-cib-dc"),
				new MultiLangEnumBridge("1)报文：通过XML报文获取回单信息通过套打模板生成，默认方式", "BankBusinessConfig_67",
						"ebg-aqap-banks-cib-dc"),
				new MultiLangEnumBridge(
						"2)文件：通过获取银行推送的回单zip文件包获取，需要使用云桥银企电子回单系统。", "BankBusinessConfig_68",
						"ebg-aqap-banks-cib-dc")))
				.mlSourceNames(Lists.newArrayList(
						new MultiLangEnumBridge("报文", "BankBusinessConfig_20", "ebg-aqap-banks-cib-dc"),
						new MultiLangEnumBridge("文件", "BankBusinessConfig_21", "ebg-aqap-banks-cib-dc")))
            .sourceValues(Lists.newArrayList("XML", "FILE")).defaultValues(Lists.newArrayList("XML"))
            .type(BankPropertyConfigType.RECEIPT_PARAM.getName()).build();

    /**
     * Chooses the salary payment request: "RPAYOFFTRNRQ" by default, or "ASYNPAYOFFTRNRQ".
     * isChooseNewSalary tests this item, not cib_dc_SALARY_SELECT.
     */
    private static final PropertyConfigItem CIB_DC_SALARY_INTERFACE = PropertyConfigItem.builder()
            .key("cib_dc_salary_interface")
            .mlName(new MultiLangEnumBridge("代发工资接口选择","BankBusinessConfig_22","ebg-aqap-banks-cib-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("代发工资接口选择:","BankBusinessConfig_69","ebg-aqap-banks-cib-dc"),
                    new MultiLangEnumBridge("1)工资发放（RPAYOFFTRNRQ），默认方式","BankBusinessConfig_70","ebg-aqap-banks-cib-dc"),
				new MultiLangEnumBridge("2)异步代发工资（ASYNPAYOFFTRNRQ）", "BankBusinessConfig_71",
						"ebg-aqap-banks-cib-dc")))
				.mlSourceNames(Lists.newArrayList(
						new MultiLangEnumBridge("工资发放（RPAYOFFTRNRQ）", "BankBusinessConfig_26",
								"ebg-aqap-banks-cib-dc"),
						new MultiLangEnumBridge("异步代发工资（ASYNPAYOFFTRNRQ）", "BankBusinessConfig_27",
								"ebg-aqap-banks-cib-dc")))
            .sourceValues(Lists.newArrayList("RPAYOFFTRNRQ", "ASYNPAYOFFTRNRQ"))
            .defaultValues(Lists.newArrayList("RPAYOFFTRNRQ")).mustInput(true)
            .type(BankPropertyConfigType.PAY_BIZ_PARAM.getName()).build();

    /**
     * Lists the salary request names with parentheses around the stored values, for example
     * "(RPAYOFFTRNRQ)". A value from here therefore never equals the plain names held by
     * CIB_DC_SALARY_INTERFACE.
     */
    private static final PropertyConfigItem cib_dc_SALARY_SELECT = PropertyConfigItem.builder()
            .key("SALARY_SELECT")
            .mlName(new MultiLangEnumBridge("关联接口","BankBusinessConfig_28","ebg-aqap-banks-cib-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("已对接的代发业务接口:","BankBusinessConfig_29","ebg-aqap-banks-cib-dc"),
                    new MultiLangEnumBridge("1)代发工资(RPAYOFFTRNRQ);","BankBusinessConfig_72","ebg-aqap-banks-cib-dc")))
            .mlSourceNames(Lists.newArrayList(
                    new MultiLangEnumBridge("代发工资(RPAYOFFTRNRQ)","BankBusinessConfig_31","ebg-aqap-banks-cib-dc"),
                    new MultiLangEnumBridge("异步代发工资(ASYNPAYOFFTRNRQ)","BankBusinessConfig_32","ebg-aqap-banks-cib-dc")))
            .sourceValues(Lists.newArrayList("(RPAYOFFTRNRQ)", "(ASYNPAYOFFTRNRQ)"))
            .defaultValues(Lists.newArrayList("(RPAYOFFTRNRQ)")).mustInput(true)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName()).build();
    /**
     * Read-only yes/no option for same-bank salary payment, with true as the default.
     */
    private static final PropertyConfigItem cib_dc_SALARY_SAME_BANK = PropertyConfigItem.builder()
            .key("SALARY_SAME_BANK")
            .mlName(new MultiLangEnumBridge("是否支持同行代发工资","BankBusinessConfig_33","ebg-aqap-banks-cib-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("是否支持同行代发工资:","BankBusinessConfig_34","ebg-aqap-banks-cib-dc"),
                    new MultiLangEnumBridge("1)是;","BankBusinessConfig_73","ebg-aqap-banks-cib-dc"),
                    new MultiLangEnumBridge("2)否;","BankBusinessConfig_74","ebg-aqap-banks-cib-dc")))
            .mlSourceNames(mlTrueFalseCN).sourceValues(trueFalseEN).defaultValues(defaultTrue)
            .readonly(true).type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName()).build();
    /**
     * Read-only yes/no option for cross-bank salary payment, built like the same-bank item. It
     * reuses that item's description keys for the yes and no lines.
     */
    private static final PropertyConfigItem cib_dc_SALARY_OTHER_BANK = PropertyConfigItem.builder()
            .key("SALARY_OTHER_BANK")
            .mlName(new MultiLangEnumBridge("是否支持跨行代发工资","BankBusinessConfig_37","ebg-aqap-banks-cib-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("是否支持跨行代发工资:","BankBusinessConfig_38","ebg-aqap-banks-cib-dc"),
                    new MultiLangEnumBridge("1)是;","BankBusinessConfig_73","ebg-aqap-banks-cib-dc"),
                    new MultiLangEnumBridge("2)否;","BankBusinessConfig_74","ebg-aqap-banks-cib-dc")))
            .mlSourceNames(mlTrueFalseCN).sourceValues(trueFalseEN).defaultValues(defaultTrue)
            .readonly(true).type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName()).build();

    /**
     * Read-only batch-size option whose only allowed and default value is the string "100".
     */
    private static final PropertyConfigItem cib_dc_SALARY_BATCH_SIZE = PropertyConfigItem.builder()
            .key("SALARY_BATCH_SIZE")
            .mlName(new MultiLangEnumBridge("每批笔数","BankBusinessConfig_39","ebg-aqap-banks-cib-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("代发接口每个批次支持的笔数。","BankBusinessConfig_40","ebg-aqap-banks-cib-dc")))
            .sourceNames(Lists.newArrayList("100")).sourceValues(Lists.newArrayList("100"))
            .defaultValues(Lists.newArrayList("100")).readonly(true)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName()).build();
    /**
     * Read-only option whose single allowed and default value is "tobeAdd".
     */
    private static final PropertyConfigItem cib_dc_SALARY_DETAIL = PropertyConfigItem.builder().key("SALARY_DETAIL")
            .mlName(new MultiLangEnumBridge("银企交易明细是否汇总一条明细","BankBusinessConfig_41","ebg-aqap-banks-cib-dc"))
            .mlDesc(Lists.newArrayList(
				new MultiLangEnumBridge("银企交易明细是否汇总一条明细:", "BankBusinessConfig_42",
						"ebg-aqap-banks-cib-dc")))
            .mlSourceNames(Lists.newArrayList(
                    new MultiLangEnumBridge("待补充","BankBusinessConfig_43","ebg-aqap-banks-cib-dc")))
            .sourceValues(Lists.newArrayList("tobeAdd")).defaultValues(Lists.newArrayList("tobeAdd")).readonly(true)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName()).build();
    /**
     * Same read-only single-value "tobeAdd" shape as cib_dc_SALARY_DETAIL, and it reuses that
     * item's source-name key.
     */
    private static final PropertyConfigItem cib_dc_SALARY_DETAIL_BANK = PropertyConfigItem.builder()
            .key("SALARY_DETAIL_BANK")
            .mlName(new MultiLangEnumBridge("网银交易明细是否汇总一条明细","BankBusinessConfig_44","ebg-aqap-banks-cib-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("网银交易明细是否汇总一条明细:","BankBusinessConfig_45","ebg-aqap-banks-cib-dc")))
            .mlSourceNames(Lists.newArrayList(
                    new MultiLangEnumBridge("待补充","BankBusinessConfig_43","ebg-aqap-banks-cib-dc")))
            .sourceValues(Lists.newArrayList("tobeAdd")).defaultValues(Lists.newArrayList("tobeAdd")).readonly(true)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName()).build();

    /**
     * Chooses which bank field fills bizRefNo in transaction details: "SRVRTID" or the default
     * "ATTACHINFO". isAttachInfo tests this choice.
     */
    private static final PropertyConfigItem CIB_DC_NOTENO = PropertyConfigItem.builder().key("CIB_DC_NOTENO")
            .mlName(new MultiLangEnumBridge( "业务参考号字段取值。", "BankBusinessConfig_80","ebg-aqap-banks-cib-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge( "业务参考号字段取值:", "BankBusinessConfig_180", "ebg-aqap-banks-cib-dc"),
				new MultiLangEnumBridge("1)柜台流水号：查询交易明细时，字段bizRefNo使用银行SRVRTID柜台流水号。",
						"BankBusinessConfig_81", "ebg-aqap-banks-cib-dc"),
                    new MultiLangEnumBridge("2)银行交易流水号：查询交易明细时，字段bizRefNo使用银行返回的ATTACHINFO银行交易流水号,默认方式。", "BankBusinessConfig_82","ebg-aqap-banks-cib-dc")))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("柜台流水号", "BankBusinessConfig_83","ebg-aqap-banks-cib-dc"), new MultiLangEnumBridge("银行交易流水号。", "BankBusinessConfig_84","ebg-aqap-banks-cib-dc")))
            .sourceValues(Lists.newArrayList("SRVRTID", "ATTACHINFO")).defaultValues(Lists.newArrayList("ATTACHINFO"))
            .type(BankPropertyConfigType.BAL_DETAIL_PARAM.getName()).build();
    /**
     * Returns true only for the exact, case-sensitive value "online". With the default "normal" it
     * returns false, so normal issuance applies. The constant it reads is declared further down.
     * That works because a static method can only run after class initialization has set all
     * static fields.
     */
    public static boolean isOnlineRegister(){
        return "online".equals(CIB_DC_ISONLINE.getCurrentValue());
    }

    /**
     * Uses a case-sensitive match, unlike the allocation, balance and salary helpers. The default
     * "ATTACHINFO" gives true, and "SRVRTID" or a lower-case "attachinfo" gives false.
     */
    public static boolean isAttachInfo(){
        return "ATTACHINFO".equals(CIB_DC_NOTENO.getCurrentValue());
    }
    /**
     * Chooses the fixed-deposit balance query by short codes: "tqt" for the default account query,
     * or "tpqt" for the deposit-information query.
     */
    private static final PropertyConfigItem CIB_DC_BAL_INTERFACE = PropertyConfigItem.builder()
            .mlName(new MultiLangEnumBridge("定期户余额查询接口选择","","ebg-aqap-banks-cib-dc"))
            .key("CIB_DC_BAL_INTERFACE")
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("定期户余额查询接口选择：","","ebg-aqap-banks-cib-dc"),
                    new MultiLangEnumBridge("1)定期账户查询TIMEQUERYTRNRQ，默认选项；","","ebg-aqap-banks-cib-dc"),
                    new MultiLangEnumBridge("2)定期存款信息查询TIMEDEPOSITQUERYTRNRQ；","","ebg-aqap-banks-cib-dc")))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("定期账户查询TIMEQUERYTRNRQ","","ebg-aqap-banks-cib-dc"),
                    new MultiLangEnumBridge("定期存款信息查询TIMEDEPOSITQUERYTRNRQ","","ebg-aqap-banks-cib-dc")))
            .sourceValues(Lists.newArrayList("tqt","tpqt")).defaultValues(Lists.newArrayList("tqt"))
            .type(BankPropertyConfigType.BAL_DETAIL_PARAM.getName()).build();
    /**
     * Case-insensitive test for "tqt". The default returns true, and "tpqt" returns false.
     */
    public static boolean isDefaultBalInterface(){
        return "tqt".equalsIgnoreCase(CIB_DC_BAL_INTERFACE.getCurrentValue());
    }

    /**
     * Chooses how bank acceptance bills are issued: "online" for financing issuance, or the
     * default "normal". isOnlineRegister tests for "online".
     */
    private static final PropertyConfigItem  CIB_DC_ISONLINE= PropertyConfigItem.builder()
            .mlName(new MultiLangEnumBridge(
                    "银票出票方式","BankBusinessConfig_46","ebg-aqap-banks-cib-dc"))
            .key("CIB_DC_ISONLINE")
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("银票出票方式:","BankBusinessConfig_75","ebg-aqap-banks-cib-dc"),
                    new MultiLangEnumBridge("1)在线融资出票","BankBusinessConfig_76","ebg-aqap-banks-cib-dc"),
                    new MultiLangEnumBridge("2)普通出票，默认采用","BankBusinessConfig_77","ebg-aqap-banks-cib-dc")))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("在线融资出票","BankBusinessConfig_50","ebg-aqap-banks-cib-dc"),
                    new MultiLangEnumBridge("普通出票","BankBusinessConfig_51","ebg-aqap-banks-cib-dc")))
            .sourceValues(Lists.newArrayList("online","normal")).defaultValues(Lists.newArrayList("normal"))
            .type(BankPropertyConfigType.NOTE_PARAM.getName()).build();


    /**
     * Returns the stored receipt format string unchanged. isReceiptMethod compares its result.
     */
    public static String getReceiptFormat() {
        return CIB_DC_RECEIPT_FORMAT.getCurrentValue();
    }

    /**
     * Looks up the merchant number stored against the given account, not a single global value.
     */
    public static String getMrchnoByAcnt(String accNo) throws EBServiceException {
        String mrchno = MRCHNO.getCurrentValueWithObjectID(accNo);
        // A blank lookup means the account was never configured, so the method throws a localized
        // service exception instead of returning an empty value. For account "123" with nothing
        // stored, the message carries "123" in place of %s.
        if (StringUtils.isEmpty(mrchno)) {
            throw EBExceiptionUtil.serviceException(String.format(
					ResManager.loadKDString("代发其他：付款方账号[%s]对应的'商户号'为空,请进行维护.", "BankBusinessConfig_52",
							"ebg-aqap-banks-cib-dc"),
					accNo));
        }
        return mrchno;
    }

    /**
     * Same lookup-then-fail pattern as getMrchnoByAcnt, here for the collecting party's firm code.
     */
    public static String getFirmCodeByAcnt(String accNo) throws EBServiceException {
        String firmcode = FIRMCODE.getCurrentValueWithObjectID(accNo);
        // The message names the collecting account, so the user knows which per-account entry to
        // fill in.
        if (StringUtils.isEmpty(firmcode)) {
            throw EBExceiptionUtil.serviceException(String.format(
                    ResManager.loadKDString("批扣业务付款：获取收款方(委托收款方)账号[%s]对应的'单位编号'为空,请进行维护.",
                            "BankBusinessConfig_54", "ebg-aqap-banks-cib-dc"),
                    accNo));
        }
        return firmcode;
    }

    /**
     * Same pattern for the paying party's contract number. The exception uses its own message key,
     * BankBusinessConfig_56.
     */
    public static String getContractIdByAcnt(String accNo) throws EBServiceException {
        String contractid = CONTRACTID.getCurrentValueWithObjectID(accNo);
        if (StringUtils.isEmpty(contractid)) {
            throw EBExceiptionUtil.serviceException(String.format(
					ResManager.loadKDString("批扣业务付款：获取付款方（被托收方）账号[%s]对应的'合同号'为空,请进行维护.",
							"BankBusinessConfig_56", "ebg-aqap-banks-cib-dc"),
					accNo));
        }
        return contractid;
    }

    /**
     * Delegates to the item's boolean conversion. Under the default value it returns false.
     */
    public static boolean isAddKDFlagToPay() throws EBServiceException{
        return cib_dc_isAddKDFlagToPay.getCurrentValueAsBoolean();
    }

    /**
     * Fixed version identifier for this configuration. It matches the connector's package name.
     */
    @Override
    public String getBankVersionID() {
        return "CIB_DC";
    }

    /**
     * Builds the option list for this bank: the base class's additional items first, then this
     * class's own items, then the account-type choices.
     */
    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // The five boolean flags select which shared items the base class contributes.
        List<PropertyConfigItem> list = getBankAddtionalPropertyConfigItems(true, false, false, true, true);
        // Appends ten bank-specific items in this order. The per-account codes (FIRMCODE,
        // CONTRACTID, MRCHNO) sit beside the global interface and format choices.
        list.addAll(Lists.newArrayList(cib_dc_isAddKDFlagToPay, FIRMCODE, CONTRACTID,MRCHNO,CIB_DC_ALLOCATION,CIB_DC_RECEIPT_FORMAT,
                CIB_DC_ISONLINE,CIB_DC_SALARY_INTERFACE,CIB_DC_NOTENO,CIB_DC_BAL_INTERFACE));
		// Supplies this bank's account-type options as two parallel lists, where the nth label
		// pairs with the nth stored value. The ordinary-account label maps to "normal", and the
		// fixed-term label maps to "fixed".
		specialAccNoTypeMl(list,
				Lists.newArrayList(new MultiLangEnumBridge("普通类", "BankBusinessConfig_58", "ebg-aqap-banks-cib-dc"),
						new MultiLangEnumBridge("定期户", "BankBusinessConfig_59", "ebg-aqap-banks-cib-dc")),
				Lists.newArrayList("normal", "fixed"));
        return list;
    }
    /**
     * Case-insensitive test: "XFERTRNRQ" or "xfertrnrq" gives true. The default "XPMTTRNRQ" gives
     * false, so callers keep the group payment request unless the transfer request is chosen.
     */
    public static boolean isAllocationToCompany() {
        return "XFERTRNRQ".equalsIgnoreCase(CIB_DC_ALLOCATION.getCurrentValue());
    }
    public static boolean isReceiptMethod() {
        // True only when the receipt format is "XML", ignoring case. The item's default is "XML",
        // so this is true unless the format is set to FILE.
        return getReceiptFormat().equalsIgnoreCase("XML");
    }
    /**
     * Returns true for "ASYNPAYOFFTRNRQ" in any letter case, which selects the asynchronous salary
     * request. The default "RPAYOFFTRNRQ" gives false.
     */
    public static boolean isChooseNewSalary() {
        return "ASYNPAYOFFTRNRQ".equalsIgnoreCase(CIB_DC_SALARY_INTERFACE.getCurrentValue());
    }

    /**
     * Offers two link-pay modes, native link payment and allocation-and-pay, and builds a new list
     * on each call.
     */
    @Override
    public List<LinkPayConfig> getLinkPayConfigs() {
        return Lists.newArrayList(LinkPayConfig.NATIVE_LINK_PAY,LinkPayConfig.ALLOCATION_AND_PAY);
    }
}
