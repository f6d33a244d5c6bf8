/*
 * Describes the BOC_NET bank version to the framework: base connection settings, names, the login
 * fields a user fills in, the six balance services, the property configuration and how details are
 * told apart. The class builds no messages itself. The four constants name the login fields listed
 * in getBankLoginBanksConfig.
 */
package kd.ebg.aqap.banks.boc.net;

import com.google.common.collect.Lists;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.boc.net.service.balance.AggregateBalanceImpl;
import kd.ebg.aqap.banks.boc.net.service.balance.FixedBalanceImpl;
import kd.ebg.aqap.banks.boc.net.service.balance.HisBalanceImpl;
import kd.ebg.aqap.banks.boc.net.service.balance.HisBatchBalanceImpl;
import kd.ebg.aqap.banks.boc.net.service.balance.TodayBalanceImpl;
import kd.ebg.aqap.banks.boc.net.service.balance.TodayBatchBalanceImpl;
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
 * Registers the BOC_NET bank version: the BOC enterprise front machine (bocb2e XML over HTTP at
 * /B2EC/E2BServlet, signed on with customer, operator and password) and its balance services.
 */
public class BocNetMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

    public static final String custid = "custid";
    public static final String cusopr = "cusopr";
    /**
     * The constant is named oprpd but holds the key oprpwd.
     */
    public static final String oprpd = "oprpwd";
    public static final String TERMID = "termid";

    @Override
    public void baseConfigInit() {
        // Fixes HTTP, a timeout value of 3 and UTF-8 for every exchange of this version.
        setExchangeProtocol("HTTP");
        setTimeOut(3);
        setCharSet("UTF-8");
    }

    @Override
    public void metaDataInit() {
        setBankName(ResManager.loadKDString("中国银行", "BocNetMetaDataImpl_0", "ebg-aqap-banks-boc-net", new Object[0]));
        setBankVersionID("BOC_NET");
        setBankShortName("BOC");
        setBankVersionName(ResManager.loadKDString("中国银行网银直联版", "BocNetMetaDataImpl_1", "ebg-aqap-banks-boc-net", new Object[0]));
        // The description reuses the bank-name resource key, so both show the same text.
        setDescription(ResManager.loadKDString("中国银行", "BocNetMetaDataImpl_0", "ebg-aqap-banks-boc-net", new Object[0]));
        setKeyNames(Lists.newArrayList());
    }

    @Override
    public List<BankLoginConfig> getBankLoginBanksConfig() {
        // There are four fields, in this order: customer number, operator code, password,
        // message-header terminal number. The password entry uses the longer overload with a hint
        // text and an extra true flag. The terminal entry differs from the first two only in its
        // last flag.
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig(custid, new MultiLangEnumBridge("企业客户编号", "BocNetMetaDataImpl_2", "ebg-aqap-banks-boc-net"), "", false, false),
                BankLoginConfigUtil.getMlBankLoginConfig(cusopr, new MultiLangEnumBridge("企业操作员代码", "BocNetMetaDataImpl_3", "ebg-aqap-banks-boc-net"), "", false, false),
                BankLoginConfigUtil.getMlBankLoginConfig(oprpd, new MultiLangEnumBridge("登录密码", "BocNetMetaDataImpl_4", "ebg-aqap-banks-boc-net"), new MultiLangEnumBridge("由银行提供", "BocNetMetaDataImpl_6", "ebg-aqap-banks-boc-net"), "", false, false, true),
                BankLoginConfigUtil.getMlBankLoginConfig(TERMID, new MultiLangEnumBridge("中行报文头终端号", "BocNetMetaDataImpl_5", "ebg-aqap-banks-boc-net"), "", false, true));
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Six balance services: today and history balances, each single and batched, plus fixed
        // and aggregate balances.
        return Lists.newArrayList(
                TodayBalanceImpl.class,
                TodayBatchBalanceImpl.class,
                HisBalanceImpl.class,
                HisBatchBalanceImpl.class,
                FixedBalanceImpl.class,
                AggregateBalanceImpl.class);
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // Returns an empty list, as does the detail serial method below, so this version registers
        // no serial creator here.
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList();
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        // Builds a new BankBusinessConfig on each call; its items are static, so every instance
        // reads the same values.
        return new BankBusinessConfig();
    }

    @Override
    public Map<String, String> getDetailUniqueRule() {
        // A LinkedHashMap keeps the insertion order of rule keys. The only key is accNo, compared
        // as a string.
        Map<String, String> result = new LinkedHashMap<>(16);
        result.put("accNo", DetailUniqueTypeEnum.STRING.getType());
        return result;
    }
}
