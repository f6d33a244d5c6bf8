/*
 * Describes the NBCB_DC bank version: its names and version ID, the extra login and signing fields
 * a user fills in, and the service classes for balance, detail and payment. It also supplies the
 * property config, transport defaults, and the rules for numbering and deduplicating transaction
 * details. Each method overrides FBEMetaDataTemplate or BankMetaDataCollector and returns a new
 * list or map on every call. The version ID set here matches the one returned by the
 * BankBusinessConfig that getPropertyConfig creates.
 */
package kd.ebg.aqap.banks.nbcb.dc;

import com.google.common.collect.Lists;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.nbcb.dc.service.balance.HisBalanceImpl;
import kd.ebg.aqap.banks.nbcb.dc.service.balance.TodayBalanceImpl;
import kd.ebg.aqap.banks.nbcb.dc.service.detail.DetailImpl;
import kd.ebg.aqap.banks.nbcb.dc.service.payment.PretreatmentImpl;
import kd.ebg.aqap.banks.nbcb.dc.service.payment.company.CompanyPayImpl;
import kd.ebg.aqap.banks.nbcb.dc.service.payment.company.CompanyQueryPayImpl;
import kd.ebg.aqap.banks.nbcb.dc.service.payment.individual.IndividualPayImpl;
import kd.ebg.aqap.banks.nbcb.dc.service.payment.individual.IndividualQueryPayImpl;
import kd.ebg.aqap.banks.nbcb.dc.service.payment.individual.newindiv.PaymentImpl;
import kd.ebg.aqap.banks.nbcb.dc.service.payment.individual.newindiv.QueryPaymentPayImpl;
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

import org.apache.curator.shaded.com.google.common.collect.Maps;

public class NbcbDcMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {
    /**
     * Keys of the three login fields defined in getBankLoginBanksConfig. userPD holds the key
     * "userPWD", so code that reads the password must use this constant's value, not a string
     * built from the field name.
     */
    public final static String customerId = "customerId";
    public final static String userID = "userID";
    public final static String userPD = "userPWD";

    @Override
    public void metaDataInit() {
        // The description reuses the version-name resource key NbcbDcMetaDataImpl_1, so the
        // description and the version name show the same localized text.
        this.setBankName(ResManager.loadKDString("宁波银行","NbcbDcMetaDataImpl_0","ebg-aqap-banks-nbcb-dc"));
        this.setBankVersionID("NBCB_DC");
        this.setBankShortName("NBCB");
        this.setBankVersionName(ResManager.loadKDString("宁波银行直联版","NbcbDcMetaDataImpl_1","ebg-aqap-banks-nbcb-dc"));
        this.setDescription(ResManager.loadKDString("宁波银行直联版","NbcbDcMetaDataImpl_1","ebg-aqap-banks-nbcb-dc"));
        //关键字，实现查找
        this.setKeyNames(Lists.newArrayList());
    }

    @Override
    public List<BankLoginConfig> getBasicConfigSupplement() {
        // Two signing settings. signPort is required through set2Nullable(false), and signProtocol
        // is a choice between TCP and HTTP with "TCP" passed as its default.
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig("signPort", new MultiLangEnumBridge("签名端口号","NbcbDcMetaDataImpl_2","ebg-aqap-banks-nbcb-dc")).set2Nullable(false),
                BankLoginConfigUtil.getMlBankLoginConfig("signProtocol", new MultiLangEnumBridge("签名通讯协议","NbcbDcMetaDataImpl_3","ebg-aqap-banks-nbcb-dc"),
                        new MultiLangEnumBridge("签名通讯协议","NbcbDcMetaDataImpl_3","ebg-aqap-banks-nbcb-dc"),
                        Lists.newArrayList(new MultiLangEnumBridge("TCP","","") ,
                                new MultiLangEnumBridge("HTTP","","")), "TCP",false,false,false)


        );
    }

    @Override
    public List<BankLoginConfig> getBankLoginBanksConfig() {
        // Three login fields, each non-nullable and each given an empty string as its last
        // argument. Only the password field is also marked with set2password.
        return Lists.newArrayList(
                //网银客户号，用户录入
                BankLoginConfigUtil.getMlBankLoginConfig(customerId, new MultiLangEnumBridge("网银客户号","NbcbDcMetaDataImpl_4","ebg-aqap-banks-nbcb-dc"), new MultiLangEnumBridge("银行提供","NbcbDcMetaDataImpl_5","ebg-aqap-banks-nbcb-dc"), "")
                        .set2Nullable(false),
                //用户登录id，用户录入
                BankLoginConfigUtil.getMlBankLoginConfig(userID, new MultiLangEnumBridge("用户登录ID","NbcbDcMetaDataImpl_6","ebg-aqap-banks-nbcb-dc"), new MultiLangEnumBridge("银行提供","NbcbDcMetaDataImpl_5","ebg-aqap-banks-nbcb-dc"), "")
                        .set2Nullable(false),
                //用户密码，用户录入
                BankLoginConfigUtil.getMlBankLoginConfig(userPD,  new MultiLangEnumBridge("用户银企直连密码。","NbcbDcMetaDataImpl_7","ebg-aqap-banks-nbcb-dc"), new MultiLangEnumBridge("银行提供","NbcbDcMetaDataImpl_5","ebg-aqap-banks-nbcb-dc"), "")
                        .set2password()
                        .set2Nullable(false)
        );
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Ten service implementations: today's and historical balance, transaction detail, company
        // payment and its status query, two pairs of individual payment and status query, and a
        // pretreatment step. Each payment class is listed directly before its query counterpart.
        return Lists.newArrayList(TodayBalanceImpl.class,//实时余额
                HisBalanceImpl.class,//历史余额
                DetailImpl.class,//交易明细
                CompanyPayImpl.class,//对公付款
                CompanyQueryPayImpl.class,//查询付款状态
                IndividualPayImpl.class,//对私付款
                IndividualQueryPayImpl.class,//查询付款状态
                PaymentImpl.class,//新对私付款
                QueryPaymentPayImpl.class,//新查询付款状态
                PretreatmentImpl.class//预处理
        );
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // This list and the detail one below are both empty, so this version registers no batch or
        // detail sequence-ID creator of its own.
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList();
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        return new BankBusinessConfig();
    }

    @Override
    public void baseConfigInit() {
        // Transport defaults for this version: the HTTP protocol, 3 passed to setTimeOut, and
        // UTF-8 as the character set.
        this.setExchangeProtocol("HTTP");//使用该版本的银行，设为HTTP或者HTTPS
        this.setTimeOut(3);
        this.setCharSet("UTF-8");
    }

    @Override
    public Map<String, Map<String, String>> getDetailNoRule() {
        //按银行的要求生成交易明细序列号，按银行的返回值还原到 EBBankDetailInfo中
        Map<String , Map<String , String>> result = Maps.newHashMapWithExpectedSize(16);
        // A single rule map stored under the template name "default", with each detail field
        // paired with a string. oppAccNo and cdFlag both map to "e", Amount maps to "JYJE" and
        // serialNo maps to "DZHD". The map is a HashMap, so its entries carry no order.
        Map<String , String> ruleMap = Maps.newHashMapWithExpectedSize(16);
        //默认我方账号
        ruleMap.put("accNo", "accNo");
        ruleMap.put("oppAccNo", "e");
        ruleMap.put("transDate", "transDate");
        ruleMap.put("Amount", "JYJE");
        ruleMap.put("cdFlag", "e");
        //需要在明细入库的时候，重点关注一下
        ruleMap.put("serialNo", "DZHD");
        //注意，以模板名称文key
        result.put("default", ruleMap);
        return result;
    }



    @Override
    public Map<String, String> getDetailUniqueRule() {
        // LinkedHashMap keeps insertion order, so the fields come back as accNo, JYRQ, DZHD, JDBZ,
        // JYJE, each typed STRING. DZHD and JYJE are the same strings that getDetailNoRule maps
        // serialNo and Amount to.
        Map<String, String> result = new LinkedHashMap<>(16);
        result.put("accNo", DetailUniqueTypeEnum.STRING.getType());
        result.put("JYRQ", DetailUniqueTypeEnum.STRING.getType());
        result.put("DZHD", DetailUniqueTypeEnum.STRING.getType());
        result.put("JDBZ", DetailUniqueTypeEnum.STRING.getType());
        result.put("JYJE", DetailUniqueTypeEnum.STRING.getType());
        return result;
    }
}
