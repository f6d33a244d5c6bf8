/*
 * Describes this bank connection to the framework. It sets the transport settings, the bank's
 * names and version ID, and the login fields a customer fills in. It also lists the service
 * classes that do the balance, detail and payment work, returns the per-account settings, and
 * names the bank fields used to build detail numbers. The string constants are the keys of the
 * login entries, and they are public so that other classes can look up the same entries. Most
 * methods return freshly built lists or maps, and no instance state is kept besides what the
 * setters store in the parent.
 */
package kd.ebg.aqap.banks.cdb.ccip;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cdb.ccip.services.balance.HisBalanceImpl;
import kd.ebg.aqap.banks.cdb.ccip.services.balance.TodayBalanceImpl;
import kd.ebg.aqap.banks.cdb.ccip.services.detail.DetailImpl;
import kd.ebg.aqap.banks.cdb.ccip.services.payment.CZPaymentImpl;
import kd.ebg.aqap.banks.cdb.ccip.services.payment.CZQueryPaymentImpl;
import kd.ebg.aqap.banks.cdb.ccip.services.payment.PaymentImpl;
import kd.ebg.aqap.banks.cdb.ccip.services.payment.QueryPaymentImpl;
import kd.ebg.aqap.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.aqap.common.framework.bank.meta.template.PNMetaDataTemplate;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

public class CdbMetaDataImpl extends PNMetaDataTemplate implements BankMetaDataCollector {

    /**
     * Each constant's value is the key of one login entry in getBankLoginBanksConfig; changing a
     * value changes the key the entry is stored under.
     */
    public static final String CoustomerNo = "CoustomerNo";//电子银行合约编号
    public static final String cusopr = "cusopr";//操作员编号
    public static final String cusname = "cusname";//操作员姓名
    public static final String entid = "entid";//实体编号
    public static final String grpid = "grpid";//集团编号
    public static final String cstid = "cstid";//客户编号
    public static final String primarno = "primarno";//主合约号
    public static final String ccsttrid = "ccsttrid";//现金客户树编号
    public static final String ccsttrnddid = "ccsttrnddid";//现金客户树节点编号

    /**
     * HTTP exchange, a timeout of 3 and UTF-8 text encoding; the unit of the timeout is set by the
     * parent.
     */
    @Override
    public void baseConfigInit() {
        setExchangeProtocol("HTTP");
        setTimeOut(3);
        setCharSet("UTF-8");
    }

    /**
     * The version ID "CDB_CCIP" names this connection, and the bank and version names are loaded
     * as localized strings; the key name list is left empty.
     */
    @Override
    public void metaDataInit() {
        setBankName(ResManager.loadKDString("国家开发银行", "CdbMetaDataImpl_0", "ebg-aqap-banks-cdb-ccip"));
        setBankVersionID("CDB_CCIP");
        setBankShortName("CDB");
        setBankVersionName(ResManager.loadKDString("国家开发银行现金管理直联版", "CdbMetaDataImpl_1", "ebg-aqap-banks-cdb-ccip"));
        setDescription(ResManager.loadKDString("国家开发银行现金管理直联版", "CdbMetaDataImpl_1", "ebg-aqap-banks-cdb-ccip"));
        setKeyNames(Lists.newArrayList());
    }

    /**
     * Each entry gives a key, a label, a hint and a default value. Only cusname, grpid and
     * primarno are marked nullable. grpid is limited to 19 characters and ccsttrnddid to 25,
     * matching their hints. entid alone has a non-empty default, "CN000"; all the others default
     * to an empty string.
     */
    @Override
    public List<BankLoginConfig> getBankLoginBanksConfig() {
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig(CoustomerNo
                        , new MultiLangEnumBridge("电子银行合约编号", "CdbMetaDataImpl_2", "ebg-aqap-banks-cdb-ccip")
                        , new MultiLangEnumBridge("银行提供", "CdbMetaDataImpl_3", "ebg-aqap-banks-cdb-ccip")
                        , "")
                , BankLoginConfigUtil.getMlBankLoginConfig(cusopr
                        , new MultiLangEnumBridge("企业操作员代码", "CdbMetaDataImpl_4", "ebg-aqap-banks-cdb-ccip")
                        , new MultiLangEnumBridge("银行提供", "CdbMetaDataImpl_3", "ebg-aqap-banks-cdb-ccip")
                        , "")
                , BankLoginConfigUtil.getMlBankLoginConfig(cusname
                        , new MultiLangEnumBridge("企业操作员姓名。", "CdbMetaDataImpl_5", "ebg-aqap-banks-cdb-ccip")
                        , new MultiLangEnumBridge("银行提供", "CdbMetaDataImpl_3", "ebg-aqap-banks-cdb-ccip")
                        , "")
                        .set2Nullable()

                , BankLoginConfigUtil.getMlBankLoginConfig(grpid
                        , new MultiLangEnumBridge("集团编号", "CdbMetaDataImpl_6", "ebg-aqap-banks-cdb-ccip")
                        , new MultiLangEnumBridge("银行提供，组织机构代码证号，长度19位以内。", "CdbMetaDataImpl_7", "ebg-aqap-banks-cdb-ccip")
                        , "")
                        .set2Nullable()
                        .set2MaxLength(19)
                , BankLoginConfigUtil.getMlBankLoginConfig(cstid
                        , new MultiLangEnumBridge("客户编号", "CdbMetaDataImpl_8", "ebg-aqap-banks-cdb-ccip")
                        , new MultiLangEnumBridge("银行提供", "CdbMetaDataImpl_3", "ebg-aqap-banks-cdb-ccip")
                        , "")
                , BankLoginConfigUtil.getMlBankLoginConfig(primarno
                        , new MultiLangEnumBridge("主合约号", "CdbMetaDataImpl_9", "ebg-aqap-banks-cdb-ccip")
                        , new MultiLangEnumBridge("银行提供", "CdbMetaDataImpl_3", "ebg-aqap-banks-cdb-ccip")
                        , "")
                        .set2Nullable()

                , BankLoginConfigUtil.getMlBankLoginConfig(ccsttrid
                        , new MultiLangEnumBridge("现金客户树编号。", "CdbMetaDataImpl_10", "ebg-aqap-banks-cdb-ccip")
                        , new MultiLangEnumBridge("银行提供", "CdbMetaDataImpl_3", "ebg-aqap-banks-cdb-ccip")
                        , "")
                , BankLoginConfigUtil.getMlBankLoginConfig(ccsttrnddid
                        , new MultiLangEnumBridge("现金客户树节点编号", "CdbMetaDataImpl_11", "ebg-aqap-banks-cdb-ccip")
                        , new MultiLangEnumBridge("银行提供，长度25位。", "CdbMetaDataImpl_12", "ebg-aqap-banks-cdb-ccip")
                        , "").set2MaxLength(25)

                , BankLoginConfigUtil.getMlBankLoginConfig(entid
                        , new MultiLangEnumBridge("实体编号", "CdbMetaDataImpl_13", "ebg-aqap-banks-cdb-ccip")
                        , new MultiLangEnumBridge("银行提供,默认值CN000", "CdbMetaDataImpl_14", "ebg-aqap-banks-cdb-ccip")
                        , "CN000")
        );
    }

    /**
     * Seven service classes: today's and historical balance, detail, payment and payment query,
     * plus the CZPaymentImpl and CZQueryPaymentImpl pair.
     */
    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        return Lists.newArrayList(
                TodayBalanceImpl.class,
                HisBalanceImpl.class,
                DetailImpl.class,
                PaymentImpl.class,
                QueryPaymentImpl.class,
                CZPaymentImpl.class,
                CZQueryPaymentImpl.class
        );
    }

    /**
     * An empty list: no batch sequence ID creator is supplied for this bank.
     */
    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        return Lists.newArrayList();
    }

    /**
     * An empty list: no detail sequence ID creator is supplied for this bank.
     */
    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList();
    }

    /**
     * A new BankBusinessConfig is made on each call, but the items it lists are its shared static
     * fields.
     */
    @Override
    public BankPropertyConfig getPropertyConfig() {
        return new BankBusinessConfig();
    }

    /**
     * Maps each detail field name to the bank's field name under the single rule "default". For
     * example, the counterpart account is read from CntprtAcc, the debit/credit flag from
     * DbtCrDrcCd and the serial number from CCBS_TxnSrlNo. A capacity of 16 holds the six entries
     * with room to spare.
     */
    @Override
    public Map<String, Map<String, String>> getDetailNoRule() {
        Map<String, Map<String, String>> result = Maps.newHashMapWithExpectedSize(16);
        Map<String, String> ruleMap = Maps.newHashMapWithExpectedSize(16);
        ruleMap.put("accNo", "accNo");
        ruleMap.put("oppAccNo", "CntprtAcc");
        ruleMap.put("transDate", "transDate");
        ruleMap.put("Amount", "Amount");
        ruleMap.put("cdFlag", "DbtCrDrcCd");//借、贷方
        ruleMap.put("serialNo", "CCBS_TxnSrlNo");//电子流水号
        result.put("default", ruleMap);
        return result;
    }
}
