/*
 * Registers the HXB_DC bank version. baseConfigInit sets the transport, timeout and charset, and
 * metaDataInit names the bank and the version. getBizImplClasses lists the service classes of the
 * version, getPropertyConfig supplies BankBusinessConfig, and getDetailUniqueRule names three
 * detail fields with their types.
 */
package kd.ebg.aqap.banks.hxb.dc;

import com.google.common.collect.Lists;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.hxb.dc.services.detail.TodayDetailImpl;
import kd.ebg.aqap.banks.hxb.dc.services.payment.PretreatmentImpl;
import kd.ebg.aqap.banks.hxb.dc.services.payment.allocation.AllocationPayImpl;
import kd.ebg.aqap.banks.hxb.dc.services.payment.authorized.AuthorizedPayImpl;
import kd.ebg.aqap.banks.hxb.dc.services.payment.company.innerBank.InnerBankPayImpl;
import kd.ebg.aqap.banks.hxb.dc.services.payment.company.outterBank.OutterBankPayImpl;
import kd.ebg.aqap.banks.hxb.dc.services.payment.company.outterBank.OutterBankQueryPayImpl;
import kd.ebg.aqap.banks.hxb.dc.services.payment.individual.IndividualPayImpl;
import kd.ebg.aqap.banks.hxb.dc.services.payment.individual.IndividualQueryPayImpl;
import kd.ebg.aqap.banks.hxb.dc.services.payment.otherbank.PayImpl;
import kd.ebg.aqap.banks.hxb.dc.services.payment.salary.SalaryPayImpl;
import kd.ebg.aqap.banks.hxb.dc.services.payment.singlepay.XHJ8016Impl;
import kd.ebg.aqap.common.constant.DetailUniqueTypeEnum;
import kd.ebg.aqap.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.aqap.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;

/**
 * Registration of the HXB direct-connect version (TCP front, GBK, '#'-separated messages).
 */
public class HxbDcMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

    @Override
    public void baseConfigInit() {
        this.setExchangeProtocol("TCP");
        this.setTimeOut(3);
        this.setCharSet("GBK");
    }

    @Override
    public void metaDataInit() {
        // The bank name and the description load the same resource key, HxbDcMetaDataImpl_0, so
        // they show the same text.
        this.setBankName(ResManager.loadKDString("华夏银行", "HxbDcMetaDataImpl_0", "ebg-aqap-banks-hxb-dc", new Object[0]));
        // Must equal BankBusinessConfig.getBankVersionID().
        this.setBankVersionID("HXB_DC");
        this.setBankShortName("HXB");
        this.setBankVersionName(ResManager.loadKDString("华夏银行直联版", "HxbDcMetaDataImpl_1", "ebg-aqap-banks-hxb-dc", new Object[0]));
        this.setDescription(ResManager.loadKDString("华夏银行", "HxbDcMetaDataImpl_0", "ebg-aqap-banks-hxb-dc", new Object[0]));
        // An empty list, so this version declares no key names.
        this.setKeyNames(Lists.newArrayList());
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Same-named classes of other packages are written with their full names.
        return (List) Lists.newArrayList(
                TodayDetailImpl.class,
                PretreatmentImpl.class,
                IndividualPayImpl.class,
                IndividualQueryPayImpl.class,
                XHJ8016Impl.class,
                OutterBankQueryPayImpl.class,
                InnerBankPayImpl.class,
                OutterBankPayImpl.class,
                AllocationPayImpl.class,
                AuthorizedPayImpl.class,
                kd.ebg.aqap.banks.hxb.dc.services.payment.individual.outterBank.IndividualPayImpl.class,
                SalaryPayImpl.class,
                kd.ebg.aqap.banks.hxb.dc.services.payment.salary.OutterBank.SalaryPayImpl.class,
                PayImpl.class);
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // No batch sequence ID creators are registered, and getDetailSeqIDClasses below also
        // returns an empty list.
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList();
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        // Each call returns a new BankBusinessConfig, but its items are static, so every instance
        // reads the same items.
        return new BankBusinessConfig();
    }

    @Override
    public Map<String, String> getDetailUniqueRule() {
        // LinkedHashMap keeps the keys in insertion order, accNo, transDate, tranSerialNo, and
        // each is typed STRING.
        Map<String, String> result = new LinkedHashMap<>(16);
        result.put("accNo", DetailUniqueTypeEnum.STRING.getType());
        result.put("transDate", DetailUniqueTypeEnum.STRING.getType());
        result.put("tranSerialNo", DetailUniqueTypeEnum.STRING.getType());
        return result;
    }
}
