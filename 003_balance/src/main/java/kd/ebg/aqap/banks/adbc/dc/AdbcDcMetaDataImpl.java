/*
 * Registers the ADBC_DC version with the framework. baseConfigInit fixes transport, timeout and
 * charset, metaDataInit gives the names shown for the bank, and the list methods tell the
 * framework which classes to load for this version. The only login item is CorpNo, which
 * Packer.createHeadMessage reads back from the request context whenever it builds a message head.
 * HisBalanceImpl is the one business class registered, and both sequence-id creator lists are
 * empty.
 */
package kd.ebg.aqap.banks.adbc.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.adbc.dc.services.balance.HisBalanceImpl;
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
 * Registration of version "ADBC_DC" (农业发展银行直联版): the bank's front over TCP in UTF-8 (a
 * "{…}" head line and an XML body), with the history balance query eb.qry.039.1.
 */
public class AdbcDcMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

    @Override
    public void baseConfigInit() {
        // TCP matches the front's socket exchange, where Packer frames every message with a brace
        // head line ahead of the XML body.
        setExchangeProtocol("TCP");
        setTimeOut(3);
        setCharSet("UTF-8");
    }

    @Override
    public void metaDataInit() {
        setBankName(ResManager.loadKDString("农业发展银行", "AdbcDcMetaDataImpl_0", "ebg-aqap-banks-adbc-dc", new Object[0]));
        setBankVersionID("ADBC_DC");
        setBankShortName("ADBC");
        setBankVersionName(ResManager.loadKDString("农业发展银行直联版", "AdbcDcMetaDataImpl_1", "ebg-aqap-banks-adbc-dc", new Object[0]));
        setDescription(ResManager.loadKDString("农业发展银行", "AdbcDcMetaDataImpl_0", "ebg-aqap-banks-adbc-dc", new Object[0]));
        setKeyNames(Lists.newArrayList());
    }

    @Override
    public List<BankLoginConfig> getBankLoginBanksConfig() {
        // One login item, CorpNo. When it is not filled in, Packer writes an empty CorpNo into the
        // head instead of failing.
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig("CorpNo",
                        new MultiLangEnumBridge("企业编号", "AdbcDcMetaDataImpl_2", "ebg-aqap-banks-adbc-dc"),
                        new MultiLangEnumBridge("银行分配的银企直联企业编号。", "AdbcDcMetaDataImpl_3", "ebg-aqap-banks-adbc-dc"),
                        "", true, false)
        );
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Only the history balance service is listed; no other business class is registered for
        // this version.
        return Lists.newArrayList(HisBalanceImpl.class);
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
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
