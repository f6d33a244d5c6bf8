/*
 * Registers the ALIPAY_CMP version: HTTP transport in UTF-8, display names, and
 * AlipayBusinessConfig as its property configuration. The service, batch-sequence and
 * detail-sequence class lists are all empty, so the version contributes configuration and handles
 * no requests.
 */
package kd.ebg.aqap.banks.alipay.cmp;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.aqap.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;

/**
 * Registration of version "ALIPAY_CMP" (支付宝): this module holds only the business
 * configuration (AlipayBusinessConfig), which the registration hands on so that the framework
 * lists its items; it registers no service class.
 */
public class AlipayCmpMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

    @Override
    public void baseConfigInit() {
        // HTTP, unlike the TCP used by the bank-front versions; no registered service of this
        // version sends anything over it.
        setExchangeProtocol("HTTP");
        setTimeOut(3);
        setCharSet("UTF-8");
    }

    @Override
    public void metaDataInit() {
        setBankName(ResManager.loadKDString("支付宝", "AlipayCmpMetaDataImpl_0", "ebg-aqap-banks-alipay-cmp", new Object[0]));
        setBankVersionID("ALIPAY_CMP");
        setBankShortName("ALIPAY");
        setBankVersionName(ResManager.loadKDString("支付宝企业版", "AlipayCmpMetaDataImpl_1", "ebg-aqap-banks-alipay-cmp", new Object[0]));
        setDescription(ResManager.loadKDString("支付宝", "AlipayCmpMetaDataImpl_0", "ebg-aqap-banks-alipay-cmp", new Object[0]));
        setKeyNames(Lists.newArrayList());
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Empty: this version registers no business implementation.
        return Lists.newArrayList();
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
        // A new AlipayBusinessConfig instance is built on every call.
        return new AlipayBusinessConfig();
    }
}
