/*
 * Describes the ICBC CMP bank channel to the bank framework. It sets the connection defaults and
 * the bank's name and version. It also declares the fields an operator fills in, first for the
 * front machine and then per bank login. The remaining methods list the service classes the
 * channel offers and give the rules for numbering downloaded detail records and telling them
 * apart. Each method builds a new collection or object on every call, so callers never share state
 * through it.
 */
package kd.ebg.aqap.banks.icbc.cmp;

import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.cmp.area.ICBCAreaStore;
import kd.ebg.aqap.banks.icbc.cmp.service.balance.HistoryBalanceImpl;
import kd.ebg.aqap.banks.icbc.cmp.service.balance.TodayBalanceImpl;
import kd.ebg.aqap.banks.icbc.cmp.service.balance.TodayBatchBalanceImpl;
import kd.ebg.aqap.banks.icbc.cmp.service.curandfixed.CurAndFixedAdapter;
import kd.ebg.aqap.banks.icbc.cmp.service.curandfixed.cur2fixed.CurAndFixedImpl;
import kd.ebg.aqap.banks.icbc.cmp.service.curandfixed.query.QueryCurAndFixedImpl;
import kd.ebg.aqap.banks.icbc.cmp.service.detail.SeniorDetailImpl;
import kd.ebg.aqap.banks.icbc.cmp.service.payment.PretreatmentImpl;
import kd.ebg.aqap.banks.icbc.cmp.service.payment.allocation.AllocationPayImpl;
import kd.ebg.aqap.banks.icbc.cmp.service.payment.allocation.AllocationQueryPayImpl;
import kd.ebg.aqap.banks.icbc.cmp.service.payment.company.CompanyPayImpl;
import kd.ebg.aqap.banks.icbc.cmp.service.payment.company.CompanyQueryPayImpl;
import kd.ebg.aqap.banks.icbc.cmp.service.payment.company.SinglePaymentImpl;
import kd.ebg.aqap.banks.icbc.cmp.service.payment.companynew.CompanyNewPayImpl;
import kd.ebg.aqap.banks.icbc.cmp.service.payment.companynew.CompanyNewQueryPayImpl;
import kd.ebg.aqap.banks.icbc.cmp.service.payment.individual.IndividualPayImpl;
import kd.ebg.aqap.banks.icbc.cmp.service.payment.individual.IndividualQueryPayImpl;
import kd.ebg.aqap.banks.icbc.cmp.service.payment.individual.PAYPERIndividualPayImpl;
import kd.ebg.aqap.banks.icbc.cmp.service.payment.individual.PAYPERIndividualQueryPayImpl;
import kd.ebg.aqap.banks.icbc.cmp.service.payment.individualnew.IndividualNewPayImpl;
import kd.ebg.aqap.banks.icbc.cmp.service.payment.individualnew.IndividualNewQueryPayImpl;
import kd.ebg.aqap.banks.icbc.cmp.service.payment.individualnew.PAYPERIndividualNewPayImpl;
import kd.ebg.aqap.banks.icbc.cmp.service.payment.individualnew.PAYPERIndividualNewQueryPayImpl;
import kd.ebg.aqap.common.constant.DetailUniqueTypeEnum;
import kd.ebg.aqap.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.aqap.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

public class IcbcCmpMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

    /**
     * Keys of login fields declared in getBankLoginBanksConfig. They are public so other code can
     * read an entered value under the same key that declared the field.
     */
    public static final String USER_ID = "userID";
    public static final String AUTH_NO = "authNo";

    /**
     * The key string equals the constant's name. Unlike the other fields, the login config field
     * keeps this exact casing.
     */
    public static final String signDate4Test = "signDate4Test";
    public static final String simplifyRspCode4Cpic = "simplifyRspCode4Cpic";
    /**
     * Key of the note front machine number field, which is optional and is left empty when the new
     * note interfaces are not used.
     */
    public static final String note_bank_login_id = "note_bank_login_id";

    @Override
    public void baseConfigInit() {
        // These defaults apply to the whole channel before any operator setting. The protocol is
        // plain HTTP, while the front config also offers a separate signing port.
        setExchangeProtocol("HTTP");
        // The front config labels the timeout field in minutes, so 3 here means three minutes.
        setTimeOut(3);
        // The front config marks the charset field read only, so GB18030 is the value every
        // request uses.
        setCharSet("GB18030");
    }

    @Override
    public void metaDataInit() {
        setBankName(ResManager.loadKDString("中国工商银行", "IcbcCmpMetaDataImpl_0", "ebg-aqap-banks-icbc-cmp", new Object[0]));
        setBankVersionID("ICBC_CMP");
        setBankShortName("ICBC");
        setBankVersionName(ResManager.loadKDString("中国工商银行推广版", "IcbcCmpMetaDataImpl_1", "ebg-aqap-banks-icbc-cmp", new Object[0]));
        setDescription(ResManager.loadKDString("中国工商银行", "IcbcCmpMetaDataImpl_0", "ebg-aqap-banks-icbc-cmp", new Object[0]));
        // An empty list, not null, so code that walks the key names sees nothing to do.
        setKeyNames(Lists.<String>newArrayList());

    }

    @Override
    public List<BankLoginConfig> getBankFrontConfig() {
        // Builds the front machine fields, each with the inherited template value as its default.
        // The port is forced to an integer no greater than 65535. The sign port starts empty, and
        // the sign protocol is fixed to HTTP and read only. The timeout is converted to text
        // before it is set to an integer field.
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig("ip", getMlIpName(), getMlIpDesc(), host, false, false),
                BankLoginConfigUtil.getMlBankLoginConfig("exchangePort", new MultiLangEnumBridge("安全HTTP服务端口号。", "IcbcCmpMetaDataImpl_2", "ebg-aqap-banks-icbc-cmp"), new MultiLangEnumBridge("银行前置机安全HTTP服务端口号，通常是448", "IcbcCmpMetaDataImpl_3", "ebg-aqap-banks-icbc-cmp"), port, false, false).set2Integer().set2MaxValueNum(65535),
                BankLoginConfigUtil.getMlBankLoginConfig("exchangeProtocol", getMlExProtocolName(), protocol, isProtocolReadonly, false),
                BankLoginConfigUtil.getMlBankLoginConfig("signPort", new MultiLangEnumBridge("签名服务端口号", "IcbcCmpMetaDataImpl_4", "ebg-aqap-banks-icbc-cmp"), new MultiLangEnumBridge("银行前置机签名服务端口号，通常是449", "IcbcCmpMetaDataImpl_5", "ebg-aqap-banks-icbc-cmp"), "", false, false),
                BankLoginConfigUtil.getMlBankLoginConfig("signProtocol", new MultiLangEnumBridge("签名协议", "IcbcCmpMetaDataImpl_6", "ebg-aqap-banks-icbc-cmp"), "HTTP", true, false),
                BankLoginConfigUtil.getMlBankLoginConfig("timeout", new MultiLangEnumBridge("超时设置(单位：分钟)", "IcbcCmpMetaDataImpl_7", "ebg-aqap-banks-icbc-cmp"), String.valueOf(timeout), false, false).set2Integer(),
                BankLoginConfigUtil.getMlBankLoginConfig("charset", new MultiLangEnumBridge("字符集", "IcbcCmpMetaDataImpl_8", "ebg-aqap-banks-icbc-cmp"), charset, true, false)
        );
    }

    @Override
    public List<BankLoginConfig> getBankLoginBanksConfig() {
        // Builds the per login fields. In each call the flag after the default value is the read
        // only flag, and the last flag is true exactly for the fields whose description says to
        // leave them blank. The URI field uses a longer overload and carries the fixed servlet
        // path as its default.
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig(USER_ID, new MultiLangEnumBridge("集团CIS号", "IcbcCmpMetaDataImpl_11", "ebg-aqap-banks-icbc-cmp"), new MultiLangEnumBridge("客户注册时的归属编号", "IcbcCmpMetaDataImpl_12", "ebg-aqap-banks-icbc-cmp"), "", false, false),
                BankLoginConfigUtil.getMlBankLoginConfig(AUTH_NO, new MultiLangEnumBridge("证书ID", "IcbcCmpMetaDataImpl_13", "ebg-aqap-banks-icbc-cmp"), new MultiLangEnumBridge("无证书客户留空。", "IcbcCmpMetaDataImpl_14", "ebg-aqap-banks-icbc-cmp"), "", false, true),
                BankLoginConfigUtil.getMlBankLoginConfig("exchangeUri", new MultiLangEnumBridge("访问的URI", "IcbcCmpMetaDataImpl_15", "ebg-aqap-banks-icbc-cmp"), "/servlet/ICBCCMPAPIReqServlet", true, false, false, true),

                BankLoginConfigUtil.getMlBankLoginConfig(signDate4Test, new MultiLangEnumBridge("银行测试系统日期", "IcbcCmpMetaDataImpl_16", "ebg-aqap-banks-icbc-cmp"), new MultiLangEnumBridge("银行测试服务器日期非当前系统日期，付款签名时需要，格式为yyyyMMdd，正式环境留空。", "IcbcCmpMetaDataImpl_17", "ebg-aqap-banks-icbc-cmp"), "", false, true),
                BankLoginConfigUtil.getMlBankLoginConfig(note_bank_login_id, new MultiLangEnumBridge("新版票据前置机编号", "IcbcCmpMetaDataImpl_20", "ebg-aqap-banks-icbc-cmp"), new MultiLangEnumBridge("如需要在该版本调用新版票据接口，需要填写新票据前置机编号", "IcbcCmpMetaDataImpl_21", "ebg-aqap-banks-icbc-cmp"), "", false, true)
        );
    }

    /**
     * Registers the service classes. Three classes share the simple name CurAndFixedImpl, one each
     * for current to fixed, fixed to current and current to notice. Only the first is imported, so
     * the other two must be written with their full package names.
     */
    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        //此处加入所有的实现类
        return Lists.newArrayList(
                PretreatmentImpl.class,
                TodayBalanceImpl.class,
                HistoryBalanceImpl.class,
                TodayBatchBalanceImpl.class,
                SeniorDetailImpl.class,
                AllocationPayImpl.class,
                AllocationQueryPayImpl.class,
                CompanyPayImpl.class,
                CompanyQueryPayImpl.class,
                CompanyNewPayImpl.class,
                CompanyNewQueryPayImpl.class,
                IndividualPayImpl.class,
                IndividualQueryPayImpl.class,
                IndividualNewPayImpl.class,
                IndividualNewQueryPayImpl.class,
                PAYPERIndividualPayImpl.class,
                PAYPERIndividualNewPayImpl.class,
                PAYPERIndividualQueryPayImpl.class,
                PAYPERIndividualNewQueryPayImpl.class,
                SinglePaymentImpl.class,
                CurAndFixedImpl.class,
                kd.ebg.aqap.banks.icbc.cmp.service.curandfixed.fixed2cur.CurAndFixedImpl.class,
                kd.ebg.aqap.banks.icbc.cmp.service.curandfixed.cur2notice.CurAndFixedImpl.class,
                QueryCurAndFixedImpl.class,
                CurAndFixedAdapter.class,
                ICBCAreaStore.class
        );
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // An empty list means this channel registers no batch sequence ID creator of its own.
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        // An empty list means this channel registers no detail sequence ID creator of its own.
        return Lists.newArrayList();
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        // A new config object is returned on each call, so no instance is shared between callers.
        return new BankBusinessConfig();
    }

    @Override
    public Map<String, Map<String, String>> getDetailNoRule() {
        // Only one rule set is defined, under the key "default". The 16 here is only an initial
        // capacity and does not limit the number of entries.
        Map<String, Map<String, String>> result = new HashMap<>(16);
        Map<String, String> ruleMap = new HashMap<>(16);

        // Each field maps to itself except serialNo, which takes its value from the OnlySequence
        // field.
        ruleMap.put("accNo", "accNo");
        ruleMap.put("oppAccNo", "oppAccNo");
        ruleMap.put("transDate", "transDate");
        ruleMap.put("Amount", "Amount");
        ruleMap.put("cdFlag", "cdFlag");
        ruleMap.put("serialNo", "OnlySequence");
        result.put("default", ruleMap);
        return result;

    }

    @Override
    public Map<String, String> getDetailUniqueRule() {
        // A LinkedHashMap keeps the key order accNo, Date, Time, OnlySequence for any consumer
        // that iterates it. A plain HashMap could iterate the keys in a different order.
        Map<String, String> result = new LinkedHashMap<String, String>(16);
        // All four parts are typed as strings, so dates and times are compared as text, not
        // parsed.
        result.put("accNo", DetailUniqueTypeEnum.STRING.getType());
        result.put("Date", DetailUniqueTypeEnum.STRING.getType());
        result.put("Time", DetailUniqueTypeEnum.STRING.getType());
        result.put("OnlySequence", DetailUniqueTypeEnum.STRING.getType());
        return result;
    }

    @Override
    public boolean isDetailSupportMultiCurrency() {
        // Returning true declares that detail queries can return records in more than one currency
        // for the same account.
        return true;
    }
}
