/*
 * Registers one bank integration with the framework by supplying its display metadata, business
 * property config, front-proxy connection fields, service implementation classes and detail
 * de-duplication rule. Each method builds and returns a fresh value, and no state is kept between
 * calls. The batch and detail sequence-ID creator lists are empty, so no custom creators are
 * supplied. Bank and version names come from localized resources in the ebg-aqap-banks-bnpp-h2h
 * bundle.
 */
package kd.ebg.aqap.banks.bnpp.h2h;

import com.google.common.collect.Lists;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.bnpp.h2h.services.balance.BalanceImpl;
import kd.ebg.aqap.banks.bnpp.h2h.services.detail.DetailImpl;
import kd.ebg.aqap.banks.bnpp.h2h.services.payment.PaymentImpl;
import kd.ebg.aqap.banks.bnpp.h2h.services.payment.QueryPaymentImpl;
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

public class BnppH2hMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {
    @Override
    public void metaDataInit() {
        // The bank name and the description both load resource key BnppH2hMetaDataImpl_0, so they
        // always show the same localized text.
        this.setBankName(ResManager.loadKDString("法国巴黎银行", "BnppH2hMetaDataImpl_0", "ebg-aqap-banks-bnpp-h2h", new Object[0]));
        this.setBankVersionID("BNPP_H2H");
        this.setBankShortName("BNPP");
        this.setBankVersionName(ResManager.loadKDString("法国巴黎银行直联版", "BnppH2hMetaDataImpl_1", "ebg-aqap-banks-bnpp-h2h", new Object[0]));
        this.setDescription(ResManager.loadKDString("法国巴黎银行", "BnppH2hMetaDataImpl_0", "ebg-aqap-banks-bnpp-h2h", new Object[0]));
        // Key names are set to an empty list.
        this.setKeyNames(Lists.newArrayList());
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        return new BnppH2hBankBusinessConfig();
    }

    @Override
    public List<BankLoginConfig> getBankFrontConfig() {
        List<BankLoginConfig> bankFrontConfig = Lists.newArrayList();
        // The ip and exchangePort fields start with an empty default and must be filled in per
        // installation.
        bankFrontConfig.add(BankLoginConfigUtil.getMlBankLoginConfig("ip", new MultiLangEnumBridge("金蝶代理服务IP地址", "BnppH2hMetaDataImpl_2", "ebg-aqap-banks-bnpp-h2h"), "", false, false));
        bankFrontConfig.add(
                BankLoginConfigUtil.getMlBankLoginConfig("exchangePort", new MultiLangEnumBridge("金蝶代理服务端口号", "BnppH2hMetaDataImpl_3", "ebg-aqap-banks-bnpp-h2h"), "", false, false));
        // Protocol and charset are fixed values, HTTP and UTF-8, and both are marked with
        // set2ReadOnly.
        bankFrontConfig.add(BankLoginConfigUtil.getMlBankLoginConfig("exchangeProtocol", new MultiLangEnumBridge("金蝶代理服务通讯协议", "BnppH2hMetaDataImpl_4", "ebg-aqap-banks-bnpp-h2h"), "HTTP").set2ReadOnly());
        // The default timeout is "3", and by its label the unit is minutes.
        bankFrontConfig.add(BankLoginConfigUtil.getMlBankLoginConfig("timeout", new MultiLangEnumBridge("金蝶代理服务超时设置（分钟）", "BnppH2hMetaDataImpl_5", "ebg-aqap-banks-bnpp-h2h"), "3"));
        bankFrontConfig.add(BankLoginConfigUtil.getMlBankLoginConfig("charset", new MultiLangEnumBridge("字符集", "BnppH2hMetaDataImpl_6", "ebg-aqap-banks-bnpp-h2h"), "UTF-8").set2ReadOnly());
        return bankFrontConfig;
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Only these four classes are returned: balance, detail, payment and payment-status query.
        return Lists.newArrayList(BalanceImpl.class, DetailImpl.class, PaymentImpl.class, QueryPaymentImpl.class);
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
    public Map<String, String> getDetailUniqueRule() {
        // LinkedHashMap keeps insertion order, so the rule keys come out as accNo, date,
        // corpSerial. Each key is compared as the STRING unique type.
        Map<String, String> result = new LinkedHashMap(16);
        result.put("accNo", DetailUniqueTypeEnum.STRING.getType());
        result.put("date", DetailUniqueTypeEnum.STRING.getType());
        result.put("corpSerial", DetailUniqueTypeEnum.STRING.getType());
        return result;
    }

    @Override
    public boolean isDetailSupportMultiCurrency() {
        // Returns true, declaring that transaction details can span more than one currency.
        return true;
    }
}
