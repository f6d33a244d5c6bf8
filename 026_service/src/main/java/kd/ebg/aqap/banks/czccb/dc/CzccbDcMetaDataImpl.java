/*
 * Registers the CZCCB_DC direct-connect version with the framework. baseConfigInit sets the
 * exchange protocol, timeout and charset. metaDataInit sets the display names.
 * getBankLoginBanksConfig declares the three login parameters whose keys are the constants below;
 * Packer reads the customer number and user id from the request context to build headers, and
 * SignService reads the signing key. Only the history detail service is registered, with no batch
 * or detail sequence creators, and property items come from BankBusinessConfig.
 */
package kd.ebg.aqap.banks.czccb.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.czccb.dc.service.detail.HisDetailImpl;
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
 * Registration of the CZCCB direct-connect version (TCP front, UTF-8).
 */
public class CzccbDcMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

    /**
     * These keys are shared by login configuration, Packer and SignService, and the tests save
     * them as bank properties. Renaming one breaks all of them.
     */
    public static final String CUST_NO = "czccb_cust_no";
    public static final String USER_ID = "czccb_user_id";
    public static final String SIGN_KEY = "czccb_sign_key";

    @Override
    public void baseConfigInit() {
        this.setExchangeProtocol("TCP");
        this.setTimeOut(3);
        // The charset set here matches the UTF-8 that Packer uses to measure length and that
        // Parser uses to read answers.
        this.setCharSet("UTF-8");
    }

    @Override
    public void metaDataInit() {
        this.setBankName(ResManager.loadKDString("稠州银行", "CzccbDcMetaDataImpl_0", "ebg-aqap-banks-czccb-dc", new Object[0]));
        this.setBankVersionID("CZCCB_DC");
        this.setBankShortName("CZCCB");
        this.setBankVersionName(ResManager.loadKDString("稠州银行直联版", "CzccbDcMetaDataImpl_1", "ebg-aqap-banks-czccb-dc", new Object[0]));
        // The description reuses the bank name's resource key CzccbDcMetaDataImpl_0.
        this.setDescription(ResManager.loadKDString("稠州银行", "CzccbDcMetaDataImpl_0", "ebg-aqap-banks-czccb-dc", new Object[0]));
        this.setKeyNames(Lists.newArrayList());
    }

    @Override
    public List<BankLoginConfig> getBankLoginBanksConfig() {
        // Each parameter gets an empty default value, and its label goes through
        // MultiLangEnumBridge under this module's resource keys.
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig(CUST_NO,
                        new MultiLangEnumBridge("企业客户号", "CzccbDcMetaDataImpl_2", "ebg-aqap-banks-czccb-dc"), "", false, false),
                BankLoginConfigUtil.getMlBankLoginConfig(USER_ID,
                        new MultiLangEnumBridge("企业用户编号", "CzccbDcMetaDataImpl_3", "ebg-aqap-banks-czccb-dc"), "", false, false),
                BankLoginConfigUtil.getMlBankLoginConfig(SIGN_KEY,
                        new MultiLangEnumBridge("签名密钥", "CzccbDcMetaDataImpl_4", "ebg-aqap-banks-czccb-dc"), "", false, false));
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // HisDetailImpl is the only business service, so this version offers no balance or payment
        // calls.
        return Lists.newArrayList(HisDetailImpl.class);
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // Both sequence creator lists are empty, so no version-specific creators are registered.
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
}
