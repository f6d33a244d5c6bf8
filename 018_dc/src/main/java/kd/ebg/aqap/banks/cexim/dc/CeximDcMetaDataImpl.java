/*
 * Supplies the metadata the framework gathers for the CEXIM_DC bank version. It sets the transport
 * basics and the display names, and lists the seven login fields a customer fills in. It registers
 * the service classes for balances, details and single and batch payments, and links to
 * BankBusinessConfig for properties. It also gives the field mappings used to number transaction
 * details and to decide when two details are the same. The version ID set here is the same string
 * that BankBusinessConfig.getBankVersionID returns, so the two classes describe one bank version.
 */
package kd.ebg.aqap.banks.cexim.dc;

import com.google.common.collect.Lists;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cexim.dc.services.balance.HisBatchBalanceImpl;
import kd.ebg.aqap.banks.cexim.dc.services.balance.TodayBalanceImpl;
import kd.ebg.aqap.banks.cexim.dc.services.detail.DetailImpl;
import kd.ebg.aqap.banks.cexim.dc.services.payment.batch.BatchPayImpl;
import kd.ebg.aqap.banks.cexim.dc.services.payment.batch.QueryBatchDetailPayImpl;
import kd.ebg.aqap.banks.cexim.dc.services.payment.batch.QueryBatchPayImpl;
import kd.ebg.aqap.banks.cexim.dc.services.payment.single.QuerySinglePayImpl;
import kd.ebg.aqap.banks.cexim.dc.services.payment.single.SinglePayImpl;
import kd.ebg.aqap.common.constant.DetailUniqueTypeEnum;
import kd.ebg.aqap.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.aqap.common.framework.bank.meta.template.PNMetaDataTemplate;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

import org.apache.curator.shaded.com.google.common.collect.Maps;

public class CeximDcMetaDataImpl extends PNMetaDataTemplate implements BankMetaDataCollector {

    /**
     * These seven constants are the keys of the login fields built in getBankLoginBanksConfig, and
     * other code can use them to look up the configured values.
     */
    public static final String cust_id = "cust_id";
    public static final String cust_no = "cust_no";
    public static final String grp_id = "grp_id";
    public static final String cst_id = "cst_id";
    public static final String primar_no = "primar_no";
    public static final String ccsttr_id = "ccsttr_id";
    public static final String ccsttrndd_id = "ccsttrndd_id";

    @Override
    public void baseConfigInit() {
        setExchangeProtocol("HTTP");
        // The template interprets the unit of this value.
        setTimeOut(3);
        setCharSet("UTF-8");
    }

    @Override
    public void metaDataInit() {
        // 银行名称
        setBankName(ResManager.loadKDString("中国进出口银行", "CeximDcMetaDataImpl_0", "ebg-aqap-banks-cexim-dc"));
        // 银行版本编码
        setBankVersionID("CEXIM_DC");
        // 银行英文简称
        setBankShortName("CEXIM");
        // 版本名称
        setBankVersionName(ResManager.loadKDString("中国进出口银行直联版", "CeximDcMetaDataImpl_1", "ebg-aqap-banks-cexim-dc"));
        // 描述信息
        setDescription(ResManager.loadKDString("中国进出口银行直联版", "CeximDcMetaDataImpl_1", "ebg-aqap-banks-cexim-dc"));
        // An empty list is set, so no key names are declared for this version.
        setKeyNames(Lists.newArrayList());
    }

    /**
     * Each of the seven entries starts with an empty default. The final flag is TRUE only for
     * grp_id, cst_id and primar_no, and FALSE for the other four. The second-to-last flag is FALSE
     * for every entry.
     */
    @Override
    public List<BankLoginConfig> getBankLoginBanksConfig() {
        //defaultValue 为""
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig(cust_id,
                        new MultiLangEnumBridge("电子银行合约号", "CeximDcMetaDataImpl_2", "ebg-aqap-banks-cexim-dc"),
                        new MultiLangEnumBridge("银行提供", "CeximDcMetaDataImpl_3", "ebg-aqap-banks-cexim-dc"),
                        "", Boolean.FALSE, Boolean.FALSE),
                BankLoginConfigUtil.getMlBankLoginConfig(cust_no,
                        new MultiLangEnumBridge("交易人员编号", "CeximDcMetaDataImpl_4", "ebg-aqap-banks-cexim-dc"),
                        new MultiLangEnumBridge("银行提供", "CeximDcMetaDataImpl_3", "ebg-aqap-banks-cexim-dc"),
                        "", Boolean.FALSE, Boolean.FALSE),
                BankLoginConfigUtil.getMlBankLoginConfig(grp_id,
                        new MultiLangEnumBridge("集团编号", "CeximDcMetaDataImpl_5", "ebg-aqap-banks-cexim-dc"),
                        new MultiLangEnumBridge("客户通过签约唯一确认，若无则空", "CeximDcMetaDataImpl_6", "ebg-aqap-banks-cexim-dc"),
                        "", Boolean.FALSE, Boolean.TRUE),
                BankLoginConfigUtil.getMlBankLoginConfig(cst_id,
                        new MultiLangEnumBridge("客户编号", "CeximDcMetaDataImpl_7", "ebg-aqap-banks-cexim-dc"),
                        new MultiLangEnumBridge("客户通过签约唯一确认，固定", "CeximDcMetaDataImpl_8", "ebg-aqap-banks-cexim-dc"),
                        "", Boolean.FALSE, Boolean.TRUE),
                BankLoginConfigUtil.getMlBankLoginConfig(primar_no,
                        new MultiLangEnumBridge("主合约号", "CeximDcMetaDataImpl_9", "ebg-aqap-banks-cexim-dc"),
                        new MultiLangEnumBridge("客户通过签约唯一确认，固定", "CeximDcMetaDataImpl_8", "ebg-aqap-banks-cexim-dc"),
                        "", Boolean.FALSE, Boolean.TRUE),
                BankLoginConfigUtil.getMlBankLoginConfig(ccsttr_id,
                        new MultiLangEnumBridge("现金客户树编号", "CeximDcMetaDataImpl_10", "ebg-aqap-banks-cexim-dc"),
                        new MultiLangEnumBridge("CMN+10位顺序号，客户通过签约唯一确认，固定", "CeximDcMetaDataImpl_11", "ebg-aqap-banks-cexim-dc"),
                        "", Boolean.FALSE, Boolean.FALSE),
                BankLoginConfigUtil.getMlBankLoginConfig(ccsttrndd_id,
                        new MultiLangEnumBridge("现金客户树节点编号", "CeximDcMetaDataImpl_12", "ebg-aqap-banks-cexim-dc"),
                        new MultiLangEnumBridge("ND+18位客户编号+5位顺序号，客户通过签约唯一确认，固定", "CeximDcMetaDataImpl_13", "ebg-aqap-banks-cexim-dc"),
                        "", Boolean.FALSE, Boolean.FALSE));
    }


    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Eight service classes are listed. Balance and detail queries come first, then single
        // payment and its query, then batch payment with its batch and per-item queries.
        return Lists.newArrayList(
                HisBatchBalanceImpl.class, // 历史余额
                TodayBalanceImpl.class, // 余额
                DetailImpl.class, // 明细

                SinglePayImpl.class, // 单笔支付
                QuerySinglePayImpl.class, // 单笔支付查询

                BatchPayImpl.class, // 批量支付
                QueryBatchPayImpl.class, // 批量查询
                QueryBatchDetailPayImpl.class // 批量明细查询
        );
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // Returns an empty list, so this version registers no custom batch sequence ID creator.
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        // Returns an empty list, so this version registers no custom detail sequence ID creator
        // either.
        return Lists.newArrayList();
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        // A new BankBusinessConfig is built on every call, and its switch item is a static field,
        // so all instances share it.
        return new BankBusinessConfig();
    }


    @Override
    public Map<String, Map<String, String>> getDetailNoRule() {
        // Maps comes from the Curator-shaded copy of Guava, not from the Guava import used for
        // Lists.
        Map<String, Map<String, String>> result = Maps.newHashMapWithExpectedSize(16);
        Map<String, String> rule = Maps.newHashMapWithExpectedSize(16);
        // In each entry the key is mapped to a field name. accNo and transDate map to themselves,
        // while oppAccNo, cdFlag and serialNo map to PartnerAcct, DCFlag and TrsJnlNo. Amount maps
        // to the same name, with a capital letter.
        rule.put("accNo", "accNo");
        rule.put("oppAccNo", "PartnerAcct");
        rule.put("transDate", "transDate");
        rule.put("Amount", "Amount");
        rule.put("cdFlag", "DCFlag");
        rule.put("serialNo", "TrsJnlNo");
        // There is only one rule set, stored under the key "default".
        result.put("default", rule);
        return result;
    }

    @Override
    public Map<String, String> getDetailUniqueRule() {
        // A LinkedHashMap keeps insertion order, so anyone iterating the rule sees accNo, Txn_Dt
        // and Bnk_Only1_ID_ID in that order.
        Map<String, String> rule = new LinkedHashMap<>(16);
        // All three fields are declared with the STRING unique type.
        rule.put("accNo", DetailUniqueTypeEnum.STRING.getType());
        rule.put("Txn_Dt", DetailUniqueTypeEnum.STRING.getType());
        rule.put("Bnk_Only1_ID_ID", DetailUniqueTypeEnum.STRING.getType());
        return rule;
    }

}
