/*
 * Registers bank version "CITIC_DC" with the gateway framework. baseConfigInit sets HTTP
 * transport, a timeout of 3 and the GBK charset. metaDataInit sets the names and the version ID
 * that logins and accounts are saved under. The login configuration declares one "username"
 * parameter. SalaryQueryImpl is the only business service listed, no batch or detail sequence ID
 * creators are registered, and getPropertyConfig returns null.
 */
package kd.ebg.aqap.banks.citic.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.citic.dc.services.payment.salary.newimpl.SalaryQueryImpl;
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
 * Registration of version "CITIC_DC" (中信银行直联版): the bank's front over HTTP in GBK XML
 * ("stream" messages), with the salary detail query DLUPRDET.
 */
public class CiticDcMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

    @Override
    public void baseConfigInit() {
        setExchangeProtocol("HTTP");
        setTimeOut(3);
        setCharSet("GBK");
    }

    @Override
    public void metaDataInit() {
        setBankName(ResManager.loadKDString("中信银行", "CiticDcMetaDataImpl_0", "ebg-aqap-banks-citic-dc", new Object[0]));
        // The test saves its bank login and account with this exact ID; a login saved under any
        // other ID is not tied to this registration.
        setBankVersionID("CITIC_DC");
        setBankShortName("CITIC");
        setBankVersionName(ResManager.loadKDString("中信银行直联版", "CiticDcMetaDataImpl_1", "ebg-aqap-banks-citic-dc", new Object[0]));
        setDescription(ResManager.loadKDString("中信银行", "CiticDcMetaDataImpl_0", "ebg-aqap-banks-citic-dc", new Object[0]));
        // An empty list, so no key names are declared.
        setKeyNames(Lists.newArrayList());
    }

    @Override
    public List<BankLoginConfig> getBankLoginBanksConfig() {
        // Declares a single login parameter, "username", the direct-link login name registered on
        // the front. The test stores it with saveBankProperty(LOGIN, "username", ...).
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig("username",
                        new MultiLangEnumBridge("登录名", "CiticDcMetaDataImpl_2", "ebg-aqap-banks-citic-dc"),
                        new MultiLangEnumBridge("前置机上登记的银企直联登录名。", "CiticDcMetaDataImpl_3", "ebg-aqap-banks-citic-dc"),
                        "", true, false)
        );
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // SalaryQueryImpl is the only service in this list, so this version only handles the
        // salary detail query.
        return Lists.newArrayList(SalaryQueryImpl.class);
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // No batch sequence ID creator is registered.
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        // No detail sequence ID creator is registered.
        return Lists.newArrayList();
    }

    /**
     * The module holds no bank business configuration.
     */
    @Override
    public BankPropertyConfig getPropertyConfig() {
        return null;
    }
}
