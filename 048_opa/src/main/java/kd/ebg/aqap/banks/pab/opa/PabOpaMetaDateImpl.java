/*
 * Registers the PAB_OPA open-platform bank version: it names the bank, sets connection defaults,
 * lists login fields, four service implementations and the detail-deduplication keys, and links
 * the property config. baseConfigInit and metaDataInit fill in inherited connection and identity
 * settings. getPropertyConfig returns a new PabOpaBankBusinessConfig whose static items hold the
 * bank's settings. Login configs come from the template with PGP entries removed, and one
 * bank-specific enterprise-code field is added.
 */
package kd.ebg.aqap.banks.pab.opa;

import com.google.common.collect.Lists;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.pab.opa.services.apply.PabOpaApplyImpl;
import kd.ebg.aqap.banks.pab.opa.services.apply.PabOpaQueryApplyImpl;
import kd.ebg.aqap.banks.pab.opa.services.balance.TodayBalanceImpl;
import kd.ebg.aqap.banks.pab.opa.services.detail.DetailImpl;
import kd.ebg.aqap.common.constant.DetailUniqueTypeEnum;
import kd.ebg.aqap.common.framework.bank.meta.template.OPAMetaDataTemplate;
import kd.ebg.aqap.common.framework.biz.BizName;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.BankPropertyFunItem;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.framework.meta.MetaDataConfigType;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

public class PabOpaMetaDateImpl extends OPAMetaDataTemplate {

    /**
     * Key of the enterprise-code login field built in getBankLoginBanksConfig.
     */
    public static final String EnterpriseCode = "EnterpriseCode";
    public static final String P7b = "p7b";
    public static final String BankCertDN = "bank_cer_dn";


    @Override
    public List<BankLoginConfig> getBankLoginBanksConfig() {
        // Exactly one bank-specific login field, keyed by EnterpriseCode, with multilingual name
        // and hint texts.
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig(EnterpriseCode,
                        new MultiLangEnumBridge("企业代码", "PabOpaMetaDateImpl_0", "ebg-aqap-banks-pab-opa"),
                        new MultiLangEnumBridge("银行提供", "PabOpaMetaDateImpl_1", "ebg-aqap-banks-pab-opa"), "", false, false)
        );
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Service classes for balance, apply, apply query and detail; the two sequence-ID creator
        // lists below stay empty.
        return Lists.newArrayList(TodayBalanceImpl.class, PabOpaApplyImpl.class, PabOpaQueryApplyImpl.class,
                DetailImpl.class);
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList();
    }

    public BankPropertyConfig getPropertyConfig() {
        // Creates a new config object on each call; its items are static, so every instance reads
        // the same values.
        return new PabOpaBankBusinessConfig();
    }

    @Override
    public void baseConfigInit() {
        // Only an ebg.server.env system property equal to prod, ignoring case, selects the
        // production endpoint on port 443. An unset property gives null and falls to the test
        // endpoint on port 462.
        if ("prod".equalsIgnoreCase(System.getProperty("ebg.server.env"))) {
            setHost("b2bi.orangebank.com.cn");
            setPort(443);
        } else {
            setHost("my-uat1.orangebank.com.cn");
            setPort(462);
        }
        // HTTPS, the timeout of 3 and the GBK charset apply in both environments.
        setExchangeProtocol("HTTPS");
        setTimeOut(3);
        setCharSet("GBK");
    }

    @Override
    public void metaDataInit() {
        setBankName(ResManager.loadKDString("平安银行", "PabOpaMetaDateImpl_2", "ebg-aqap-banks-pab-opa",new Object[0]));
        setBankVersionID("PAB_OPA");
        setBankShortName("PAB");
        setBankVersionName(ResManager.loadKDString("平安银行开放平台版", "PabOpaMetaDateImpl_3", "ebg-aqap-banks-pab-opa",new Object[0]));
        setDescription(ResManager.loadKDString("平安银行", "PabOpaMetaDateImpl_2", "ebg-aqap-banks-pab-opa",new Object[0]));
        // No key names are declared for this version.
        setKeyNames(Lists.newArrayList());
    }

    @Override
    public List<BankLoginConfig> getBankLoginConfig() {
        List<BankLoginConfig> loginConfigs = super.getBankLoginConfig();
        // Drops every entry whose type matches the PGP config name, ignoring case, collecting the
        // rest into a new list in their original order.
        loginConfigs = loginConfigs.stream().filter(l -> !MetaDataConfigType.PGP_CONFIG.getName().equalsIgnoreCase(l.getType())).collect(Collectors.toList());
        return loginConfigs;
    }

    @Override
    public List<BankPropertyFunItem> getBankPropertyFunItems() {
        // Exactly two functions are exposed, detail and balance, each tagged with its function
        // code string.
        return Lists.newArrayList(
                BankPropertyFunItem.builder().key(BizName.DETAIL.name())
                        .name(ResManager.loadKDString("查询交易明细", "PabOpaMetaDateImpl_6", "ebg-aqap-banks-pab-opa",new Object[0]))
                        .desc(ResManager.loadKDString("交易明细相关的接口，包括历史明细，当日明细。", "PabOpaMetaDateImpl_7", "ebg-aqap-banks-pab-opa",new Object[0]))
                        .funStr("4013").build(),
                BankPropertyFunItem.builder().key(BizName.BALANCE.name())
                        .name(ResManager.loadKDString("查询余额", "PabOpaMetaDateImpl_8", "ebg-aqap-banks-pab-opa",new Object[0]))
                        .desc(ResManager.loadKDString("实时余额接口", "PabOpaMetaDateImpl_9", "ebg-aqap-banks-pab-opa",new Object[0]))
                        .funStr("4001").build()
        );
    }

    @Override
    public Map<String, String> getDetailUniqueRule() {
        // LinkedHashMap keeps insertion order, so the rule lists accNo, AcctDate, HostTrace and
        // DetailSerialNo in that order, each typed as a string.
        Map<String,String> result=new LinkedHashMap<>(16);
        result.put("accNo", DetailUniqueTypeEnum.STRING.getType());
        result.put("AcctDate", DetailUniqueTypeEnum.STRING.getType());
        result.put("HostTrace", DetailUniqueTypeEnum.STRING.getType());
        result.put("DetailSerialNo", DetailUniqueTypeEnum.STRING.getType());
        return result;
    }

}
