/*
 * Registers the BOC digital-currency bank version with the framework. It sets the connection
 * settings (HTTP, UTF-8, timeout 3), the bank names, the login fields, and the service classes for
 * pretreatment, balance, detail and payment. It also supplies the detail sequence creator, the
 * property config, and the rules used to number and de-duplicate transaction details. The init
 * hooks fill in fixed values on the template. Each getter builds a new list, map or config object
 * on every call, so callers can change what they receive without affecting later calls.
 */
package kd.ebg.aqap.banks.boc.ecny;

import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.boc.net.service.balance.TodayBalanceImpl;
import kd.ebg.aqap.banks.boc.ecny.service.detail.DetailImpl;
import kd.ebg.aqap.banks.boc.ecny.service.payment.PretreatmentImpl;
import kd.ebg.aqap.banks.boc.ecny.service.payment.etoe.CompanyPayImpl;
import kd.ebg.aqap.banks.boc.ecny.service.payment.etoe.CompanyQueryPayImpl;
import kd.ebg.aqap.banks.boc.ecny.service.payment.recharge.IndividualPayImpl;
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

public class BocNetMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

    /**
     * Login field keys. The same strings are the keys under which getBankLoginBanksConfig
     * registers each login entry, so changing one changes that entry's key.
     */
    public static final String custid = "custid";
    public static final String cusopr = "cusopr";
    public static final String oprpd = "oprpwd";
    public static final String grpidt = "grpidt";
    public static final String TERMID = "termid";
    public static final String ORGID = "orgid";


    @Override
    public void baseConfigInit() {

        setExchangeProtocol("HTTP");
        setTimeOut(3);
        setCharSet("UTF-8");
        // The concurrency count is left editable rather than read-only.
        setConcurrentCountReadonly(false);

        // Only the port description is customised; it tells the user that the front-end tomcat
        // listens on port 8080 by default.
        builder()
                .portDesc(ResManager.loadKDString("银行前置机tomcat端口号，默认8080。","BocNetMetaDataImpl_0","ebg-aqap-banks-boc-ecny",new Object[0]))
                .build();
    }

    @Override
    public void metaDataInit() {

        setBankName(ResManager.loadKDString("中国银行","BocNetMetaDataImpl_1","ebg-aqap-banks-boc-ecny",new Object[0]));
        setBankVersionID("BOC_ECNY");

        setBankShortName("BOC");
        setBankVersionName(ResManager.loadKDString("中国银行数字人民币版","BocNetMetaDataImpl_2","ebg-aqap-banks-boc-ecny",new Object[0]));
        setDescription(ResManager.loadKDString("中行银行","BocNetMetaDataImpl_3","ebg-aqap-banks-boc-ecny",new Object[0]));

        // This version declares no key names.
        setKeyNames(Lists.newArrayList());
    }

    @Override
    public List<BankLoginConfig> getBankLoginBanksConfig() {
        // Five login fields in display order. Customer number and operator code pass false for
        // both trailing flags, and the password entry adds a third flag set to true. Group number
        // and terminal id pass true as the last flag. The terminal-id entry has no description
        // argument.
        return Lists.newArrayList(new BankLoginConfig[]{
                BankLoginConfigUtil.getMlBankLoginConfig(custid, new MultiLangEnumBridge("企业客户编号","BocNetMetaDataImpl_4","ebg-aqap-banks-boc-ecny"), new MultiLangEnumBridge("企业在中行网银系统的客户编号","BocNetMetaDataImpl_5","ebg-aqap-banks-boc-ecny"), "", false, false),
                BankLoginConfigUtil.getMlBankLoginConfig(cusopr, new MultiLangEnumBridge("企业操作员代码","BocNetMetaDataImpl_6","ebg-aqap-banks-boc-ecny"), new MultiLangEnumBridge("企业操作员代码(由银行提供)","BocNetMetaDataImpl_7","ebg-aqap-banks-boc-ecny"), "", false, false),
                BankLoginConfigUtil.getMlBankLoginConfig(oprpd, new MultiLangEnumBridge("登录密码","BocNetMetaDataImpl_8","ebg-aqap-banks-boc-ecny"), new MultiLangEnumBridge("由银行提供,当日输错5次锁定,累计输错15次锁定","BocNetMetaDataImpl_9","ebg-aqap-banks-boc-ecny"), "", false, false, true),
                BankLoginConfigUtil.getMlBankLoginConfig(grpidt, new MultiLangEnumBridge("集团号","BocNetMetaDataImpl_10","ebg-aqap-banks-boc-ecny"), new MultiLangEnumBridge("由银行提供，联动支付和划拨业务需要填写。","BocNetMetaDataImpl_11","ebg-aqap-banks-boc-ecny"), "", false, true),
                BankLoginConfigUtil.getMlBankLoginConfig(TERMID, new MultiLangEnumBridge("中行报文头终端号","BocNetMetaDataImpl_12","ebg-aqap-banks-boc-ecny"), "", false, true)
        });

    }



    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////                   银行业务实现类
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean isSupportExclusiveBankLogin() {
        return true;
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // The balance service is reused from the BOC net package; the pretreatment, detail and
        // payment services come from the ecny package.
        return Lists.newArrayList(new Class[]{
                PretreatmentImpl.class,

                TodayBalanceImpl.class, // 账户当日余额查询
                DetailImpl.class,       // 账户交易明细信息查询

                CompanyPayImpl.class,
                CompanyQueryPayImpl.class,
                IndividualPayImpl.class
        });
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // No batch sequence creator is registered; BankBatchSeqIdCreator is registered only as the
        // detail sequence creator below.
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList(new Class[]{BankBatchSeqIdCreator.class});
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        // A new BankBusinessConfig is built on each call, but its interval flag item is a static
        // field, so every instance shares that item.
        return new BankBusinessConfig();
    }

    @Override
    public Map<String, Map<String, String>> getDetailNoRule() {
        // A single rule set is stored under the key "default". Each entry maps a business field
        // name to the source field it is read from; for example, transDate comes from txndate and
        // serialNo from vchnum.
        Map<String, Map<String, String>> result = new HashMap<String, Map<String, String>>(16);
        Map<String, String> ruleMap = new HashMap<String, String>(16);
        //业务字段名称    来源字段名称
        ruleMap.put("accNo", "accNo");          //本方账号
        ruleMap.put("oppAccNo", "e");      //对方账号
        ruleMap.put("transDate", "txndate");       //交易日期
        ruleMap.put("Amount", "e");         //交易金额
        ruleMap.put("cdFlag", "e");         //借贷标识 存入/支出
        ruleMap.put("serialNo", "vchnum");      //流水号
        result.put("default", ruleMap);
        return result;
    }

    @Override
    public Map<String, String> getDetailUniqueRule() {
        // LinkedHashMap keeps insertion order, so the uniqueness fields come back as accNo,
        // transtime, objectwalletn, effdcflag, amount. Amount is typed BIGDECIMAL and the other
        // four are STRING.
        Map<String,String> result = new LinkedHashMap<String,String>(16);
        result.put("accNo", DetailUniqueTypeEnum.STRING.getType());
        result.put("transtime", DetailUniqueTypeEnum.STRING.getType());
        result.put("objectwalletn", DetailUniqueTypeEnum.STRING.getType());
        result.put("effdcflag", DetailUniqueTypeEnum.STRING.getType());
        result.put("amount", DetailUniqueTypeEnum.BIGDECIMAL.getType());
        return result;
    }
}
