/*
 * Describes the PSBC_SRDC bank version to the framework through template hooks. It sets HTTP, a
 * timeout of 3 and GBK as connection defaults, plus the bank and version names. It appends the
 * exchangeUri field to the template's front fields, lists five bank login fields, and registers
 * the pay and pay-query classes. Batch and detail sequence-id creators are left empty, and detail
 * lines are deduplicated on account, date and serial. QueryPayPack reads the exchangeProtocol
 * value to choose between plain and framed XML, so the HTTP default here means unframed messages
 * unless a login overrides it.
 */
package kd.ebg.aqap.banks.psbc.srdc;

import com.google.common.collect.Lists;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.psbc.srdc.service.payment.company.CompanyPayImpl;
import kd.ebg.aqap.banks.psbc.srdc.service.payment.company.CompanyQueryPayImpl;
import kd.ebg.aqap.banks.psbc.srdc.service.payment.company.authorized.AuthorizedPayImpl;
import kd.ebg.aqap.banks.psbc.srdc.service.payment.company.authorized.AuthorizedQueryPayImpl;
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
 * Registers the PSBC_SRDC bank version: connection defaults, the login fields the packers read
 * (Outsys_Code, groupNum, transDate, exchangeUri, payment_Id, credit_Id) and the payment services.
 */
public class PsbcSrdcMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

    @Override
    public void baseConfigInit() {
        // "HTTP" is one of the two spellings QueryPayPack sends unframed. Any other protocol gets
        // the length head.
        setExchangeProtocol("HTTP");
        setTimeOut(3);
        setCharSet("GBK");
    }

    @Override
    public void metaDataInit() {
        // The bank name and the description share one resource key (PsbcSrdcMetaDataImpl_0), so
        // both show the same localised text.
        setBankName(ResManager.loadKDString("中国邮政储蓄银行", "PsbcSrdcMetaDataImpl_0", "ebg-aqap-banks-psbc-srdc"));
        setBankVersionID("PSBC_SRDC");
        setBankShortName("PSBC");
        setBankVersionName(ResManager.loadKDString("邮储银行金融服务平台版", "PsbcSrdcMetaDataImpl_1", "ebg-aqap-banks-psbc-srdc"));
        setDescription(ResManager.loadKDString("中国邮政储蓄银行", "PsbcSrdcMetaDataImpl_0", "ebg-aqap-banks-psbc-srdc"));
        setKeyNames(Lists.newArrayList(ResManager.loadKDString("邮储银行", "PsbcSrdcMetaDataImpl_2", "ebg-aqap-banks-psbc-srdc")));
    }

    /**
     * The HTTP front takes the plain XML at exchangeUri; any other protocol frames it with the 10-character
     * length head (Packer.createCommonMsg).
     */
    @Override
    public List<BankLoginConfig> getBankFrontConfig() {
        // The template's own front fields come first, and exchangeUri is appended after them with
        // "/" as its default value.
        List<BankLoginConfig> result = super.getBankFrontConfig();
        result.add(BankLoginConfigUtil.getMlBankLoginConfig("exchangeUri",
                new MultiLangEnumBridge("URI路径", "PsbcSrdcMetaDataImpl_3", "ebg-aqap-banks-psbc-srdc"),
                new MultiLangEnumBridge("HTTP直连时的请求路径", "PsbcSrdcMetaDataImpl_4", "ebg-aqap-banks-psbc-srdc"),
                "/", true, true));
        return result;
    }

    @Override
    public List<BankLoginConfig> getBankLoginBanksConfig() {
        // payment_Id and credit_Id carry the hint that e-bank authorised payment needs them;
        // PsbcSrdcTest sets both only on its authorised login. The transDate hint asks for a
        // yyyyMMdd date in the bank's test environment and an empty value in production.
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig("Outsys_Code",
                        new MultiLangEnumBridge("外系统代码", "PsbcSrdcMetaDataImpl_5", "ebg-aqap-banks-psbc-srdc"),
                        new MultiLangEnumBridge("银行提供", "PsbcSrdcMetaDataImpl_6", "ebg-aqap-banks-psbc-srdc"), "", false, false),
                BankLoginConfigUtil.getMlBankLoginConfig("groupNum",
                        new MultiLangEnumBridge("商户号", "PsbcSrdcMetaDataImpl_7", "ebg-aqap-banks-psbc-srdc"),
                        new MultiLangEnumBridge("银行提供", "PsbcSrdcMetaDataImpl_6", "ebg-aqap-banks-psbc-srdc"), "", false, false),
                BankLoginConfigUtil.getMlBankLoginConfig("payment_Id",
                        new MultiLangEnumBridge("企业转账凭证号", "PsbcSrdcMetaDataImpl_8", "ebg-aqap-banks-psbc-srdc"),
                        new MultiLangEnumBridge("网银授权付款方式必填", "PsbcSrdcMetaDataImpl_9", "ebg-aqap-banks-psbc-srdc"), "", false, true),
                BankLoginConfigUtil.getMlBankLoginConfig("credit_Id",
                        new MultiLangEnumBridge("经办员ID", "PsbcSrdcMetaDataImpl_10", "ebg-aqap-banks-psbc-srdc"),
                        new MultiLangEnumBridge("网银授权付款方式必填", "PsbcSrdcMetaDataImpl_9", "ebg-aqap-banks-psbc-srdc"), "", false, true),
                BankLoginConfigUtil.getMlBankLoginConfig("transDate",
                        new MultiLangEnumBridge("交易日期", "PsbcSrdcMetaDataImpl_11", "ebg-aqap-banks-psbc-srdc"),
                        new MultiLangEnumBridge("银行测试环境日期（yyyyMMdd），正式环境留空", "PsbcSrdcMetaDataImpl_12", "ebg-aqap-banks-psbc-srdc"), "", false, true));
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Both pay classes name CompanyQueryPayImpl as their query; a payment kept without a query
        // class is picked among the 1007 queries in this order, so AuthorizedQueryPayImpl comes first.
        return Lists.newArrayList(CompanyPayImpl.class, AuthorizedPayImpl.class,
                AuthorizedQueryPayImpl.class, CompanyQueryPayImpl.class);
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // No bank-specific batch sequence-id creator is registered.
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        // No bank-specific detail sequence-id creator is registered.
        return Lists.newArrayList();
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        return new BankBusinessConfig();
    }

    @Override
    public Map<String, String> getDetailUniqueRule() {
        // The LinkedHashMap keeps the keys in the order accNo, transDate, serialNo, and each is
        // compared as a string. Two lines that agree on all three values count as the same detail.
        Map<String, String> result = new LinkedHashMap<>(16);
        result.put("accNo", DetailUniqueTypeEnum.STRING.getType());
        result.put("transDate", DetailUniqueTypeEnum.STRING.getType());
        result.put("serialNo", DetailUniqueTypeEnum.STRING.getType());
        return result;
    }
}
