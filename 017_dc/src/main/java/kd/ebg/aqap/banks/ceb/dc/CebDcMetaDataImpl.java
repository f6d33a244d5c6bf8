/*
 * Registers the CEB_DC version in the stages the template calls. baseConfigInit fixes HTTP with
 * GBK, and metaDataInit sets the names and the version ID, which is the string
 * BankBusinessConfig.getBankVersionID returns. The getters then hand over four login fields, two
 * payroll services and that BankBusinessConfig with its per-account protocol and CIF numbers. The
 * login keys and the property config tie this registration to the services: they read UserPassword
 * and the protocol number by those exact keys.
 */
package kd.ebg.aqap.banks.ceb.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.ceb.dc.services.payment.batchindividualpay.BatchIndividualQueryPayImpl;
import kd.ebg.aqap.banks.ceb.dc.services.payment.newbatchPay.NewBatchIndividualPayImpl;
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
 * Registers the China Everbright Bank direct link (CEB_DC): its connection settings, login fields
 * and service classes.
 */
public class CebDcMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

    @Override
    public void baseConfigInit() {
        setExchangeProtocol("HTTP");
        setTimeOut(3);
        // Messages for this version are encoded in GBK; FileUpload also declares GBK for the
        // upload file, so both stay in one encoding.
        setCharSet("GBK");
    }

    @Override
    public void metaDataInit() {
        setBankName(ResManager.loadKDString("中国光大银行", "CebDcMetaDataImpl_0", "ebg-aqap-banks-ceb-dc"));
        setBankVersionID("CEB_DC");
        setBankShortName("CEB");
        setBankVersionName(ResManager.loadKDString("中国光大银行直联版", "CebDcMetaDataImpl_1", "ebg-aqap-banks-ceb-dc"));
        // Reuses resource key CebDcMetaDataImpl_1, so the description is always the same text as
        // the version name.
        setDescription(ResManager.loadKDString("中国光大银行直联版", "CebDcMetaDataImpl_1", "ebg-aqap-banks-ceb-dc"));
        setKeyNames(Lists.newArrayList());
    }

    /**
     * The login values the messages read: CifNo and OperatorID (SystemHead), UserID (batch IDs)
     * and UserPassword (request paths).
     */
    @Override
    public List<BankLoginConfig> getBankLoginBanksConfig() {
        // All four fields have an empty default and their first flag false; only UserPassword has
        // the last flag true. BatchIndividualQueryPayImpl and QueryInnerAccountNo fetch
        // UserPassword by this exact key into the request path, so renaming a key here breaks the
        // messages that read it.
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig("CifNo",
                        new MultiLangEnumBridge("客户号", "CebDcMetaDataImpl_2", "ebg-aqap-banks-ceb-dc"),
                        new MultiLangEnumBridge("银行提供", "CebDcMetaDataImpl_3", "ebg-aqap-banks-ceb-dc"),
                        "", Boolean.FALSE, Boolean.FALSE),
                BankLoginConfigUtil.getMlBankLoginConfig("UserID",
                        new MultiLangEnumBridge("用户号", "CebDcMetaDataImpl_4", "ebg-aqap-banks-ceb-dc"),
                        new MultiLangEnumBridge("银行提供", "CebDcMetaDataImpl_3", "ebg-aqap-banks-ceb-dc"),
                        "", Boolean.FALSE, Boolean.FALSE),
                BankLoginConfigUtil.getMlBankLoginConfig("OperatorID",
                        new MultiLangEnumBridge("操作员号", "CebDcMetaDataImpl_5", "ebg-aqap-banks-ceb-dc"),
                        new MultiLangEnumBridge("银行提供", "CebDcMetaDataImpl_3", "ebg-aqap-banks-ceb-dc"),
                        "", Boolean.FALSE, Boolean.FALSE),
                BankLoginConfigUtil.getMlBankLoginConfig("UserPassword",
                        new MultiLangEnumBridge("用户密码", "CebDcMetaDataImpl_6", "ebg-aqap-banks-ceb-dc"),
                        new MultiLangEnumBridge("网银用户密码", "CebDcMetaDataImpl_7", "ebg-aqap-banks-ceb-dc"),
                        "", Boolean.FALSE, Boolean.TRUE));
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Only these two classes are dispatched to. QueryInnerAccountNo and CEB_DCFileUtils are
        // plain helper classes and are not registered here.
        return Lists.newArrayList(
                NewBatchIndividualPayImpl.class, // 专属代发
                BatchIndividualQueryPayImpl.class // 专属代发结果查询
        );
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // No bank-specific batch or detail sequence-ID creators are registered for CEB_DC.
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList();
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        // Its items are static constants, so every instance lists the same CEB_DC_PROTOCOL_NUM and
        // CEB_DC_EXCLUSIVE_CIFNO objects.
        return new BankBusinessConfig();
    }
}
