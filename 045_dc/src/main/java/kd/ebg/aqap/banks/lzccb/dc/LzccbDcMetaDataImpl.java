/*
 * Supplies the framework with what it needs to run the LZCCB_DC version: exchange settings,
 * display names, one extra login parameter, the two service classes and the detail unique rule.
 * Nothing here sends a message. The values are read later; for example, ResponseParser reads the
 * filePath parameter when an answer comes as a file.
 */
package kd.ebg.aqap.banks.lzccb.dc;

import com.google.common.collect.Lists;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.lzccb.dc.service.balance.TodayBalanceImpl;
import kd.ebg.aqap.banks.lzccb.dc.service.detail.DetailImpl;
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
 * Registers the LZCCB_DC bank version: a TCP front exchanging length-framed GBK XML, the balance
 * (200108) and detail (200110) services, and the front's file folder for answers sent as files.
 */
public class LzccbDcMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

    @Override
    public void baseConfigInit() {
        setExchangeProtocol("TCP");
        setTimeOut(3);
        // GBK takes two bytes per Chinese character. When GBK is the request charset, those two
        // bytes count in the byte length that RequestPacker puts in front of each request.
        setCharSet("GBK");
    }

    @Override
    public void metaDataInit() {
        // One resource key, LzccbDcMetaDataImpl_0, is loaded for the name, the description and the
        // only key name, so a single translation changes all three.
        setBankName(ResManager.loadKDString("兰州银行", "LzccbDcMetaDataImpl_0", "ebg-aqap-banks-lzccb-dc"));
        setBankVersionID("LZCCB_DC");
        setBankShortName("LZCCB");
        setBankVersionName(ResManager.loadKDString("兰州银行直联版", "LzccbDcMetaDataImpl_1", "ebg-aqap-banks-lzccb-dc"));
        setDescription(ResManager.loadKDString("兰州银行", "LzccbDcMetaDataImpl_0", "ebg-aqap-banks-lzccb-dc"));
        setKeyNames(Lists.newArrayList(ResManager.loadKDString("兰州银行", "LzccbDcMetaDataImpl_0", "ebg-aqap-banks-lzccb-dc")));
    }

    @Override
    public List<BankLoginConfig> getBankLoginBanksConfig() {
        // filePath must name the folder where the front leaves answer files. ResponseParser
        // resolves file_name against it and fails when it is empty, and the default given here is
        // empty.
        return Lists.newArrayList(BankLoginConfigUtil.getMlBankLoginConfig("filePath",
                new MultiLangEnumBridge("前置机文件目录", "LzccbDcMetaDataImpl_2", "ebg-aqap-banks-lzccb-dc"),
                new MultiLangEnumBridge("银行以文件方式返回明细时文件所在的目录", "LzccbDcMetaDataImpl_3", "ebg-aqap-banks-lzccb-dc"),
                "", false, true));
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        return Lists.newArrayList(TodayBalanceImpl.class, DetailImpl.class);
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // An empty list registers no batch sequence-id creator for this version; the detail list
        // below does the same for detail ids.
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
        // The keys DetailImpl writes into the detail JSON.
        Map<String, String> result = new LinkedHashMap<>(16);
        // The LinkedHashMap keeps the keys in this order, and every key is compared as a string.
        result.put("acno", DetailUniqueTypeEnum.STRING.getType());
        result.put("tr_acdt", DetailUniqueTypeEnum.STRING.getType());
        result.put("serial_no", DetailUniqueTypeEnum.STRING.getType());
        result.put("platform_serial_no", DetailUniqueTypeEnum.STRING.getType());
        return result;
    }
}
