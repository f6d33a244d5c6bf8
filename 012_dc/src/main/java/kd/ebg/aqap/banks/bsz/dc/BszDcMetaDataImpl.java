/*
 * Describes the BSZ_DC bank version to the framework: how to reach the bank, the names shown for
 * it, the one login field, which services it runs, its property set and which fields make a
 * transaction detail unique. Each method is an override the framework calls. The list- and
 * map-returning methods build a new collection on every call.
 */
package kd.ebg.aqap.banks.bsz.dc;

import com.google.common.collect.Lists;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.bsz.dc.constants.BSZConstants;
import kd.ebg.aqap.banks.bsz.dc.services.balance.HisBalanceImpl;
import kd.ebg.aqap.banks.bsz.dc.services.balance.TodayBalanceImpl;
import kd.ebg.aqap.banks.bsz.dc.services.detail.DetailImpl;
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
 * Registers the BSZ_DC bank version: the bank's open API (signed JSON over HTTP), with its
 * today/history balance and detail services.
 */
public class BszDcMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

    @Override
    public void baseConfigInit() {
        // Three is handed to the framework's timeout as it stands, and UTF-8 is the character set
        // set for this version's messages.
        setExchangeProtocol("HTTP");
        setTimeOut(3);
        setCharSet("UTF-8");
    }

    @Override
    public void metaDataInit() {
        // The bank name and the description load the same resource key, BszDcMetaDataImpl_0, so
        // they always show the same text.
        setBankName(ResManager.loadKDString("苏州银行", "BszDcMetaDataImpl_0", "ebg-aqap-banks-bsz-dc", new Object[0]));
        setBankVersionID(BSZConstants.BANK_VERSION);
        setBankShortName("BSZ");
        setBankVersionName(ResManager.loadKDString("苏州银行直联版", "BszDcMetaDataImpl_1", "ebg-aqap-banks-bsz-dc", new Object[0]));
        setDescription(ResManager.loadKDString("苏州银行", "BszDcMetaDataImpl_0", "ebg-aqap-banks-bsz-dc", new Object[0]));
        setKeyNames(Lists.newArrayList());
    }

    @Override
    public List<BankLoginConfig> getBankLoginBanksConfig() {
        // Only one login item is declared, HOST_NO, the channel number the bank assigns. Its
        // default is an empty string.
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig("HOST_NO", new MultiLangEnumBridge("交易渠道", "BszDcMetaDataImpl_2", "ebg-aqap-banks-bsz-dc"),
                        new MultiLangEnumBridge("银行分配的渠道号", "BszDcMetaDataImpl_3", "ebg-aqap-banks-bsz-dc"), "", false, false));
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Only these three service classes are registered for this version: today's balance,
        // history balance and detail.
        return Lists.newArrayList(TodayBalanceImpl.class, HisBalanceImpl.class, DetailImpl.class);
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // Both serial-creator lists are empty, so this version declares no batch or detail serial
        // creator of its own.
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
        // A LinkedHashMap keeps the keys in the order they are put. A detail is identified by
        // account number, LOG_NO and LOG_SEQ_NO together, each compared as a string. Two details
        // with equal values in all three count as one.
        Map<String, String> result = new LinkedHashMap<>(16);
        result.put("accNo", DetailUniqueTypeEnum.STRING.getType());
        result.put(BSZConstants.LOG_NO, DetailUniqueTypeEnum.STRING.getType());
        result.put(BSZConstants.LOG_SEQ_NO, DetailUniqueTypeEnum.STRING.getType());
        return result;
    }
}
