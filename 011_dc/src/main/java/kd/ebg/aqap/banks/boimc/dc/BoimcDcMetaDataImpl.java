/*
 * Registers the BOIMC_DC bank version with the framework. It sets connection defaults, display
 * metadata and the login fields an operator fills in. It names the service classes for balance,
 * detail and payment work, and the rules for numbering and de-duplicating transaction details.
 * baseConfigInit and metaDataInit set state on the template, while the other overrides build a
 * fresh list or map on each call. getPropertyConfig links in BankBusinessConfig, whose version ID
 * must match the one set here.
 */
package kd.ebg.aqap.banks.boimc.dc;

import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.boimc.dc.service.balance.BalanceImpl;
import kd.ebg.aqap.banks.boimc.dc.service.detail.DetailImpl;
import kd.ebg.aqap.banks.boimc.dc.service.payment.BankCrossPayImpl;
import kd.ebg.aqap.banks.boimc.dc.service.payment.BankCrossQueryPayImpl;
import kd.ebg.aqap.banks.boimc.dc.service.payment.BankInnerPayImpl;
import kd.ebg.aqap.banks.boimc.dc.service.payment.BankInnerQueryPayImpl;
import kd.ebg.aqap.banks.boimc.dc.service.payment.PretreatmentImpl;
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

public class BoimcDcMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

    /**
     * 客户号
     */
    public static final String CUST_NO = "CUST_NO";

    /**
     * 企业操作员
     */
    public static final String OPERATOR = "OPERATOR";

    /**
     * 操作员网银登录密码
     */
    public static final String ACCESS_NUMBER = "PASSWORD";

    /**
     * Sets HTTP transport, a timeout value of 3 and GBK encoding, the same charset BalanceImpl
     * uses to write and read its XML. The builder then attaches localized labels for the front-end
     * machine's IP and HTTP port fields.
     */
    @Override
    public void baseConfigInit() {
        setExchangeProtocol("HTTP");
        setTimeOut(3);
        setCharSet("GBK");
        this.builder()
                .ipDesc(ResManager.loadKDString("安装内蒙古银行网银企业端通讯机的服务器IP", "BoimcDcMetaDataImpl_0",
                        "ebg-aqap-banks-boimc-dc", new Object[0]))
                .portName(ResManager.loadKDString("HTTP端口号", "BoimcDcMetaDataImpl_1", "ebg-aqap-banks-boimc-dc",
                        new Object[0]))
                .portDesc(ResManager.loadKDString("通讯机的本机HTTP端口号", "BoimcDcMetaDataImpl_2", "ebg-aqap-banks-boimc-dc",
                        new Object[0]))
                .build();
    }

    /**
     * Version ID and short name are both BOIMC_DC, the same string BankBusinessConfig returns, so
     * the two must change together. Bank name, version name and description share one localized
     * resource key.
     */
    @Override
    public void metaDataInit() {
        setBankName(ResManager.loadKDString("内蒙古银行", "BoimcDcMetaDataImpl_3", "ebg-aqap-banks-boimc-dc",
                new Object[0]));
        setBankVersionID("BOIMC_DC");
        setBankShortName("BOIMC_DC");
        setBankVersionName(ResManager.loadKDString("内蒙古银行", "BoimcDcMetaDataImpl_3", "ebg-aqap-banks-boimc-dc",
                new Object[0]));
        setDescription(ResManager.loadKDString("内蒙古银行", "BoimcDcMetaDataImpl_3", "ebg-aqap-banks-boimc-dc",
                new Object[0]));
        // No key names are declared for this bank version.
        setKeyNames(Lists.newArrayList());
    }

    /**
     * Builds three login fields in display order: customer number, enterprise operator, then
     * password. The first two carry a localized hint and an empty fourth argument; the password
     * entry has only a label and is flagged with set2password.
     */
    @Override
    public List<BankLoginConfig> getBankLoginBanksConfig() {
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig(CUST_NO,
                        new MultiLangEnumBridge("客户号", "BoimcDcMetaDataImpl_4", "ebg-aqap-banks-boimc-dc"),
                        new MultiLangEnumBridge("标识企业身份，与网银的客户号一致", "BoimcDcMetaDataImpl_9",
                                "ebg-aqap-banks-boimc-dc"),
                        ""),
                BankLoginConfigUtil.getMlBankLoginConfig(OPERATOR,
                        new MultiLangEnumBridge("企业操作员", "BoimcDcMetaDataImpl_8",
                                "ebg-aqap-banks-boimc-dc"),
                        new MultiLangEnumBridge(
                                "在网上银行的各种级别操作员的登录名，转账交易限定为\"操作复核员\"。",
                                "BoimcDcMetaDataImpl_10", "ebg-aqap-banks-boimc-dc"),
                        ""),
                BankLoginConfigUtil.getMlBankLoginConfig(ACCESS_NUMBER,
                        new MultiLangEnumBridge("操作员网银登录密码", "BoimcDcMetaDataImpl_7",
                                "ebg-aqap-banks-boimc-dc")).set2password()
        );
    }

    /**
     * Lists the service classes the framework gets for this bank: detail, balance, cross-bank and
     * same-bank payment with their status queries, and payment pretreatment.
     */
    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        return Lists.newArrayList(DetailImpl.class, BalanceImpl.class,
                BankCrossPayImpl.class, BankInnerPayImpl.class, BankCrossQueryPayImpl.class, BankInnerQueryPayImpl.class,
                BankCrossPayImpl.class, BankCrossQueryPayImpl.class, BankInnerPayImpl.class,
                BankInnerQueryPayImpl.class, PretreatmentImpl.class

        );
    }

    /**
     * No batch sequence ID creators; an empty list is returned.
     */
    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        return Lists.newArrayList();
    }

    /**
     * No detail sequence ID creators; an empty list is returned.
     */
    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList();
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        return new BankBusinessConfig();
    }

    /**
     * Returns one rule set under the key "default". Of its six detail fields, accNo, transDate and
     * serialNo map to themselves, while oppAccNo, Amount and cdFlag map to "e".
     */
    @Override
    public Map<String, Map<String, String>> getDetailNoRule() {
        Map<String, Map<String, String>> result = new HashMap<>(16);
        Map<String, String> ruleMap = new HashMap<>(16);
        ruleMap.put("accNo", "accNo"); //域名,域定义
        ruleMap.put("oppAccNo", "e"); //域名,域定义
        ruleMap.put("transDate", "transDate"); //域名,域定义
        ruleMap.put("Amount", "e"); //域名,域定义
        ruleMap.put("cdFlag", "e"); //域名,域定义
        ruleMap.put("serialNo", "serialNo"); //域名,域定义

        result.put("default", ruleMap);
        return result;
    }

    /**
     * A LinkedHashMap keeps insertion order, so the map always reports accNo, transDate,
     * detailSequence, logNo in that order, each typed as a string. Reordering the puts changes
     * that order.
     */
    @Override
    public Map<String, String> getDetailUniqueRule() {
        Map<String, String> result = new LinkedHashMap<>(16);
        result.put("accNo", DetailUniqueTypeEnum.STRING.getType());
        result.put("transDate", DetailUniqueTypeEnum.STRING.getType());
        result.put("detailSequence", DetailUniqueTypeEnum.STRING.getType());
        result.put("logNo", DetailUniqueTypeEnum.STRING.getType());
        return result;
    }
}
