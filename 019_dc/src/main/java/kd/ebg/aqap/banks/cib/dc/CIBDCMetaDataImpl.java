/*
 * Describes this bank connector to the platform through overrides of FBEMetaDataTemplate and
 * BankMetaDataCollector: communication settings, bank names and version id, the login and
 * supplementary configuration fields, the service classes that carry out each business, the detail
 * sequence creator and the property config. The string constants double as the keys of the
 * configuration entries built below, so a renamed value changes the key under which the entered
 * setting is stored and read. The last two methods give the field rules used to number and
 * deduplicate transaction details.
 */
package kd.ebg.aqap.banks.cib.dc;

import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cib.dc.services.CIB_DC_BankDetailSeqIdCreator;
import kd.ebg.aqap.banks.cib.dc.services.balance.BalanceImpl;
import kd.ebg.aqap.banks.cib.dc.services.balance.HisBalanceImpl;
import kd.ebg.aqap.banks.cib.dc.services.detail.DetailImpl;
import kd.ebg.aqap.banks.cib.dc.services.payment.PretreatmentImpl;
import kd.ebg.aqap.banks.cib.dc.services.payment.QueryPay_Public_Impl;
import kd.ebg.aqap.banks.cib.dc.services.payment.allocation.AllocationPaymentImpl;
import kd.ebg.aqap.banks.cib.dc.services.payment.company.CompanyPaymentImpl;
import kd.ebg.aqap.banks.cib.dc.services.payment.individual.IndividualPaymentImpl;
import kd.ebg.aqap.banks.cib.dc.services.payment.linkpay.LinkPayQueryPayImpl;
import kd.ebg.aqap.banks.cib.dc.services.payment.linkpay.LinkPaymentImpl;
import kd.ebg.aqap.banks.cib.dc.services.payment.oversea.OverseaPayImpl;
import kd.ebg.aqap.banks.cib.dc.services.payment.oversea.QueryOverseaPayImpl;
import kd.ebg.aqap.banks.cib.dc.services.payment.salary.SalaryPaymentImpl;
import kd.ebg.aqap.banks.cib.dc.services.payment.salary.SalaryQueryPayImpl;
import kd.ebg.aqap.banks.cib.dc.services.payment.salarynew.SalaryQueryPayOffImpl;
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
 * @description:
 *   运行平台的元数据描述的入口
 */
public class CIBDCMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {
    //前置机和银行柜台的一些配置项
    public static final String BANK_VERSION_ID = "CIB_DC";//银行版本id
    /**
     * Key of the customer number entry registered in getBankLoginBanksConfig; the OPNO and CIPH
     * constants below are used the same way for the operator and password entries.
     */
    public static final String CID = "CID";//企业网银客户号
    public static final String OPNO = "OpNo";//操作员柜员
    public static final String CIPH = "pwd";//操作员柜员密码
    public static final String FILEPORT = "fileport";//文件传输端口号
    public static final String appId = "appId";// appId配置组的key值
    public static final String url = "url";// url配置组的key值
    public static final String appSecuret = "appSecuret";// appSecuret配置组的key值
    public static final String accountId = "accountId";// accountId配置组的key值
    public static final String user = "user";// 用户配置组的key值
    /**
     * Although the trailing comment mentions a contract path, getBasicConfigSupplement uses this
     * key for the front-end file upload path where asynchronous salary files are saved.
     */
    public static final String CONTRACTPAYH = "contractPath";// 合同文件路径配置项的key值
    @Override
    public void baseConfigInit() {
    	//设置收发报文的协议
        setExchangeProtocol("HTTP");
        //设置与银行通讯的超时时间
        setTimeOut(3);
        //设置银企直连报文的字符集
        setCharSet("GBK");
        setConcurrentCountReadonly(false);
        // builder() sets the help texts shown for the front-end IP and port fields, each as a
        // multilingual bridge of default text, resource key and resource module; build() completes
        // the setting.
        builder().ipDesc(new MultiLangEnumBridge(
                "安装兴业银行前置机软件的服务器IP。",
                "CIBDCMetaDataImpl_0", "ebg-aqap-banks-cib-dc"))
                .portDesc(new MultiLangEnumBridge(
                        "兴业银行前置机设置的监听端口号",
                        "CIBDCMetaDataImpl_1", "ebg-aqap-banks-cib-dc"))
                .build();
    }

    @Override
    public void metaDataInit() {
    	//兴业银行
        setBankName(ResManager.loadKDString("兴业银行", "CIBDCMetaDataImpl_2", "ebg-aqap-banks-cib-dc"));
        //兴业银行 直联版
        setBankVersionID(BANK_VERSION_ID);
        // Short name stays fixed text, while the names around it are loaded through ResManager and
        // so can be localized.
        setBankShortName("CIB");
        setBankVersionName(ResManager.loadKDString("兴业银行直联版", "CIBDCMetaDataImpl_3", "ebg-aqap-banks-cib-dc"));
        // Reuses resource key CIBDCMetaDataImpl_2, so the description always resolves to the same
        // localized text as the bank name.
        setDescription(ResManager.loadKDString("兴业银行", "CIBDCMetaDataImpl_2", "ebg-aqap-banks-cib-dc"));
        // An empty list is given, so no key names are declared for this bank.
        setKeyNames(Lists.newArrayList());
    }


    /**
     * 该银行需要补充的银行的基础配置参数，也就是登录页面中【银行基础配置】中需要录入的信息 <br/>
     * 不同银行可能会有不同的登录信息设置，如同时支持证书登录以及动态密码登录，因此单独列为一个模块，如果实现类中没有覆写本方法，表示不需要进行扩展 <br/>
     */
    @Override
    public List<BankLoginConfig> getBasicConfigSupplement() {
        // Adds two entries to the basic configuration: the file transfer port (FILEPORT) and the
        // upload path (CONTRACTPAYH). Their hints say both serve asynchronous salary files. Only
        // the path entry is made nullable via set2Nullable, and the port entry is built with a
        // longer boolean overload than the path entry.
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig(FILEPORT, new MultiLangEnumBridge(
                                "文件传输端口号",
                                "CIBDCMetaDataImpl_9", "ebg-aqap-banks-cib-dc"),
                        new MultiLangEnumBridge(
                                "异步代发工资文件时需要。",
                                "CIBDCMetaDataImpl_10", "ebg-aqap-banks-cib-dc"),
                        "", false, true, false),
                BankLoginConfigUtil.getMlBankLoginConfig(CONTRACTPAYH, new MultiLangEnumBridge(
                                "前置机文件上传路径",
                                "CIBDCMetaDataImpl_11", "ebg-aqap-banks-cib-dc"),
                        new MultiLangEnumBridge(
                                "异步代发工资文件的保存路径。",
                                "CIBDCMetaDataImpl_12", "ebg-aqap-banks-cib-dc"),
                        "").set2Nullable()
        );
    }




    @Override
    public List<BankLoginConfig> getBankLoginBanksConfig() {
        // Three login entries keyed by CID, OPNO and CIPH. The password entry uses an overload
        // that takes no description bridge, so it shows only its label.
        return Lists.newArrayList(
        		//企业代码/企业网银客户号
                BankLoginConfigUtil.getMlBankLoginConfig(CID, new MultiLangEnumBridge(
                                "网银客户号",
                                "CIBDCMetaDataImpl_4", "ebg-aqap-banks-cib-dc"),
                        new MultiLangEnumBridge(
                                "企业代码/企业网银客户号",
                                "CIBDCMetaDataImpl_5", "ebg-aqap-banks-cib-dc"),
                        "", false, false),
                //操作员号
                BankLoginConfigUtil.getMlBankLoginConfig(OPNO, new MultiLangEnumBridge(
                                "操作员",
                                "CIBDCMetaDataImpl_6", "ebg-aqap-banks-cib-dc"),
                        new MultiLangEnumBridge(
                                "操作员/经办人",
                                "CIBDCMetaDataImpl_7", "ebg-aqap-banks-cib-dc"),
                        "", false, false),
                //操作员密码
                BankLoginConfigUtil.getMlBankLoginConfig(CIPH, new MultiLangEnumBridge(
                                "操作员密码",
                                "CIBDCMetaDataImpl_8", "ebg-aqap-banks-cib-dc"
                                ),
                        ""
                        ,false
                        ,true
                        ,true)
        );

    }


    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Registers each service implementation the platform may dispatch to. The salarynew
        // SalaryPaymentImpl and SalaryQueryPayImpl must stay fully qualified, because the imported
        // simple names already refer to the classes in the salary package.
        return Lists.newArrayList(
	                AllocationPaymentImpl.class, 
			        //公司付款
	                CompanyPaymentImpl.class,
	                //个人代发
	                IndividualPaymentImpl.class,
	                //联动代付
	                LinkPaymentImpl.class,
	                //联动代付查询
	                LinkPayQueryPayImpl.class,
	                //预处理接口
	                PretreatmentImpl.class,
	                //代发工资
	                SalaryPaymentImpl.class,
	                //代发工资异步连接查询
	                SalaryQueryPayImpl.class,
	                //查询代付
	                QueryPay_Public_Impl.class,
	                //实时余额
                BalanceImpl.class,
                DetailImpl.class,
                HisBalanceImpl.class,
                //代发工资 新接口 
                kd.ebg.aqap.banks.cib.dc.services.payment.salarynew.SalaryPaymentImpl.class,
                kd.ebg.aqap.banks.cib.dc.services.payment.salarynew.SalaryQueryPayImpl.class,

                SalaryQueryPayOffImpl.class,//代发清算流水下载
                OverseaPayImpl.class,//境外汇款
                QueryOverseaPayImpl.class//境外汇款状态查询


        );
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // No batch sequence creator is registered, so an empty list is returned.
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        // Detail sequence numbers come only from CIB_DC_BankDetailSeqIdCreator.
        return Lists.newArrayList(CIB_DC_BankDetailSeqIdCreator.class);
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        // BankBusinessConfig lives in this same package. BalanceImpl reads it statically, through
        // isDefaultBalInterface, to choose its fixed-account interface.
        return new BankBusinessConfig();
    }

    @Override
    public boolean isSupportExclusiveBankLogin() {
        // Returning true declares that exclusive bank login is supported.
        return true;
    }

    @Override
    public Map<String, Map<String, String>> getDetailNoRule() {
        // Builds one rule set under the business key "default". Each detail field maps to itself,
        // except that serialNo is taken from ATTACHINFO, so a detail's serial number is its
        // attached information.
        Map<String, Map<String, String>> result = new HashMap<>(16);
        //业务规则的key，用于区分不同的业务场景
        String bizKey = "default";
        Map<String, String> ruleMap = new HashMap<>(16);
        //账号
        ruleMap.put("accNo", "accNo");
        //对方账号
        ruleMap.put("oppAccNo", "oppAccNo");
        //交易时间
        ruleMap.put("transDate", "transDate");
        //金额
        ruleMap.put("Amount", "Amount");
        //借贷标记，收入支出标记
        ruleMap.put("cdFlag", "cdFlag");
        ruleMap.put("serialNo", "ATTACHINFO");
        result.put(bizKey, ruleMap);
        return result;
    }

    /**
     * 明细唯一性规则：账号、交易时间、附加信息
     */
    @Override
    public Map<String, String> getDetailUniqueRule() {
        // LinkedHashMap keeps the key order accNo, TRANSDATE, ATTACHINFO, and all three are
        // compared as strings. The keys are written exactly as shown, with TRANSDATE in upper
        // case, unlike transDate in getDetailNoRule.
        Map<String, String> result = new LinkedHashMap<>(16);
        //账号
        result.put("accNo", DetailUniqueTypeEnum.STRING.getType());
        //交易时间
        result.put("TRANSDATE", DetailUniqueTypeEnum.STRING.getType());
        //附加信息
        result.put("ATTACHINFO", DetailUniqueTypeEnum.STRING.getType());
        return result;
    }
}
