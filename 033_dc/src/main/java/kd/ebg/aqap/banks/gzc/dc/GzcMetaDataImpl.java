/*
 * Registers the GZC_DC bank version with the framework. It gives the bank's names and its
 * HTTP/UTF-8 transport settings, and it declares three login parameters. It lists the balance,
 * detail, payment and payment-query service classes and supplies BankBusinessConfig for
 * properties. It also describes how transaction details are numbered and de-duplicated. The three
 * login keys are public so GZC_DC_Packer can read the configured values when it builds each
 * request header.
 */
package kd.ebg.aqap.banks.gzc.dc;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.gzc.dc.service.balance.BatchBalanceImpl;
import kd.ebg.aqap.banks.gzc.dc.service.detail.DetailImpl;
import kd.ebg.aqap.banks.gzc.dc.service.payment.company.CompanyPayImpl;
import kd.ebg.aqap.banks.gzc.dc.service.payment.company.CompanyPayQueryImpl;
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

public class GzcMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {
    /**
     * These constants are both the login-config keys declared below and the names passed to
     * RequestContextUtils.getBankParameterValue in GZC_DC_Packer. Renaming one would break that
     * lookup.
     */
    public static final String EntUserId = "entUserId";
    public static final String EntIpAddr = "entIpAddr";
    public static final String EntMacAddr = "entMacAddr";

    @Override
    public void baseConfigInit() {
        this.setExchangeProtocol("HTTP");
        this.setTimeOut(3);
        this.setCharSet("UTF-8");
    }

    @Override
    public void metaDataInit() {
        this.setBankName(ResManager.loadKDString("赣州银行", "GzcMetaDataImpl_0", "ebg-aqap-banks-gzc-dc", new Object[0]));
        this.setBankVersionID("GZC_DC");
        this.setBankShortName("GZC");
        this.setBankVersionName(ResManager.loadKDString("赣州银行直联版", "GzcMetaDataImpl_1", "ebg-aqap-banks-gzc-dc", new Object[0]));
        this.setDescription(ResManager.loadKDString("赣州银行", "GzcMetaDataImpl_0", "ebg-aqap-banks-gzc-dc", new Object[0]));
        // No key names are declared for this bank version.
        setKeyNames(Lists.newArrayList());
    }

    @Override
    public List<BankLoginConfig> getBankLoginBanksConfig() {
        // Only the user ID entry passes false for the last flag; the IP and MAC entries pass true.
        // All three have an empty default value. The packer writes IP and MAC only when both are
        // configured.
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig(EntUserId,
                        new MultiLangEnumBridge("银企通用户号", "GzcMetaDataImpl_2", "ebg-aqap-banks-gzc-dc"),
                        new MultiLangEnumBridge("银企通用户号,接入系统用户标识,由银行提供", "GzcMetaDataImpl_3", "ebg-aqap-banks-gzc-dc"),
                        "", false, false),
                BankLoginConfigUtil.getMlBankLoginConfig(EntIpAddr,
                        new MultiLangEnumBridge("终端IP", "GzcMetaDataImpl_4", "ebg-aqap-banks-gzc-dc"),
                        new MultiLangEnumBridge("发起终端的IP地址。", "GzcMetaDataImpl_5", "ebg-aqap-banks-gzc-dc"),
                        "", false, true),
                BankLoginConfigUtil.getMlBankLoginConfig(EntMacAddr,
                        new MultiLangEnumBridge("终端Mac", "GzcMetaDataImpl_6", "ebg-aqap-banks-gzc-dc"),
                        new MultiLangEnumBridge("发起终端的Mac地址。", "GzcMetaDataImpl_7", "ebg-aqap-banks-gzc-dc"),
                        "", false, true));
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // These four classes are the only business services exposed; no batch or detail sequence
        // creators are registered below.
        return Lists.newArrayList(
                BatchBalanceImpl.class,
                DetailImpl.class,
                CompanyPayImpl.class,
                CompanyPayQueryImpl.class
        );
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
        // A new config object is returned on every call.
        return new BankBusinessConfig();
    }

    @Override
    public Map<String, Map<String, String>> getDetailNoRule() {
        // All rules go under the single "default" key. Each rule maps a framework field name to
        // the field name used for that value in the bank's detail data.
        Map<String, Map<String, String>> result = Maps.newHashMapWithExpectedSize(16);
        Map<String, String> ruleMap = Maps.newHashMapWithExpectedSize(16);
        /*
         * 账号，银行定义
         */
        ruleMap.put("accNo", "accNo");
        // The counterparty account, credit/debit flag and serial number come from bank-specific
        // fields. Account, date and amount keep the same name on both sides.
        ruleMap.put("oppAccNo", "TX_CNTPTY_ACCT_NUM");
        ruleMap.put("transDate", "transDate");// 交易日期
        ruleMap.put("Amount", "Amount");// 发生额
        ruleMap.put("cdFlag", "DEBIT_LND_FLG");// 收付标志， 如D/C
        ruleMap.put("serialNo", "REFNBR");
        result.put("default", ruleMap);
        return result;
    }

    @Override
    public Map<String, String> getDetailUniqueRule() {
        // LinkedHashMap keeps the order accNo, ETYDAT, REFNBR, so any consumer that walks the
        // entries sees the uniqueness fields in that fixed order. Each field is compared as a
        // string.
        Map<String, String> result = new LinkedHashMap<>(16);
        //账号
        result.put("accNo", DetailUniqueTypeEnum.STRING.getType());
        result.put("ETYDAT", DetailUniqueTypeEnum.STRING.getType());
        //流水号
        result.put("REFNBR", DetailUniqueTypeEnum.STRING.getType());
        return result;
    }
}
