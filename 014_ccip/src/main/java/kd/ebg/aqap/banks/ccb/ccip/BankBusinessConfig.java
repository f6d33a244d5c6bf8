/*
 * Defines the business parameters of this bank channel and exposes their current values to the
 * rest of the integration. Each parameter is a static PropertyConfigItem built once with a key,
 * multilingual label and description, allowed values and a default. getAllPropertyConfigItems
 * gathers them with the inherited common items and an account-type choice into the list the
 * framework shows. Static accessors read the value currently set for one item, so callers need no
 * instance. Items marked isAccNo hold a value per account and are read with an account number.
 */
package kd.ebg.aqap.banks.ccb.ccip;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.aqap.banks.ccb.ccip.utils.PaymentUtils;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfigType;
import kd.ebg.aqap.common.framework.properties.LinkPayConfig;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.egf.common.constant.ConfigInputType;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

/**
 * 建行CCIP业务参数配置
 *
 */
public class BankBusinessConfig extends BankPropertyConfig {

    /**
     * Fixed identifier of the bank version these parameters belong to.
     */
    @Override
    public String getBankVersionID() {
        return "CCB_CCIP";
    }

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {

        // The five flags choose which common items the inherited helper adds. The code then
        // appends to the returned list, so it relies on that list being modifiable.
        List<PropertyConfigItem> items =  getBankAddtionalPropertyConfigItems(true,false,false,true,true);
        // The bank-specific items follow the common ones in this order. The fields are declared
        // below, but as static finals they are set when the class initializes, before any instance
        // method can run, so none is null here.
        items.addAll(Lists.newArrayList(
                CCB_CCIP_CURRENT_BALANCE
                ,PAYMENT_FIX_SERIAL_NUM
                ,CCB_CCIP_ENTRST_PRJ_ID
                ,CCB_CCIP_SALARY_SELECT
                ,CCB_CCIP_IS_AUTHORITY
                ,CCB_CCIP_IndividualToCompany
                ,CCB_CCIP_IS_USER_NEW_API
                ,CCB_CCIP_RECEIPT_PUSH_WAY
                ,UP_ACCOUNT
                ,ccb_ccip_detail_choose
                ,CCB_CCIP_HIS_BALANCE_SHOW_AVLBAL
                ,CCB_CCIP_CZ
                ,BATCH_PAY_SIZE
        ));
        // Adds the account-type item. The display names are paired by position with the stored
        // values: the first label maps to "normal" and the second (treasury class) maps to
        // "caizi".
        specialAccNoTypeMl(items, Lists.newArrayList(new MultiLangEnumBridge("普通类", "BankBusinessConfig_0", "ebg-aqap-banks-ccb-ccip"),
                new MultiLangEnumBridge("财资类", "BankBusinessConfig_1", "ebg-aqap-banks-ccb-ccip")),
                Lists.newArrayList("normal", "caizi"));
        return items;
    }
    /**
     * Per-account yes/no flag marking a cash-pool parent account, so that bank-generated sweep
     * entries in its transaction details can be recognised. It uses the shared true/false lists
     * from the base class, sets no default, and has no accessor in this class.
     */
    private static final PropertyConfigItem UP_ACCOUNT = PropertyConfigItem.builder()
            .key("UP_ACCOUNT")
            .mlName(new MultiLangEnumBridge("是否为现金池母账户","BankBusinessConfig_2", "ebg-aqap-banks-ccb-ccip"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("是否为母账户用于识别交易明细银行自动产生的上划下拨。","BankBusinessConfig_3", "ebg-aqap-banks-ccb-ccip")))
            .mlSourceNames(mlTrueFalseCN)
            .sourceValues(trueFalseEN)
            .isAccNo(true)
            .build();
    /**
     * Stored values are interface codes paired by position with the labels, so the first label
     * stores P1CLP1051 (the default) and the second stores P1CMSET35. Per its description, the
     * P1CMSET35 choice only takes effect when CCB_CCIP_IndividualToCompany is set to "true". The
     * item is mandatory and grouped with salary-payment parameters.
     */
    private static final PropertyConfigItem CCB_CCIP_SALARY_SELECT = PropertyConfigItem.builder()
            .key("SALARY_SELECT")
            .mlName(new MultiLangEnumBridge("关联接口", "BankBusinessConfig_14", "ebg-aqap-banks-ccb-ccip"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("已对接的代发业务接口:", "BankBusinessConfig_15", "ebg-aqap-banks-ccb-ccip"),
                    new MultiLangEnumBridge("1)代发工资接口(P1CLP1051);", "BankBusinessConfig_18", "ebg-aqap-banks-ccb-ccip"),
                    new MultiLangEnumBridge("2)普通转账接口(P1CMSET35)(需在付款业务参数【代发转普通转账接口付款】选择“是”才能启用此功能);", "BankBusinessConfig_19", "ebg-aqap-banks-ccb-ccip")
            ))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("代发工资接口(P1CLP1051)", "BankBusinessConfig_17", "ebg-aqap-banks-ccb-ccip"),
                    new MultiLangEnumBridge("普通转账接口(P1CMSET35)","BankBusinessConfig_29", "ebg-aqap-banks-ccb-ccip")))
            .sourceValues(Lists.newArrayList("P1CLP1051", "P1CMSET35"))
            .defaultValues(Lists.newArrayList("P1CLP1051"))
            .mustInput(true)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .build();

    /**
     * Per-account entrusted project number supplied by the bank. It has no default and is read
     * through getPrjofCode with the payer's account number.
     */
    private static final PropertyConfigItem CCB_CCIP_ENTRST_PRJ_ID = PropertyConfigItem.builder()
            .key("CCB_CCIP_ENTRST_PRJ_ID")
            .mlName(new MultiLangEnumBridge("代发委托项目编号","BankBusinessConfig_4", "ebg-aqap-banks-ccb-ccip"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("银行提供","BankBusinessConfig_5", "ebg-aqap-banks-ccb-ccip")))
            .isAccNo(true)
            .build();

    /**
     * "true" selects the secondary-review payment interface P1CMSETB0. "false", the default, keeps
     * the ordinary transfer interface P1CMSET35. Read through isAuthority.
     */
    private static final PropertyConfigItem CCB_CCIP_IS_AUTHORITY = PropertyConfigItem.builder()
            .key("CCB_CCIP_IS_AUTHORITY")
            .mlName(new MultiLangEnumBridge("普通付款是否选择二次审核支付。","BankBusinessConfig_12", "ebg-aqap-banks-ccb-ccip"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("普通付款是否选择二次审核支付：","BankBusinessConfig_39", "ebg-aqap-banks-ccb-ccip")
                    , new MultiLangEnumBridge("1)是：使用二次审核支付接口（P1CMSETB0）","BankBusinessConfig_40", "ebg-aqap-banks-ccb-ccip")
                    , new MultiLangEnumBridge("2)否：不使用二次审核，使用普通付款接口（P1CMSET35），默认方式","BankBusinessConfig_41", "ebg-aqap-banks-ccb-ccip")))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("是", "BankBusinessConfig_10", "ebg-aqap-banks-ccb-ccip"),
                    new MultiLangEnumBridge("否", "BankBusinessConfig_11", "ebg-aqap-banks-ccb-ccip")))
            .sourceValues(Lists.newArrayList("true", "false"))
            .defaultValues(Lists.newArrayList("false"))
            .mustInput(Boolean.TRUE)
            .build();

    /**
     * "true" sends payroll payments that would use P1CLP1051 through the ordinary transfer
     * interface P1CMSET35 instead. "false" is the default. Read through isIndividualToCompany.
     */
    private static final PropertyConfigItem CCB_CCIP_IndividualToCompany = PropertyConfigItem.builder()
            .key("CCB_CCIP_IndividualToCompany")
            .mlName(new MultiLangEnumBridge("代发转普通转账接口付款", "BankBusinessConfig_16", "ebg-aqap-banks-ccb-ccip"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("是否采用代发转普通转账接口付款方式：", "BankBusinessConfig_42", "ebg-aqap-banks-ccb-ccip")
                    , new MultiLangEnumBridge("1)是：代发(P1CLP1051)转为普通转账付款(即对私付款将走普通转账接口(P1CMSET35)进行付款)", "BankBusinessConfig_43", "ebg-aqap-banks-ccb-ccip")
                    , new MultiLangEnumBridge("2)否：代发不转普通转账付款，默认方式", "BankBusinessConfig_44", "ebg-aqap-banks-ccb-ccip")))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("是", "BankBusinessConfig_10", "ebg-aqap-banks-ccb-ccip"),
                    new MultiLangEnumBridge("否", "BankBusinessConfig_11", "ebg-aqap-banks-ccb-ccip")))
            .sourceValues(Lists.newArrayList("true", "false"))
            .defaultValues(Lists.newArrayList("false"))
            .mustInput(Boolean.TRUE)
            .build();

    /**
     * Public, unlike most items here, so other classes can reach the item directly. "true" means
     * the bank pushes receipts over a dedicated channel. "false", the default, requests receipts
     * and downloads them as a file stream.
     */
    public static final PropertyConfigItem CCB_CCIP_RECEIPT_PUSH_WAY = PropertyConfigItem.builder()
            .mlName(new MultiLangEnumBridge("回单是否主动推送模式。", "BankBusinessConfig_20", "ebg-aqap-banks-ccb-ccip"))
            .key("RECEIPT_PUSH_WAY")
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("回单是否主动推送模式：", "BankBusinessConfig_45", "ebg-aqap-banks-ccb-ccip")
                    , new MultiLangEnumBridge("1)是：银行开设主动推送回单通通道，一般用于大客户", "BankBusinessConfig_46", "ebg-aqap-banks-ccb-ccip")
                    , new MultiLangEnumBridge("2)否：发送请求到银行，使用文件流下载回单，默认方式", "BankBusinessConfig_47", "ebg-aqap-banks-ccb-ccip")))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("是", "BankBusinessConfig_10", "ebg-aqap-banks-ccb-ccip"),
                    new MultiLangEnumBridge("否", "BankBusinessConfig_11", "ebg-aqap-banks-ccb-ccip")))
            .sourceValues(Lists.newArrayList("true", "false"))
            .defaultValues(Lists.newArrayList("false"))
            .type(BankPropertyConfigType.RECEIPT_PARAM.getName())
            .build();

    /**
     * "true" fetches electronic receipts with P1CCMW001. "false", the default, uses P1CCMS001.
     * Grouped with receipt parameters and read through isUserNewApi.
     */
    private static final PropertyConfigItem CCB_CCIP_IS_USER_NEW_API = PropertyConfigItem.builder()
            .key("CCB_CCIP_IS_USER_NEW_API")
            .mlName(new MultiLangEnumBridge("回单下载是否使用P1CCMW001接口", "BankBusinessConfig_24", "ebg-aqap-banks-ccb-ccip"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("1)是：使用新接口P1CCMW001获取电子回单", "BankBusinessConfig_48", "ebg-aqap-banks-ccb-ccip")
                    , new MultiLangEnumBridge("2)否：使用P1CCMS001获取电子回单，默认方式", "BankBusinessConfig_49", "ebg-aqap-banks-ccb-ccip")))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("是", "BankBusinessConfig_10", "ebg-aqap-banks-ccb-ccip"),
                    new MultiLangEnumBridge("否", "BankBusinessConfig_11", "ebg-aqap-banks-ccb-ccip")))
            .sourceValues(Lists.newArrayList("true", "false"))
            .defaultValues(Lists.newArrayList("false"))
            .type(BankPropertyConfigType.RECEIPT_PARAM.getName())
            .build();

    /**
     * The labels pair with the values by position: the information-report balance label stores
     * "true" and the available balance label stores "false", which is the default.
     * currentBalanceChoose turns this into a boolean.
     */
    private static final PropertyConfigItem CCB_CCIP_CURRENT_BALANCE = PropertyConfigItem.builder()
            .key("CCB_CCIP_CURRENT_BALANCE")
            .mlName(new MultiLangEnumBridge("当前余额取值选择", "BankBusinessConfig_27", "ebg-aqap-banks-ccb-ccip"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("普通帐号的当前余额 是否使用 信息报告账户余额字段（InfRpt_AcBa）的值:","BankBusinessConfig_50", "ebg-aqap-banks-ccb-ccip")
                    , new MultiLangEnumBridge("1)当前余额=信息报告账户余额", "BankBusinessConfig_51", "ebg-aqap-banks-ccb-ccip")
                    ,new MultiLangEnumBridge("2)当前余额=可用余额，默认方式", "BankBusinessConfig_52", "ebg-aqap-banks-ccb-ccip")))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("信息报告账户余额", "BankBusinessConfig_31", "ebg-aqap-banks-ccb-ccip"),
                    new MultiLangEnumBridge("可用余额", "BankBusinessConfig_32", "ebg-aqap-banks-ccb-ccip")))
            .sourceValues(Lists.newArrayList("true", "false"))
            .defaultValues(Lists.newArrayList("false"))
            .build();

    /**
     * The key "detail_note_select" differs from the constant's name. This is a click-text input
     * with no source values or default, and no accessor in this class reads it.
     */
    private static final PropertyConfigItem ccb_ccip_detail_choose = PropertyConfigItem.builder().key("detail_note_select")
            .mlName(new MultiLangEnumBridge("交易明细摘要取值", "BankBusinessConfig_33", "ebg-aqap-banks-ccb-ccip"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("交易明细摘要取值", "BankBusinessConfig_33", "ebg-aqap-banks-ccb-ccip")))
            .inputType(ConfigInputType.CLICK_TEXT.getInputType())
            .build();

    /**
     * Unlike the other yes/no items, this one defaults to "true": the balance returned by
     * P1CMSERA6 is copied into the available balance and shown.
     */
    private static final PropertyConfigItem CCB_CCIP_HIS_BALANCE_SHOW_AVLBAL = PropertyConfigItem.builder()
            .key("CCB_CCIP_HIS_BALANCE_SHOW_AVLBAL")
            .mlName(new MultiLangEnumBridge("历史余额查询是否显示可用余额", "BankBusinessConfig_53", "ebg-aqap-banks-ccb-ccip"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("历史余额查询接口（P1CMSERA6）获取余额后，是否将余额值赋值给可用余额并在系统内显示。默认为显示。", "BankBusinessConfig_54", "ebg-aqap-banks-ccb-ccip")))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("显示可用余额", "BankBusinessConfig_55", "ebg-aqap-banks-ccb-ccip")
                    , new MultiLangEnumBridge("不显示可用余额", "BankBusinessConfig_56", "ebg-aqap-banks-ccb-ccip")))
            .sourceValues(Lists.newArrayList("true", "false"))
            .defaultValues(Lists.newArrayList("true"))
            .build();

    /**
     * Chooses the history-detail interface for treasury-class accounts. The labels and stored
     * values are listed in the same order (P1CMSERB4, then P1CMSER65), so each label stores its
     * own code. P1CMSER65 is the default. Switching after history has already been queried may
     * produce duplicate detail rows, as the description warns.
     */
    private static final PropertyConfigItem CCB_CCIP_CZ = PropertyConfigItem.builder()
            .key("CCB_CCIP_CZ")
            .mlName(new MultiLangEnumBridge("财资类账户历史明细查询接口选择", "", "ebg-aqap-banks-ccb-ccip"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("财资类账户历史交易明细查询接口选择，请谨慎操作，如果已经查询历史日期明细，要注意明细数据可能会出现重复；", "", "ebg-aqap-banks-ccb-ccip")
                    , new MultiLangEnumBridge("1）P1CMSER65，默认选项；", "", "ebg-aqap-banks-ccb-ccip")
                    , new MultiLangEnumBridge("2）P1CMSERB4", "", "ebg-aqap-banks-ccb-ccip")))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("P1CMSERB4", "", "ebg-aqap-banks-ccb-ccip")
                    , new MultiLangEnumBridge("P1CMSER65", "", "ebg-aqap-banks-ccb-ccip")))
            .sourceValues(Lists.newArrayList("P1CMSERB4", "P1CMSER65"))
            .defaultValues(Lists.newArrayList("P1CMSER65"))
            .build();

    /**
     * Integer limit on the number of entries per P1CLP1051 batch. It is mandatory, declares bounds
     * of 200 to 5000, and its default of 200 equals the lower bound.
     */
    private static final PropertyConfigItem BATCH_PAY_SIZE=PropertyConfigItem.builder()
            .key("batch_pay_size")
            .mlName(new MultiLangEnumBridge("代发付款笔数上限","BankBusinessConfig_22", "ebg-aqap-banks-ccb-ccip"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("代发接口P1CLP1051一批最大笔数，默认200，调整前建议与银行确认","BankBusinessConfig_23", "ebg-aqap-banks-ccb-ccip")))
            .defaultValues(Lists.newArrayList("200"))
            .set2Integer()
            .mustInput(true)
            .set2MaxValueNum(5000)
            .set2MinValueNum(200)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .build();

    /**
     * True only when both conditions hold: the account is treasury-class according to
     * PaymentUtils.isCaiziAcnt, and the global CZ setting equals P1CMSERB4, ignoring case. Because
     * && short-circuits, the setting is not read for other accounts. With the default P1CMSER65
     * the result is false for every account.
     */
    public static final boolean isCZDetailByB4(String accNo){
        return PaymentUtils.isCaiziAcnt(accNo)&&"P1CMSERB4".equalsIgnoreCase(CCB_CCIP_CZ.getCurrentValue());
    }


    /**
     * Boolean.parseBoolean yields true only for "true" in any letter case. If getCurrentValue
     * gives null or any other text, the result is false.
     */
    public static boolean hisBalanceShowAvlBal() {
        return Boolean.parseBoolean(CCB_CCIP_HIS_BALANCE_SHOW_AVLBAL.getCurrentValue());
    }

    /**
     * Returns true when the current balance should come from the InfRpt_AcBa field. Null or any
     * text other than "true" gives false, which means the available balance is used.
     */
    public static boolean currentBalanceChoose() {
        return Boolean.parseBoolean(CCB_CCIP_CURRENT_BALANCE.getCurrentValue());
    }

    /**
     * Still a static field, set in declaration order with the others despite appearing among the
     * methods. The item is mandatory and defaults to the inherited defaultFalse. When "true",
     * repeated submissions of one payment, such as a retry after failure, reuse the same bank
     * serial number so the bank can reject duplicates. Per its description, this applies only to
     * single-payment interfaces.
     */
    private static final PropertyConfigItem PAYMENT_FIX_SERIAL_NUM = PropertyConfigItem.builder()
            .key("payment_fix_serial_num")
            .mlName(new MultiLangEnumBridge("同笔付款单是否使用相同银行流水号", "BankBusinessConfig_34", "ebg-aqap-banks-ccb-ccip"))
            .mlDesc(
                    Lists.newArrayList(
                            new MultiLangEnumBridge("仅支持单笔接口，同一笔付款单提交给银行的多次付款指令（例如失败重付）可以使用银行流水号加强重复付款检验，即使用相同流水号.提交给银行，由银行端进行重复付款校验。", "BankBusinessConfig_35", "ebg-aqap-banks-ccb-ccip")
                    )
            )
            .mlSourceNames(mlTrueFalseCN)
            .sourceValues(trueFalseEN)
            .defaultValues(defaultFalse)
            .mustInput(true)
            .build();

    /**
     * Tells the payment code whether to route payroll payments through the ordinary transfer
     * interface.
     */
    public static boolean isIndividualToCompany() {
        return CCB_CCIP_IndividualToCompany.getCurrentValueAsBoolean();
    }

    public static boolean isAuthority() {
        return CCB_CCIP_IS_AUTHORITY.getCurrentValueAsBoolean();
    }

    /**
     * Looks up the project number stored for the given payer account. Each account carries its own
     * value because the item is marked isAccNo.
     */
    public static String getPrjofCode(String payAccNo) {
        return CCB_CCIP_ENTRST_PRJ_ID.getCurrentValueWithObjectID(payAccNo);
    }

    /**
     * True selects the bank-pushed receipt mode; otherwise receipts are requested and downloaded.
     */
    public static boolean isPushWay() {
        return CCB_CCIP_RECEIPT_PUSH_WAY.getCurrentValueAsBoolean();
    }

    public static boolean isUserNewApi() {
        return CCB_CCIP_IS_USER_NEW_API.getCurrentValueAsBoolean();
    }

    /**
     * Declares the linked-payment modes this channel offers: native link pay and
     * allocation-and-pay.
     */
    public List<LinkPayConfig> getLinkPayConfigs() {
        return Lists.newArrayList(LinkPayConfig.NATIVE_LINK_PAY, LinkPayConfig.ALLOCATION_AND_PAY);
    }

    /**
     * Returns the configured batch size as an int. The item declares a range of 200 to 5000 and a
     * default of 200.
     */
    public static int getBatchSize(){
        return BATCH_PAY_SIZE.getCurrentValueAsInt();
    }
}
