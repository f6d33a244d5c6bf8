/*
 * baseConfigInit and metaDataInit fill the inherited template fields: protocol, timeout, charset,
 * names and an empty key-name list. The getters then supply the service classes, sequence-id
 * creators, property config and detail uniqueness rule. Three services are registered, and neither
 * list of batch or detail id creators has any entries. Details are told apart by account number
 * alone.
 */
package kd.ebg.aqap.banks.smbcn.dc;

import com.google.common.collect.Lists;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.smbcn.dc.services.balance.BalanceImpl;
import kd.ebg.aqap.banks.smbcn.dc.services.balance.HisBalanceImpl;
import kd.ebg.aqap.banks.smbcn.dc.services.payment.pay.QueryPaymentImpl;
import kd.ebg.aqap.common.constant.DetailUniqueTypeEnum;
import kd.ebg.aqap.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.aqap.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;

/**
 * Registers the SMBCN_DC bank version: the H2H front machine over HTTP with GBK XML, and its
 * balance and payment status services.
 */
public class SmbcnDcMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

    @Override
    public void baseConfigInit() {
        setExchangeProtocol("HTTP");
        setTimeOut(3);
        setCharSet("GBK");
    }

    @Override
    public void metaDataInit() {
        // Bank name and description use the same resource key, so they show the same text.
        setBankName(ResManager.loadKDString("三井住友银行", "SmbcnDcMetaDataImpl_0", "ebg-aqap-banks-smbcn-dc", new Object[0]));
        setBankVersionID("SMBCN_DC");
        setBankShortName("SMBCN");
        setBankVersionName(ResManager.loadKDString("三井住友银行（中国）直联版", "SmbcnDcMetaDataImpl_1", "ebg-aqap-banks-smbcn-dc", new Object[0]));
        setDescription(ResManager.loadKDString("三井住友银行", "SmbcnDcMetaDataImpl_0", "ebg-aqap-banks-smbcn-dc", new Object[0]));
        setKeyNames(Lists.newArrayList());
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // These three classes are all the services this version offers: today's balance, history
        // balance and payment status query.
        return Lists.newArrayList(BalanceImpl.class, HisBalanceImpl.class, QueryPaymentImpl.class);
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList();
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        // Each call returns a new SmbcnDcBankBusinessConfig.
        return new SmbcnDcBankBusinessConfig();
    }

    @Override
    public Map<String, String> getDetailUniqueRule() {
        // The map keeps insertion order; accNo is its only field, compared as the STRING type.
        Map<String, String> result = new LinkedHashMap<>(16);
        result.put("accNo", DetailUniqueTypeEnum.STRING.getType());
        return result;
    }
}
