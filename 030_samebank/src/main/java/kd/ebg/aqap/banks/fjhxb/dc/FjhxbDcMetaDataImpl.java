/*
 * Registers version FJHXB_DC with the framework. baseConfigInit sets HTTP, a timeout of 3 and GBK.
 * metaDataInit sets the names and version id. The only service offered is the same-bank
 * QueryPayImpl; no batch or detail sequence creators and no key names are registered.
 */
package kd.ebg.aqap.banks.fjhxb.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.fjhxb.dc.services.payment.samebank.QueryPayImpl;
import kd.ebg.aqap.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.aqap.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;

/**
 * Registration of version "FJHXB_DC" (福建海峡银行直联版): the bank's front over HTTP in GBK XML,
 * with the same-bank payment status query B2EOneTrsStateQry.
 */
public class FjhxbDcMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

    @Override
    public void baseConfigInit() {
        setExchangeProtocol("HTTP");
        setTimeOut(3);
        // QueryPayPacker and QueryPayParser both use the request charset, and FjhxbDcTest stores
        // GBK as well.
        setCharSet("GBK");
    }

    @Override
    public void metaDataInit() {
        setBankName(ResManager.loadKDString("福建海峡银行", "FjhxbDcMetaDataImpl_0", "ebg-aqap-banks-fjhxb-dc", new Object[0]));
        // The tests pass this same string as the version of the login and the account.
        setBankVersionID("FJHXB_DC");
        setBankShortName("FJHXB");
        setBankVersionName(ResManager.loadKDString("福建海峡银行直联版", "FjhxbDcMetaDataImpl_1", "ebg-aqap-banks-fjhxb-dc", new Object[0]));
        // The description reuses resource key FjhxbDcMetaDataImpl_0, so it shows the same text as
        // the bank name.
        setDescription(ResManager.loadKDString("福建海峡银行", "FjhxbDcMetaDataImpl_0", "ebg-aqap-banks-fjhxb-dc", new Object[0]));
        setKeyNames(Lists.newArrayList());
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        return Lists.newArrayList(QueryPayImpl.class);
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // Empty lists: this version registers no sequence id creators of its own.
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
