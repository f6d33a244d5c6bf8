/*
 * Registers this bank version with the framework. baseConfigInit and metaDataInit set the
 * transport, charset and localized names, and the login and front-proxy methods declare the
 * connection settings a user enters. getBizImplClasses lists the services for balances, details,
 * payments, payment-result queries and pretreatment. getPropertyConfig supplies
 * BankBusinessConfig, and the two detail-rule maps name the fields that identify a transaction and
 * its receipt.
 */
package kd.ebg.aqap.banks.bcs.cmp;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.bcs.cmp.services.balance.HisBalanceImpl;
import kd.ebg.aqap.banks.bcs.cmp.services.balance.TodayBalanceImpl;
import kd.ebg.aqap.banks.bcs.cmp.services.detail.DetailImpl;
import kd.ebg.aqap.banks.bcs.cmp.services.payment.PretreatmentImpl;
import kd.ebg.aqap.banks.bcs.cmp.services.payment.batch.PaymentImpl;
import kd.ebg.aqap.banks.bcs.cmp.services.payment.query.OtherAndSameBankPaymentQueryImpl;
import kd.ebg.aqap.banks.bcs.cmp.services.payment.query.SalaryAndBatchPaymentQueryImpl;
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
 * 长沙银行 元数据注册
 */
public class MetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {
    /**
     * Key of the test-date login setting built in getBankLoginBanksConfig.
     */
    public static final String TESTDATE = "testdate";
    public static final String frontProxy_timeOut = "frontProxy_timeOut";
    @Override
    public void baseConfigInit() {
        // Messages travel over TCP and are encoded in GBK; the timeout value 3 is handed to the
        // template as given.
        setExchangeProtocol("TCP");
        setTimeOut(3);
        setCharSet("GBK");
    }

    @Override
    public void metaDataInit() {
        setBankName(ResManager.loadKDString("长沙银行", "MetaDataImpl_0", "ebg-aqap-banks-bcs-cmp", new Object[0]));
        setBankVersionID("BCS_CMP");
        setBankShortName("BCS");
        setBankVersionName(ResManager.loadKDString("长沙银行现金管理版", "MetaDataImpl_1", "ebg-aqap-banks-bcs-cmp", new Object[0]));
        setDescription(ResManager.loadKDString("长沙银行", "MetaDataImpl_0", "ebg-aqap-banks-bcs-cmp", new Object[0]));
        setKeyNames(Lists.newArrayList());
    }

    public List<BankLoginConfig> getBankLoginBanksConfig() {
        // Declares one optional setting keyed testdate with an empty default. Its description asks
        // for a yyyyMMdd date only when the bank's test server date differs from today, and says
        // to leave it blank in production. set2Date8 is applied to this entry.
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig(TESTDATE,
                        new MultiLangEnumBridge("银行测试系统日期", "MetaDataImpl_2", "ebg-aqap-banks-bcs-cmp"),
                        new MultiLangEnumBridge("银行测试服务器日期非当前系统日期时设置，格式为yyyyMMdd，正式环境留空。",
                                "MetaDataImpl_3", "ebg-aqap-banks-bcs-cmp"),
                        "",
                        false,
                        true).set2Date8()
        );
    }

    /**
     * 配置金蝶代理服务端口号
     */
    @Override
    public List<BankLoginConfig> getFrontProxyConfig() {
        List<BankLoginConfig> bankLoginConfigs = Lists.newArrayList();
        BankLoginConfig config;
        // Port of the front-machine proxy program, with a string default of "2901".
        config = BankLoginConfigUtil.getMlBankLoginConfig(
                "frontProxy_Port",
                new MultiLangEnumBridge("金蝶代理服务端口号", "MetaDataImpl_4", "ebg-aqap-banks-bcs-cmp"),
                new MultiLangEnumBridge("金蝶前置机代理程序的端口号", "MetaDataImpl_5", "ebg-aqap-banks-bcs-cmp"),
                "2901", false, false);
        bankLoginConfigs.add(config);
        return bankLoginConfigs;
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        List<Class<? extends IBankService>> list = Lists.newArrayList();
        list.add(HisBalanceImpl.class);
        list.add(TodayBalanceImpl.class);
        list.add(DetailImpl.class);

        // Three classes share the simple name PaymentImpl. The import binds the short name to the
        // batch package, so the other-bank, same-bank and salary variants below must be fully
        // qualified to avoid a clash.
        list.add(PaymentImpl.class);//批量付款
        list.add(kd.ebg.aqap.banks.bcs.cmp.services.payment.otherbank.PaymentImpl.class);//跨行付款
        list.add(kd.ebg.aqap.banks.bcs.cmp.services.payment.samebank.PaymentImpl.class);//同行付款
        list.add(kd.ebg.aqap.banks.bcs.cmp.services.payment.salary.PaymentImpl.class);//代发工资
        // Result queries are split in two: same-bank and other-bank payments share one class, and
        // salary and batch payments share another, covering all four payment classes above.
        list.add(OtherAndSameBankPaymentQueryImpl.class);//同行及跨行付款结果查询
        list.add(SalaryAndBatchPaymentQueryImpl.class);//代发及批量付款结果查询

        list.add(PretreatmentImpl.class);//预处理接口
        return list;
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // No batch sequence ID creators are registered, and getDetailSeqIDClasses likewise returns
        // an empty list.
        return Lists.newArrayList();
    }

    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList();
    }

    public BankPropertyConfig getPropertyConfig() {
        // Builds a new BankBusinessConfig on each call, but its items are static, so every
        // instance exposes the same items.
        return new BankBusinessConfig();
    }

    @Override
    public Map<String, String> getDetailUniqueRule() {
        // LinkedHashMap keeps the order accNo, tr_acdt, innerNo, and each field is typed as a
        // string.
        Map<String, String> result = new LinkedHashMap<String, String>(16);
        result.put("accNo", DetailUniqueTypeEnum.STRING.getType());
        result.put("tr_acdt", DetailUniqueTypeEnum.STRING.getType());
        result.put("innerNo", DetailUniqueTypeEnum.STRING.getType());
        return result;
    }

    /**
     * 自定义回单唯一标识规则
     */
    public Map<String, Map<String, String>> getDetailNoRule() {
        Map<String, Map<String, String>> result = Maps.newHashMapWithExpectedSize(16);
        // The single rule is stored under "default" and maps receipt fields to detail fields.
        // accNo, transDate and serialNo point to the three fields of getDetailUniqueRule, while
        // oppAccNo, Amount and cdFlag hold "e". Unlike the unique rule, this map is a plain
        // HashMap and keeps no order.
        Map<String, String> ruleMap = Maps.newHashMapWithExpectedSize(16);
        ruleMap.put("accNo", "accNo");
        ruleMap.put("oppAccNo", "e");
        ruleMap.put("transDate", "tr_acdt");
        ruleMap.put("Amount", "e");
        ruleMap.put("cdFlag", "e");
        ruleMap.put("serialNo", "innerNo");
        result.put("default", ruleMap);
        return result;
    }
}
