/*
 * Declares one bank channel's metadata to the framework: transport settings, display names and
 * version identifiers, the login configuration fields a user fills in, the service classes to
 * register, and rules for numbering and de-duplicating transaction details. Each overridden hook
 * returns fixed data and reads no input. The string constants hold configuration keys. The two
 * login-config methods register fields under the keys among them, each with a localized label,
 * help text and default.
 */
package kd.ebg.aqap.banks.cmb.dc;

import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.dc.area.CMBStore;
import kd.ebg.aqap.banks.cmb.dc.service.balance.BatchBalanceImpl;
import kd.ebg.aqap.banks.cmb.dc.service.balance.BalanceRoute;
import kd.ebg.aqap.banks.cmb.dc.service.balance.CashPoolHisBalanceImpl;
import kd.ebg.aqap.banks.cmb.dc.service.balance.CashPoolTodayBalanceImpl;
import kd.ebg.aqap.banks.cmb.dc.service.balance.HisBalanceImpl;
import kd.ebg.aqap.banks.cmb.dc.service.balance.TodayBalanceImpl;
import kd.ebg.aqap.banks.cmb.dc.service.detail.CashPoolHisDetailImpl;
import kd.ebg.aqap.banks.cmb.dc.service.detail.CashPoolTodayDetailImpl;
import kd.ebg.aqap.banks.cmb.dc.service.detail.HisDetailImpl;
import kd.ebg.aqap.banks.cmb.dc.service.detail.TodayDetailImpl;
import kd.ebg.aqap.banks.cmb.dc.service.payment.PretreatmentImpl;
import kd.ebg.aqap.banks.cmb.dc.service.payment.agent.AgentPayImpl;
import kd.ebg.aqap.banks.cmb.dc.service.payment.agent.AgentQueryPayImpl;
import kd.ebg.aqap.banks.cmb.dc.service.payment.allocation.AllocationPayImpl;
import kd.ebg.aqap.banks.cmb.dc.service.payment.allocation.AllocationQueryPayImpl;
import kd.ebg.aqap.banks.cmb.dc.service.payment.allocationtosamebank.AllocationSameBankPayImpl;
import kd.ebg.aqap.banks.cmb.dc.service.payment.allocationtosamebank.AllocationSameBankQueryPayImpl;
import kd.ebg.aqap.banks.cmb.dc.service.payment.authorized.AuthorizedPayImpl;
import kd.ebg.aqap.banks.cmb.dc.service.payment.authorized.AuthorizedQueryPayImpl;
import kd.ebg.aqap.banks.cmb.dc.service.payment.company.CompanyPayImpl;
import kd.ebg.aqap.banks.cmb.dc.service.payment.company.CompanyQueryPayImpl;
import kd.ebg.aqap.banks.cmb.dc.service.payment.income.IncomePayImpl;
import kd.ebg.aqap.banks.cmb.dc.service.payment.income.IncomeQueryPayImpl;
import kd.ebg.aqap.banks.cmb.dc.service.payment.income.IncomeSinglePayImpl;
import kd.ebg.aqap.banks.cmb.dc.service.payment.individual.IndividualPayImpl;
import kd.ebg.aqap.banks.cmb.dc.service.payment.individual.IndividualQueryPayImpl;
import kd.ebg.aqap.banks.cmb.dc.service.payment.individual.SingleIndividualPayImpl;
import kd.ebg.aqap.banks.cmb.dc.service.payment.individual.SingleIndividualQueryPayImpl;
import kd.ebg.aqap.banks.cmb.dc.service.payment.individual.batch.IndividualBatchPayImpl;
import kd.ebg.aqap.banks.cmb.dc.service.payment.individual.batch.IndividualBatchQueryPayImpl;
import kd.ebg.aqap.banks.cmb.dc.service.payment.linkpay.LinkPayImpl;
import kd.ebg.aqap.banks.cmb.dc.service.payment.linkpay.LinkQueryPayImpl;
import kd.ebg.aqap.banks.cmb.dc.service.payment.salary.SalaryPayImpl;
import kd.ebg.aqap.banks.cmb.dc.service.payment.salary.SalaryQueryPayImpl;
import kd.ebg.aqap.banks.cmb.dc.service.payment.salary.SingleSalaryPayImpl;
import kd.ebg.aqap.banks.cmb.dc.service.payment.salary.SingleSalaryQueryPayImpl;
import kd.ebg.aqap.banks.cmb.dc.service.payment.salary.batch.SalaryBatchPayImpl;
import kd.ebg.aqap.banks.cmb.dc.service.payment.salary.batch.SalaryBatchQueryPayImpl;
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

/**
 * Each method overrides a hook of FBEMetaDataTemplate or BankMetaDataCollector. The class keeps no
 * instance state, so the hooks can be called in any order and any number of times.
 */
public class CmbMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

    //用户账号
    public static final String USER_ID = "userID";
    //协议编号
    public static final String AUTH_NO = "authNo";
    //第三方电子协议签约日期
    public static final String signDate4Test = "signDate4Test";
    //简化响应码
    public static final String simplifyRspCode4Cpic = "simplifyRspCode4Cpic";
    //资金划拨
    public static final String BUSMOD4Allocation = "BUSMOD4Allocation";
    //代发其他
    public static final String BUSMOD4Agent = "BUSMOD4Agent";
    //代发工资
    public static final String BUSMOD4Salary = "BUSMOD4Salary";
    //批扣
    public static final String BUSMOD4INCOME = "BUSMOD4INCOME";
    //代理支付(清算)
    public static final String BUSMOD4AgentPay = "BUSMOD4AgentPay";
    //直接支付
    public static final String BUSMOD4DirectPay = "BUSMOD4DirectPay";
    //用户名
    public static final String LGNNAM = "LGNNAM";
    // 银行测试系统数据日期，同步付款状态时用
    public static final String TESTDATE = "TESTDATE";

    //前置机银行系统账户
    public static final String receiptBankClientUserName = "receiptBankClientUserName";

    //前置机代理地址和端口
    public static final String frontProxyIP = "frontProxyIP";
    public static final String frontProxyPort = "frontProxyPort";

    //招商银行电子回单打印标志
    public static final String receiptTypeList = "receiptTypeList";

    /**
     * Sets the transport: HTTP exchange, a timeout of 3 and the GBK character set. The unit of the
     * timeout is defined by the template, not here. It also passes false as the read-only flag for
     * the concurrent count.
     */
    @Override
    public void baseConfigInit() {
        setExchangeProtocol("HTTP");
        setTimeOut(3);
        setCharSet("GBK");
        setConcurrentCountReadonly(false);
    }

    /**
     * Each display string goes through ResManager.loadKDString with a resource key and project.
     * The Chinese literal is the fallback text, and the key selects any translation.
     */
    @Override
    public void metaDataInit() {
        setBankName(ResManager.loadKDString("招商银行", "CmbMetaDataImpl_0", "ebg-aqap-banks-cmb-dc", new Object[0]));
        setBankVersionID("CMB_DC");
        setBankShortName("CMB");
        // The version name uses key CmbMetaDataImpl_1. The bank name and the description both use
        // CmbMetaDataImpl_0, so they always show the same localized text.
        setBankVersionName(ResManager.loadKDString("招商银行直联版","CmbMetaDataImpl_1","ebg-aqap-banks-cmb-dc",new Object[0]));
        setDescription(ResManager.loadKDString("招商银行","CmbMetaDataImpl_0","ebg-aqap-banks-cmb-dc",new Object[0]));
        // Passes a fresh empty mutable list, so this channel declares no key names.
        setKeyNames(Lists.newArrayList());
    }

    /**
     * Returns eight login fields in display order. Each call is (key, label, help, default value,
     * flag, flag); the two flags are interpreted by BankLoginConfigUtil. The business-mode
     * defaults are "00001" for allocation, salary and agent pay, and "00002" for other agent
     * payments and batch debit. The user name, direct-pay mode and test date default to empty. The
     * help texts cite the interface codes N02020, N03010, N03020 and N03030 for the matching
     * modes.
     */
    @Override
    public List<BankLoginConfig> getBankLoginBanksConfig() {
        // The test-date field is the last entry and is chained with set2Date8(). Its help text
        // says it holds the date sent when syncing payment status against a bank test server whose
        // date differs from the system date, and that it stays empty in production.
        return Lists.newArrayList(
                //用户名称
                BankLoginConfigUtil.getMlBankLoginConfig(LGNNAM,new MultiLangEnumBridge("用户名","CmbMetaDataImpl_2","ebg-aqap-banks-cmb-dc"),
                        new MultiLangEnumBridge("招商银行企业银行直联系统的用户名","CmbMetaDataImpl_3","ebg-aqap-banks-cmb-dc"),
                        "",false, false),
                //资金划拨业务模式
                BankLoginConfigUtil.getMlBankLoginConfig(BUSMOD4Allocation,new MultiLangEnumBridge("资金划拨业务模式","CmbMetaDataImpl_4","ebg-aqap-banks-cmb-dc"),
                        new MultiLangEnumBridge("资金划拨业务需要，接口N02020","CmbMetaDataImpl_5","ebg-aqap-banks-cmb-dc"), "00001", false, true),
                //代发工资业务模式
                BankLoginConfigUtil.getMlBankLoginConfig(BUSMOD4Salary,new MultiLangEnumBridge("代发工资业务模式","CmbMetaDataImpl_6","ebg-aqap-banks-cmb-dc"),
                        new MultiLangEnumBridge("代发工资业务需要，接口N03010","CmbMetaDataImpl_7","ebg-aqap-banks-cmb-dc"), "00001", false, true),
                //代发其他业务模式
                BankLoginConfigUtil.getMlBankLoginConfig(BUSMOD4Agent,new MultiLangEnumBridge("代发其他业务模式","CmbMetaDataImpl_8","ebg-aqap-banks-cmb-dc"),
                        new MultiLangEnumBridge("代发其他业务需要，接口N03020","CmbMetaDataImpl_9","ebg-aqap-banks-cmb-dc"), "00002", false, true),
                //批扣业务业务模式
                BankLoginConfigUtil.getMlBankLoginConfig(BUSMOD4INCOME,new MultiLangEnumBridge("批扣业务业务模式","CmbMetaDataImpl_10","ebg-aqap-banks-cmb-dc"),
                        new MultiLangEnumBridge("批扣业务需要，接口N03030。","CmbMetaDataImpl_11","ebg-aqap-banks-cmb-dc"), "00002", false, true),
                //代理支付(清算)'业务模式'
                BankLoginConfigUtil.getMlBankLoginConfig(BUSMOD4AgentPay,new MultiLangEnumBridge("代理支付(清算)'业务模式'","CmbMetaDataImpl_12","ebg-aqap-banks-cmb-dc"),
                        new MultiLangEnumBridge("代理支付业务需要","CmbMetaDataImpl_13","ebg-aqap-banks-cmb-dc"), "00001", false, true),
                //直接支付'业务模式'
                BankLoginConfigUtil.getMlBankLoginConfig(BUSMOD4DirectPay,new MultiLangEnumBridge("直接支付的业务模式编号","CmbMetaDataImpl_14","ebg-aqap-banks-cmb-dc"),
                        new MultiLangEnumBridge("直接支付的'业务模式编号'（银行提供）","CmbMetaDataImpl_15","ebg-aqap-banks-cmb-dc"),
                        "",false, true),
                // 银行测试系统日期，同步付款状态时用
                BankLoginConfigUtil.getMlBankLoginConfig(TESTDATE,new MultiLangEnumBridge("银行测试系统日期","CmbMetaDataImpl_16","ebg-aqap-banks-cmb-dc"),
                        new MultiLangEnumBridge("银行测试服务器日期非当前系统日期，同步付款状态时发送的日期，正式环境留空。","CmbMetaDataImpl_17","ebg-aqap-banks-cmb-dc"), "",false, true).set2Date8()

        );
    }

    /**
     * Returns four receipt fields. The first two are free text: the front-end login user name, and
     * a list of receipt type codes. The last two use the overload that also takes an option list;
     * their choices are "true" and "false", with "false" as the default. Their keys are inline
     * literals rather than constants, so any code that reads them must use the same spelling.
     */
    @Override
    public List<BankLoginConfig> getBankLoginReceiptBaseConfig() {
        return Lists.newArrayList(
                //前置机银行系统账户
                BankLoginConfigUtil.getMlBankLoginConfig(receiptBankClientUserName,
                        new MultiLangEnumBridge("招商银行前置机登录用户名","CmbMetaDataImpl_18","ebg-aqap-banks-cmb-dc"),
                        new MultiLangEnumBridge("前置机登录用户名。","CmbMetaDataImpl_19","ebg-aqap-banks-cmb-dc"),
                        "",false, true),

                //回单打印标志
                BankLoginConfigUtil.getMlBankLoginConfig(receiptTypeList,
                        new MultiLangEnumBridge("招商银行电子回单打印标志","CmbMetaDataImpl_20","ebg-aqap-banks-cmb-dc"),
                        new MultiLangEnumBridge("电子回单代码列表（以;分隔），例如:HD000148;HD000150 如果为空则默认查询所有类型的回单。","CmbMetaDataImpl_21","ebg-aqap-banks-cmb-dc"),
                        "",false, true),

                //是否支持当日回单
                BankLoginConfigUtil.getMlBankLoginConfig("is_support_today_receipt", new MultiLangEnumBridge("是否支持当日回单","CmbMetaDataImpl_22","ebg-aqap-banks-cmb-dc"),
                        new MultiLangEnumBridge("1.如果支持，则会自动创建当日回单","CmbMetaDataImpl_23","ebg-aqap-banks-cmb-dc"),
                        Lists.newArrayList(new MultiLangEnumBridge("true", "", ""), new MultiLangEnumBridge("false", "", "")),
                        "false", false, false, false),

                //是否支持批量回单
                BankLoginConfigUtil.getMlBankLoginConfig("is_support_batch_push_receipt", new MultiLangEnumBridge(
                        "是否支持批量回单。","CmbMetaDataImpl_24","ebg-aqap-banks-cmb-dc"),
                        new MultiLangEnumBridge("", "", ""),
                        Lists.newArrayList(new MultiLangEnumBridge("true", "", ""), new MultiLangEnumBridge("false", "", "")),
                        "false", false, false, false)
        );
    }

    /**
     * Lists the service implementations for this channel: balance routing and queries (today,
     * history, cash pool, batch), detail queries, then each payment type paired with its
     * status-query class, then CMBStore and PretreatmentImpl. The return type is Class<? extends
     * IBankService>, so every class listed must implement IBankService or this will not compile.
     */
    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        return Lists.newArrayList(
                BalanceRoute.class,
                TodayBalanceImpl.class,
                CashPoolTodayBalanceImpl.class,
                HisBalanceImpl.class,
                CashPoolHisBalanceImpl.class,
                BatchBalanceImpl.class,
                TodayDetailImpl.class,
                CashPoolTodayDetailImpl.class,
                HisDetailImpl.class,
                CashPoolHisDetailImpl.class,
                AllocationPayImpl.class,
                AgentPayImpl.class,
                AllocationQueryPayImpl.class,
                AllocationSameBankPayImpl.class,
                AllocationSameBankQueryPayImpl.class,
                AgentQueryPayImpl.class,
                AuthorizedPayImpl.class,
                AuthorizedQueryPayImpl.class,
                CompanyPayImpl.class,
                CompanyQueryPayImpl.class,
                IncomeSinglePayImpl.class,
                IncomePayImpl.class,
                IncomeQueryPayImpl.class,
                IndividualPayImpl.class,
                IndividualQueryPayImpl.class,
                SingleIndividualPayImpl.class,
                SingleIndividualQueryPayImpl.class,
                IndividualBatchPayImpl.class,
                IndividualBatchQueryPayImpl.class,
                SalaryPayImpl.class,
                SalaryQueryPayImpl.class,
                SalaryBatchQueryPayImpl.class,
                SingleSalaryPayImpl.class,
                SingleSalaryQueryPayImpl.class,
                SalaryBatchPayImpl.class,
                SalaryBatchQueryPayImpl.class,
                LinkPayImpl.class,
                LinkQueryPayImpl.class, CMBStore.class,PretreatmentImpl.class
        );
    }

    /**
     * A new empty list on each call means no custom batch sequence ID creator is declared.
     */
    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        return Lists.newArrayList();
    }

    /**
     * Likewise, no custom detail sequence ID creator is declared.
     */
    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList();
    }

    /**
     * BankBusinessConfig has no import, so it resolves to this package. A new instance is built on
     * every call.
     */
    @Override
    public BankPropertyConfig getPropertyConfig() {
        return new BankBusinessConfig();
    }

    /**
     * Builds a single rule set stored under the key "default". It maps detail field names to
     * source names or marker values. Keys are matched exactly, and HashMap lookups are
     * case-sensitive, so "Amount" and "amount" would be different keys. HashMap gives no iteration
     * order.
     */
    @Override
    public Map<String, Map<String, String>> getDetailNoRule() {
        Map<String, Map<String, String>> result = new HashMap<>(16);
        Map<String, String> ruleMap = new HashMap<>(16);
        ruleMap.put("accNo", "accNo");
        // oppAccNo, Amount and cdFlag all map to the same value "e", while accNo and transDate map
        // to themselves.
        ruleMap.put("oppAccNo", "e");
        ruleMap.put("transDate", "transDate");
        ruleMap.put("Amount", "e");
        ruleMap.put("cdFlag", "e");
        // serialNo takes REFNBR, the same field that getDetailUniqueRule uses in its identity key.
        ruleMap.put("serialNo", "REFNBR");
        result.put("default", ruleMap);

        return result;
    }


    /**
     * Returns the fields that make up a detail's identity, each typed as a string.
     */
    @Override
    public Map<String, String> getDetailUniqueRule() {

        // LinkedHashMap keeps insertion order, so a caller iterating the map sees accNo, then
        // ETYDAT, then REFNBR. Swapping the puts changes that sequence.
        Map<String, String> result = new LinkedHashMap<>(16);

        result.put("accNo", DetailUniqueTypeEnum.STRING.getType());

        result.put("ETYDAT", DetailUniqueTypeEnum.STRING.getType());

        // Two details from the same account with equal ETYDAT and REFNBR values have identical
        // values for every field in this map.
        result.put("REFNBR", DetailUniqueTypeEnum.STRING.getType());

        return result;
    }
}
