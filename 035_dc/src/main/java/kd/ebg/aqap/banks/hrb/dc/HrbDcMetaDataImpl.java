/*
 * Registers the HRB_DC version: TCP transport in GBK, the names shown for the version, one login
 * field custNo, and PayImpl as its business class. PayImpl reads custNo back by that name when it
 * builds the request, so the key declared here and the lookup there must stay equal.
 */
package kd.ebg.aqap.banks.hrb.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.hrb.dc.service.payment.outer.PayImpl;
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
 * Registration of version "HRB_DC" (哈尔滨银行直联版): the bank's front over TCP in GBK, with the
 * other-bank transfer whose answer PayParser reads.
 */
public class HrbDcMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

    @Override
    public void baseConfigInit() {
        setExchangeProtocol("TCP");
        setTimeOut(3);
        setCharSet("GBK");
    }

    @Override
    public void metaDataInit() {
        setBankName(ResManager.loadKDString("哈尔滨银行", "HrbDcMetaDataImpl_0", "ebg-aqap-banks-hrb-dc", new Object[0]));
        setBankVersionID("HRB_DC");
        setBankShortName("HRB");
        setBankVersionName(ResManager.loadKDString("哈尔滨银行直联版", "HrbDcMetaDataImpl_1", "ebg-aqap-banks-hrb-dc", new Object[0]));
        // The description reuses the key HrbDcMetaDataImpl_0, so it shows the same text as the
        // bank name.
        setDescription(ResManager.loadKDString("哈尔滨银行", "HrbDcMetaDataImpl_0", "ebg-aqap-banks-hrb-dc", new Object[0]));
        setKeyNames(Lists.newArrayList());
    }

    @Override
    public List<BankLoginConfig> getBankLoginBanksConfig() {
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig("custNo",
                        new MultiLangEnumBridge("客户号", "HrbDcMetaDataImpl_2", "ebg-aqap-banks-hrb-dc"),
                        new MultiLangEnumBridge("银行分配的银企直联客户号。", "HrbDcMetaDataImpl_3", "ebg-aqap-banks-hrb-dc"),
                        "", true, false)
        );
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // PayImpl is the only class listed, and its defaultQueryClass returns null.
        return Lists.newArrayList(PayImpl.class);
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // No sequence creators are registered for this version.
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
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
