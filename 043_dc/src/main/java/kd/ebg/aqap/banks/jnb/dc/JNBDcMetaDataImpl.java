/*
 * Registers the JNB_DC bank version with the framework: its name and short name, the HTTP
 * transport settings, the login field a user must fill in, and the service classes for balance,
 * detail and payment. It also supplies the property config and the key fields used to spot
 * duplicate transaction details. The framework calls these template and collector methods itself.
 */
package kd.ebg.aqap.banks.jnb.dc;

import com.google.common.collect.Lists;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.jnb.dc.service.balance.TodayBalanceImpl;
import kd.ebg.aqap.banks.jnb.dc.service.detail.DetailImpl;
import kd.ebg.aqap.banks.jnb.dc.service.payment.company.PayImpl;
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

public class JNBDcMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

    /**
     * Key of the login field that holds the password supplied by the bank; it is used as the key
     * of the single login config entry.
     */
    public static final String USERCIPHER = "userPassword";
    @Override
    public void baseConfigInit() {
        setExchangeProtocol("HTTP");
        setTimeOut(3);
        setCharSet("UTF-8");
    }

    @Override
    public void metaDataInit() {
        setBankName(ResManager.loadKDString("江南农村商业银行","JNBDcMetaDataImpl_0","ebg-aqap-banks-jnb-dc",
                new Object[0]));
        setBankVersionID("JNB_DC");
        setBankShortName("JNB");
        setBankVersionName(ResManager.loadKDString("江南农村商业银行直联版","JNBDcMetaDataImpl_1","ebg-aqap-banks-jnb-dc",
                new Object[0]));
        setDescription(ResManager.loadKDString("江南农村商业银行","JNBDcMetaDataImpl_0","ebg-aqap-banks-jnb-dc",
                new Object[0]));
        // Empty list, so this version declares no key names.
        setKeyNames(Lists.newArrayList());
    }

    @Override
    public List<BankLoginConfig> getBankLoginBanksConfig() {
        // Exactly one login entry, keyed by USERCIPHER, with a multilingual label and a note that
        // the bank provides the value; the remaining flags are passed as they stand.
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig(JNBDcMetaDataImpl.USERCIPHER,
                        new MultiLangEnumBridge("用户密码", "JNBDcMetaDataImpl_2", "ebg-aqap-banks-jnb-dc"), new MultiLangEnumBridge("银行提供", "JNBDcMetaDataImpl_3", "ebg-aqap-banks-jnb-dc"), "", false, false, true));
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Only these three classes are registered as services for this version.
        return Lists.newArrayList(TodayBalanceImpl.class, DetailImpl.class, PayImpl.class);
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // Empty lists here and for detail sequence IDs, so this version registers no sequence ID
        // creators.
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList();
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        return new BankBusinessConfig();
    }

    @Override
    public Map<String, String> getDetailUniqueRule() {
        // LinkedHashMap keeps the key order below. The five fields, each compared as a string,
        // together identify a detail; two details with the same account, date, time, debit/credit
        // flag and amount are treated as the same detail.
        Map<String, String> result = new LinkedHashMap<>(16);

        result.put("accNo", DetailUniqueTypeEnum.STRING.getType());
        result.put("TransDate", DetailUniqueTypeEnum.STRING.getType());
        result.put("TransTime", DetailUniqueTypeEnum.STRING.getType());
        result.put("DCFlag", DetailUniqueTypeEnum.STRING.getType());
        result.put("Amount", DetailUniqueTypeEnum.STRING.getType());
        return result;
    }
}
