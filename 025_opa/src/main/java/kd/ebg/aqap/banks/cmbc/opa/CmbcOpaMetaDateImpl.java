/*
 * Describes this bank version to the framework: its connection target, display names, login items,
 * property configuration, the service classes that implement its businesses, and how transaction
 * details are keyed. baseConfigInit and metaDataInit fill template fields through setters, while
 * the other overrides build fresh lists and maps on each call. Host and port switch on the
 * ebg.server.env system property. BankBusinessConfig reads the same property for its app id
 * default, so one setting moves both to the same environment.
 */
package kd.ebg.aqap.banks.cmbc.opa;

import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmbc.opa.services.apply.ApplyImpl;
import kd.ebg.aqap.banks.cmbc.opa.services.apply.QueryApplyImpl;
import kd.ebg.aqap.banks.cmbc.opa.services.balance.TodayBalanceImpl;
import kd.ebg.aqap.banks.cmbc.opa.services.detail.DetailImpl;
import kd.ebg.aqap.common.constant.DetailUniqueTypeEnum;
import kd.ebg.aqap.common.framework.bank.meta.template.OPAMetaDataTemplate;
import kd.ebg.aqap.common.framework.biz.BizName;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.BankPropertyFunItem;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.framework.meta.MetaDataConfigType;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

public class CmbcOpaMetaDateImpl extends OPAMetaDataTemplate {

    @Override
    public void baseConfigInit() {
        // Only the exact value "prod" selects the production gateway on port 443; any other value,
        // or an unset property, selects the test gateway on port 10001.
        if("prod".equals(System.getProperty("ebg.server.env")))
        {
            setHost("openapi.cmbc.com.cn");
            setPort(443);
        }
        else
        {
            setHost("obpgateway.cmbc.com.cn");
            setPort(10001);
        }
        // The path, protocol and charset are the same in both environments.
        setUri("/gw/obp/public");
        setExchangeProtocol("HTTPS");
        setCharSet("UTF-8");
    }

    @Override
    public void metaDataInit() {
        setBankName(ResManager.loadKDString("民生银行", "CmbcOpaMetaDateImpl_0", "ebg-aqap-banks-cmbc-opa"));
        setBankVersionID(Constants.BANK_VERSION_ID);
        setBankShortName(Constants.BANK_SHORT_NAME);
        setBankVersionName(ResManager.loadKDString("民生银行开放平台版", "CmbcOpaMetaDateImpl_1", "ebg-aqap-banks-cmbc-opa"));
        setDescription(ResManager.loadKDString("民生银行", "CmbcOpaMetaDateImpl_0", "ebg-aqap-banks-cmbc-opa"));
        setKeyNames(Lists.newArrayList(ResManager.loadKDString("中国民生银行", "CmbcOpaMetaDateImpl_2", "ebg-aqap-banks-cmbc-opa"),
                ResManager.loadKDString("民生银行", "CmbcOpaMetaDateImpl_0", "ebg-aqap-banks-cmbc-opa"),
                ResManager.loadKDString("民生", "CmbcOpaMetaDateImpl_3", "ebg-aqap-banks-cmbc-opa")));
    }

    @Override
    public List<BankPropertyFunItem> getBankPropertyFunItems() {
        // Only the detail and balance businesses get property function entries, each with an empty
        // function string. The apply services registered in getBizImplClasses have no entry here.
        return Lists.newArrayList(BankPropertyFunItem.builder().key(BizName.DETAIL.name())
                        .name(ResManager.loadKDString("查询交易明细", "CmbcOpaMetaDateImpl_4", "ebg-aqap-banks-cmbc-opa"))
                        .desc(ResManager.loadKDString("交易明细相关的接口，包括历史明细，当日明细", "CmbcOpaMetaDateImpl_5", "ebg-aqap-banks-cmbc-opa"))
                        .funStr("").build(),
                BankPropertyFunItem.builder().key(BizName.BALANCE.name())
                        .name(ResManager.loadKDString("查询余额", "CmbcOpaMetaDateImpl_6", "ebg-aqap-banks-cmbc-opa"))
                        .desc(ResManager.loadKDString("实时余额接口", "CmbcOpaMetaDateImpl_7", "ebg-aqap-banks-cmbc-opa"))
                        .funStr("").build());
    }

    @Override
    public List<BankLoginConfig> getBankLoginConfig() {
        // Starts from the template's login items and drops every entry whose type equals the PGP
        // config type name, keeping all others in their original order.
        List<BankLoginConfig> loginConfigs = super.getBankLoginConfig();
        loginConfigs = loginConfigs.stream()
                .filter(l -> !MetaDataConfigType.PGP_CONFIG.getName().equals(l.getType()))
                .collect(Collectors.toList());
        return loginConfigs;
    }

    @Override
    public List<BankLoginConfig> getBankLoginExtraConfig() {
        // Adds one extra login item, keyed by Constants.OPEN_ID, for the authorization code
        // obtained from the sign-up result query. It is a separate key from the per-account
        // CMBC_ACCNO_OPEN_ID property.
        return Lists.newArrayList(BankLoginConfigUtil.getBankLoginConfig(Constants.OPEN_ID, ResManager.loadKDString("授权码", "CmbcOpaMetaDateImpl_8", "ebg-aqap-banks-cmbc-opa"),
                ResManager.loadKDString("签约结果查询时获取", "CmbcOpaMetaDateImpl_9", "ebg-aqap-banks-cmbc-opa"), "", false, true));
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        // Returns a new config object on each call. Its items are static fields, so every instance
        // reads the same values.
        return new BankBusinessConfig();
    }

    @Override
    public boolean showInJdy() {
        return true;
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // These four service classes are the ones this method registers for the framework to
        // dispatch to; a new service class must be listed here as well.
        return Lists.newArrayList(
                TodayBalanceImpl.class,
                ApplyImpl.class,
                QueryApplyImpl.class,
                DetailImpl.class);
    }

    @Override
    public Map<String, Map<String, String>> getDetailNoRule() {
        // Under the single "default" key, each framework field name maps to the response field it
        // is read from. For example, transDate is taken from enter_acct_date and uniqueSeq from
        // rec_seq.
        Map<String, Map<String, String>> result=new HashMap<>();
        Map<String, String> ruleMap = new HashMap<>();
        ruleMap.put("accNo", "acct_no");
        ruleMap.put("transDate", "enter_acct_date");
        ruleMap.put("uniqueSeq", "rec_seq");
        result.put("default",ruleMap);
        return result;
    }

    @Override
    public Map<String, String> getDetailUniqueRule() {
        // Lists the fields that together identify a detail record, all compared as strings. The
        // LinkedHashMap keeps the order accNo, enter_acct_date, rec_seq.
        Map<String, String> result=new LinkedHashMap<>(16);
        result.put("accNo",DetailUniqueTypeEnum.STRING.getType());
        result.put("enter_acct_date",DetailUniqueTypeEnum.STRING.getType());
        result.put("rec_seq",DetailUniqueTypeEnum.STRING.getType());
        return result;
    }
}
