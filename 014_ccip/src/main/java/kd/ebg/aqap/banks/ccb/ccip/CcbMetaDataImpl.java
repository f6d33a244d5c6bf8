/*
 * Describes one bank channel to the host framework: transport defaults, display names, the login
 * fields an operator fills in, the service classes that carry out each business type, and the
 * rules used to number and de-duplicate transaction details. Each overridden hook builds and
 * returns fixed values, so nothing is shared between calls except the public string constants,
 * which serve as the keys of the login fields.
 */
package kd.ebg.aqap.banks.ccb.ccip;

import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.ccb.ccip.services.balance.BatchBalanceImpl;
import kd.ebg.aqap.banks.ccb.ccip.services.balance.HisBalanceImpl;
import kd.ebg.aqap.banks.ccb.ccip.services.balance.TodayBalanceImpl;
import kd.ebg.aqap.banks.ccb.ccip.services.curandfixed.CurAndFixedAdapter;
import kd.ebg.aqap.banks.ccb.ccip.services.curandfixed.notice2cur.CancelNotiiImpl;
import kd.ebg.aqap.banks.ccb.ccip.services.curandfixed.notice2cur.CurAndFixedImpl;
import kd.ebg.aqap.banks.ccb.ccip.services.curandfixed.notice2cur.WithDrawNotiiImpl;
import kd.ebg.aqap.banks.ccb.ccip.services.curandfixed.query.QueryCurAndFixedImpl;
import kd.ebg.aqap.banks.ccb.ccip.services.detail.HisDetailImpl;
import kd.ebg.aqap.banks.ccb.ccip.services.detail.TodayDetailImpl;
import kd.ebg.aqap.banks.ccb.ccip.services.payment.PretreatmentImpl;
import kd.ebg.aqap.banks.ccb.ccip.services.payment.authority.AuthorityPayImpl;
import kd.ebg.aqap.banks.ccb.ccip.services.payment.authority.AuthorityQueryPayImpl;
import kd.ebg.aqap.banks.ccb.ccip.services.payment.company.CompanyPayImpl;
import kd.ebg.aqap.banks.ccb.ccip.services.payment.company.CompanyQueryPayImpl;
import kd.ebg.aqap.banks.ccb.ccip.services.payment.individual.IndividualPayImpl;
import kd.ebg.aqap.banks.ccb.ccip.services.payment.individual.IndividualQueryPayImpl;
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

/**
 * Fills in the metadata hooks of PNMetaDataTemplate and BankMetaDataCollector. The class holds no
 * mutable state, so repeated calls give equal results, and the list- and map-returning hooks build
 * a new collection each time.
 */
public class CcbMetaDataImpl extends PNMetaDataTemplate implements BankMetaDataCollector {


    /**
     * Each constant's value matches its name, except FILE_ENCONDING. The first three, together
     * with grpid, cstid, primarno, ccsttrid, ccsttrnddid, prj_use_id, funId and the two test
     * dates, are registered as login fields below.
     */
    public static final String custid = "custid";//电子银行合约号
    public static final String cusopr = "cusopr";//企业操作员代码
    public static final String cusoprname = "cusoprname";//企业操作员名称
    public static final String cusname = "cusname";//企业名称
    public static final String grpid = "grpid";//集团编号
    public static final String cstid = "cstid";//客户号
    public static final String primarno = "primarno";//主合约号
    public static final String ccsttrid = "ccsttrid";//现金客户树编号
    public static final String ccsttrnddid = "ccsttrnddid";//现金客户树节点编号
    public static final String prj_use_id = "prj_use_id";//项目用途编号
    public static final String funId = "funId";//功能编号
    public static final String file_Port = "file_Port";//文件端口
    /**
     * The key string is "fileEncoding", not the constant's name, so any lookup by literal must use
     * that spelling.
     */
    public static final String FILE_ENCONDING = "fileEncoding";//对账文件编码
    /**
     * Both test-date keys are registered below with set2Date8. Their descriptions say to leave
     * them empty in production.
     */
    public static final String testServerDate = "testServerDate";//银行测试系统日期（定活互转）
    public static final String testQryServerDate = "testQryServerDate";//银行测试系统日期（定存查询）

    @Override
    public void baseConfigInit() {
        setExchangeProtocol("HTTP");
        // The value 3 is passed as is. Its unit is set by the template, not here.
        setTimeOut(3);
        setCharSet("UTF-8");
    }

    @Override
    public void metaDataInit() {
        // The first argument is the default text, the second the resource key and the third the
        // resource project, so names can be translated per locale.
        setBankName(ResManager.loadKDString("中国建设银行", "CcbMetaDataImpl_0", "ebg-aqap-banks-ccb-ccip"));
        setBankVersionID("CCB_CCIP");
        setBankShortName("CCB");
        // Version name and description reuse the key CcbMetaDataImpl_1, so they always share one
        // translation.
        setBankVersionName(ResManager.loadKDString("中国建设银行企业现金管理直联版", "CcbMetaDataImpl_1", "ebg-aqap-banks-ccb-ccip"));
        setDescription(ResManager.loadKDString("中国建设银行企业现金管理直联版", "CcbMetaDataImpl_1", "ebg-aqap-banks-ccb-ccip"));
        // An empty list is passed, so this channel declares no key names.
        setKeyNames(Lists.newArrayList());
    }

    @Override
    public List<BankLoginConfig> getBankLoginBanksConfig() {
        // Each entry is built from a key constant, a multilingual label, an optional multilingual
        // hint, an empty default value and two boolean flags. cusoprname, primarno and funId use
        // the overload without a hint. The two date entries pass empty resource keys and projects,
        // so their Chinese text is used as given, and set2Date8 is chained onto the returned
        // config.
        return Lists.newArrayList(
                //电子银行合约号
                BankLoginConfigUtil.getMlBankLoginConfig(custid,
                        new MultiLangEnumBridge("电子银行合约号。", "CcbMetaDataImpl_2", "ebg-aqap-banks-ccb-ccip"),
                        new MultiLangEnumBridge("电子银行合约号（长度30位,银行提供）", "CcbMetaDataImpl_3", "ebg-aqap-banks-ccb-ccip"),
                        "", false, false),
                //企业操作员代码
                BankLoginConfigUtil.getMlBankLoginConfig(cusopr,
                        new MultiLangEnumBridge("企业操作员代码。", "CcbMetaDataImpl_4", "ebg-aqap-banks-ccb-ccip"),
                        new MultiLangEnumBridge("银行提供", "CcbMetaDataImpl_5", "ebg-aqap-banks-ccb-ccip"),
                        "", false, false),
                //企业操作员名称
                BankLoginConfigUtil.getMlBankLoginConfig(cusoprname,
                        new MultiLangEnumBridge("企业操作员名称。", "CcbMetaDataImpl_6", "ebg-aqap-banks-ccb-ccip"),
                        "", false, true),
                //集团编号
                BankLoginConfigUtil.getMlBankLoginConfig(grpid,
                        new MultiLangEnumBridge("集团编号", "CcbMetaDataImpl_7", "ebg-aqap-banks-ccb-ccip"),
                        new MultiLangEnumBridge("组织机构代码证号，长度10位，银行提供。", "CcbMetaDataImpl_8", "ebg-aqap-banks-ccb-ccip"),
                        "", false, true),
                //项目用途编号
                BankLoginConfigUtil.getMlBankLoginConfig(prj_use_id,
                        new MultiLangEnumBridge("项目用途编号", "CcbMetaDataImpl_9", "ebg-aqap-banks-ccb-ccip"),
                        new MultiLangEnumBridge("银行提供", "CcbMetaDataImpl_5", "ebg-aqap-banks-ccb-ccip"),
                        "", false, true),
                //客户编号
                BankLoginConfigUtil.getMlBankLoginConfig(cstid,
                        new MultiLangEnumBridge("客户编号", "CcbMetaDataImpl_10", "ebg-aqap-banks-ccb-ccip"),
                        new MultiLangEnumBridge("银行提供", "CcbMetaDataImpl_5", "ebg-aqap-banks-ccb-ccip"),
                        "", false, false),
                //主合约号
                BankLoginConfigUtil.getMlBankLoginConfig(primarno,
                        new MultiLangEnumBridge("主合约号", "CcbMetaDataImpl_11", "ebg-aqap-banks-ccb-ccip"),
                        "", false, true),
                //现金树编号
                BankLoginConfigUtil.getMlBankLoginConfig(ccsttrid,
                        new MultiLangEnumBridge("现金客户树编号。", "CcbMetaDataImpl_12", "ebg-aqap-banks-ccb-ccip"),
                        new MultiLangEnumBridge("银行提供", "CcbMetaDataImpl_5", "ebg-aqap-banks-ccb-ccip"),
                        "", false, false),
                //现金树节点编号
                BankLoginConfigUtil.getMlBankLoginConfig(ccsttrnddid,
                        new MultiLangEnumBridge("现金客户树节点编号。", "CcbMetaDataImpl_13", "ebg-aqap-banks-ccb-ccip"),
                        new MultiLangEnumBridge("银行提供", "CcbMetaDataImpl_5", "ebg-aqap-banks-ccb-ccip"),
                        "", false, false),
                //功能编号
                BankLoginConfigUtil.getMlBankLoginConfig(funId,
                        new MultiLangEnumBridge("功能编号", "CcbMetaDataImpl_14", "ebg-aqap-banks-ccb-ccip"),
                        "", false, true),
                //测试系统日期
                BankLoginConfigUtil.getMlBankLoginConfig(testServerDate,
                        new MultiLangEnumBridge("银行测试系统日期(定存)", "", "")
                        , new MultiLangEnumBridge("银行测试服务器日期非当前系统日期时设置，定活互转使用，正式环境留空", "", "")
                        , "", false, true).set2Date8(),
                //测试系统日期
                BankLoginConfigUtil.getMlBankLoginConfig(testQryServerDate,
                        new MultiLangEnumBridge("银行测试系统日期(定存查询)", "", "")
                        , new MultiLangEnumBridge("银行测试服务器日期非当前系统日期时设置，定存查询业务使用，正式环境留空", "", "")
                        , "", false, true).set2Date8()
        );
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Groups the services as balance, detail, three payment kinds each paired with its query,
        // pretreatment, notice-deposit operations, the current/fixed transfers, a deposit query
        // and an adapter. Four classes share the simple name CurAndFixedImpl. The notice2cur one
        // is imported, so the cur2notice, fixed2cur and cur2fixed ones must be written fully
        // qualified.
        return Lists.newArrayList(HisBalanceImpl.class,
                TodayBalanceImpl.class,
                BatchBalanceImpl.class,

                HisDetailImpl.class,
                TodayDetailImpl.class,

                CompanyPayImpl.class,
                CompanyQueryPayImpl.class,

                IndividualPayImpl.class,
                IndividualQueryPayImpl.class,

                AuthorityPayImpl.class,
                AuthorityQueryPayImpl.class,

                PretreatmentImpl.class,

                WithDrawNotiiImpl.class,
                CancelNotiiImpl.class,
                CurAndFixedImpl.class,

                kd.ebg.aqap.banks.ccb.ccip.services.curandfixed.cur2notice.CurAndFixedImpl.class,
                kd.ebg.aqap.banks.ccb.ccip.services.curandfixed.fixed2cur.CurAndFixedImpl.class,
                kd.ebg.aqap.banks.ccb.ccip.services.curandfixed.cur2fixed.CurAndFixedImpl.class,
                QueryCurAndFixedImpl.class,
                CurAndFixedAdapter.class
        );
    }


    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // Returns an empty list, so no bank-specific batch sequence ID creator is registered.
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        // Also empty, so no bank-specific detail sequence ID creator is registered.
        return Lists.newArrayList();
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        // BankBusinessConfig is in this class's package, so it needs no import. Each call returns
        // a new instance.
        return new BankBusinessConfig();
    }


    /**
     * 明细序号规则，流水号取CCBS_TxnSrlNo
     */
    @Override
    public Map<String, Map<String, String>> getDetailNoRule() {
        // Builds a single rule set under the key "default". Each entry maps a logical detail field
        // to the field it is read from. Five entries map to themselves, while serialNo is taken
        // from CCBS_TxnSrlNo and oppAccNo maps to "e" as it stands.
        Map<String, Map<String, String>> result = new HashMap<>(16);
        Map<String, String> ruleMap = new HashMap<>(16);
        ruleMap.put("accNo", "accNo");
        ruleMap.put("oppAccNo", "e");
        ruleMap.put("transDate", "transDate");
        ruleMap.put("Amount", "Amount");
        ruleMap.put("cdFlag", "cdFlag");
        ruleMap.put("serialNo", "CCBS_TxnSrlNo");
        result.put("default", ruleMap);
        return result;
    }

    @Override
    public Map<String, String> getDetailUniqueRule() {
        // A LinkedHashMap keeps insertion order, so callers iterating it see accNo, Txn_Dt,
        // CCBS_TxnSrlNo, DHAmt, Cr_HpnAm in that order. Every field is typed STRING, so amounts
        // are compared as text rather than as numbers.
        Map<String, String> result = new LinkedHashMap<>(16);
        result.put("accNo", DetailUniqueTypeEnum.STRING.getType());//本方账号
        result.put("Txn_Dt", DetailUniqueTypeEnum.STRING.getType());//交易日期
        result.put("CCBS_TxnSrlNo", DetailUniqueTypeEnum.STRING.getType());//交易流水号
        result.put("DHAmt", DetailUniqueTypeEnum.STRING.getType());//借方发生额
        result.put("Cr_HpnAm", DetailUniqueTypeEnum.STRING.getType());//贷方发生额
        return result;
    }

    @Override
    public boolean isDetailSupportMultiCurrency() {
        // Always returns true, with no check of account or currency.
        return true;
    }
}
