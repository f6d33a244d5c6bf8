/*
 * Registers version GDB_OPA on the open-platform template. It sets HTTPS and UTF-8 and the bank
 * names, and takes its properties from BankBusinessConfig. It offers the detail and balance
 * services and names three string fields as a detail's unique key.
 */
package kd.ebg.aqap.banks.gdb.opa;

import com.google.common.collect.Lists;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.gdb.opa.service.balance.BalanceImpl;
import kd.ebg.aqap.banks.gdb.opa.service.detail.DetailImpl;
import kd.ebg.aqap.common.constant.DetailUniqueTypeEnum;
import kd.ebg.aqap.common.framework.bank.meta.template.OPAMetaDataTemplate;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.egf.common.framework.bank.api.IBankService;

/**
 * Registration of the GDB open-platform version: its detail and balance services.
 */
public class GdbOpaMetaDataImpl extends OPAMetaDataTemplate {

    @Override
    public void baseConfigInit() {
        setExchangeProtocol("HTTPS");
        setCharSet("UTF-8");
    }

    @Override
    public void metaDataInit() {
        // Must equal BankBusinessConfig.getBankVersionID().
        setBankVersionID("GDB_OPA");
        setBankName(ResManager.loadKDString("广发银行", "GdbOpaMetaDataImpl_0", "ebg-aqap-banks-gdb-opa"));
        setBankShortName("GDB");
        setBankVersionName(ResManager.loadKDString("广发银行开放平台版", "GdbOpaMetaDataImpl_1", "ebg-aqap-banks-gdb-opa"));
        setDescription(ResManager.loadKDString("广发银行", "GdbOpaMetaDataImpl_0", "ebg-aqap-banks-gdb-opa"));
        // No key names are registered.
        setKeyNames(Lists.newArrayList());
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        // A new BankBusinessConfig is returned on each call; Packer reads the app id through
        // BankBusinessConfig's static getter.
        return new BankBusinessConfig();
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        return Lists.newArrayList(DetailImpl.class, BalanceImpl.class);
    }

    @Override
    public Map<String, String> getDetailUniqueRule() {
        // hostDate and hostSeqNo come from the detail's raw record (jsonMap).
        Map<String, String> result = new LinkedHashMap<>(16);
        result.put("accNo", DetailUniqueTypeEnum.STRING.getType());
        result.put("hostDate", DetailUniqueTypeEnum.STRING.getType());
        result.put("hostSeqNo", DetailUniqueTypeEnum.STRING.getType());
        return result;
    }
}
