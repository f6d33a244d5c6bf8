/*
 * Describes the ZSB_DC bank version to the framework. baseConfigInit sets the transport: TCP, a
 * timeout of 3 and the GBK charset. metaDataInit sets the names shown for the bank, and
 * getBizImplClasses lists the today and history balance implementations. getDetailUniqueRule names
 * the fields that make a detail row unique. No batch or detail sequence-ID creators are
 * registered, and the bank's properties come from BankBusinessConfig.
 */
package kd.ebg.aqap.banks.zsb.dc;

import com.google.common.collect.Lists;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.zsb.dc.services.balance.HisBalanceImpl;
import kd.ebg.aqap.banks.zsb.dc.services.balance.TodayBalanceImpl;
import kd.ebg.aqap.common.constant.DetailUniqueTypeEnum;
import kd.ebg.aqap.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.aqap.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;

/**
 * Registers the ZSB_DC bank version: a TCP front exchanging length-framed GBK XML, with the today
 * (200108) and history (200114) balance services.
 */
public class ZsbDcMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

    @Override
    public void baseConfigInit() {
        setExchangeProtocol("TCP");
        setTimeOut(3);
        setCharSet("GBK");
    }

    @Override
    public void metaDataInit() {
        // The bank name, the description and the key name all load the same resource key
        // ZsbDcMetaDataImpl_0, so one translation changes all three.
        setBankName(ResManager.loadKDString("浙商银行", "ZsbDcMetaDataImpl_0", "ebg-aqap-banks-zsb-dc"));
        setBankVersionID("ZSB_DC");
        setBankShortName("ZSB");
        setBankVersionName(ResManager.loadKDString("浙商银行直联版", "ZsbDcMetaDataImpl_1", "ebg-aqap-banks-zsb-dc"));
        setDescription(ResManager.loadKDString("浙商银行", "ZsbDcMetaDataImpl_0", "ebg-aqap-banks-zsb-dc"));
        setKeyNames(Lists.newArrayList(ResManager.loadKDString("浙商银行", "ZsbDcMetaDataImpl_0", "ebg-aqap-banks-zsb-dc")));
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // These two balance classes are the only services this version lists.
        return Lists.newArrayList(TodayBalanceImpl.class, HisBalanceImpl.class);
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
        return new BankBusinessConfig();
    }

    @Override
    public Map<String, String> getDetailUniqueRule() {
        // LinkedHashMap keeps insertion order, so the rule lists the account number, then tr_acdt,
        // then host_serial_no, and each field is compared as a string.
        Map<String, String> result = new LinkedHashMap<>(16);
        result.put("accNo", DetailUniqueTypeEnum.STRING.getType());
        result.put("tr_acdt", DetailUniqueTypeEnum.STRING.getType());
        result.put("host_serial_no", DetailUniqueTypeEnum.STRING.getType());
        return result;
    }
}
