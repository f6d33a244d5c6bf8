/*
 * Registers the bank with the direct-link framework. It sets transport settings, names and version
 * IDs, and names five service classes: balance, history balance, detail, payment and payment
 * query. It also supplies the property config and the fields used to tell detail rows apart. Each
 * override only fills in values and keeps no state of its own.
 */
package kd.ebg.aqap.banks.bea.dc;

import com.google.common.collect.Lists;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.bea.dc.balance.BalanceImpl;
import kd.ebg.aqap.banks.bea.dc.balance.HisBalanceImpl;
import kd.ebg.aqap.banks.bea.dc.detail.DetailImpl;
import kd.ebg.aqap.banks.bea.dc.payment.PaymentImpl;
import kd.ebg.aqap.banks.bea.dc.payment.QueryPaymentImpl;
import kd.ebg.aqap.common.constant.DetailUniqueTypeEnum;
import kd.ebg.aqap.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.aqap.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.egf.common.framework.bank.api.IBankService;

public class BeaMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

    @Override
    public void baseConfigInit() {
        // Bank traffic goes over HTTP with GBK text, and the timeout is 3 in the unit the template
        // uses.
        this.setExchangeProtocol("HTTP");
        this.setTimeOut(3);
        this.setCharSet("GBK");
    }

    @Override
    public void metaDataInit() {
        this.setBankName(ResManager.loadKDString("东亚银行", "BeaMetaDataImpl_0", "ebg-aqap-banks-bea-dc"));
        this.setBankVersionID("BEA_DC");
        this.setBankShortName("BEA");
        this.setBankVersionName(ResManager.loadKDString("东亚银行（中国大陆）直联版", "BeaMetaDataImpl_1", "ebg-aqap-banks-bea-dc"));
        // The description reuses the bank-name resource key BeaMetaDataImpl_0, so both show the
        // same localized text.
        this.setDescription(ResManager.loadKDString("东亚银行", "BeaMetaDataImpl_0", "ebg-aqap-banks-bea-dc"));
        this.setKeyNames(Lists.newArrayList());
    }

    /**
     * 当前银行对应的银企直联业务实现类
     *
     * @return 实现类
     */
    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        return Lists.newArrayList(BalanceImpl.class, DetailImpl.class, HisBalanceImpl.class, PaymentImpl.class, QueryPaymentImpl.class);
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        // A new config object is returned on each call, but its bank item is a static field, so
        // every instance shares it.
        return new BankBusinessConfig();
    }

    @Override
    public Map<String, String> getDetailUniqueRule() {
        // LinkedHashMap keeps the seven keys in insertion order, and every key is compared as a
        // string. Together, the account number and six response fields form the key for telling
        // detail rows apart.
        Map<String, String> result = new LinkedHashMap<>(16);
        result.put("accNo", DetailUniqueTypeEnum.STRING.getType());
        result.put("TRAN_DATE", DetailUniqueTypeEnum.STRING.getType());
        result.put("TRAN_AMT", DetailUniqueTypeEnum.STRING.getType());
        result.put("CCY", DetailUniqueTypeEnum.STRING.getType());
        result.put("REFERENCE", DetailUniqueTypeEnum.STRING.getType());
        result.put("MAK1", DetailUniqueTypeEnum.STRING.getType());
        result.put("MAK2", DetailUniqueTypeEnum.STRING.getType());
        return result;
    }
}
