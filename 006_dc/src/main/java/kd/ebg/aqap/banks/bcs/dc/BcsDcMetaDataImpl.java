/*
 * Registers the metadata the framework needs for this bank version: transport settings, names,
 * login and front-proxy fields, service classes and detail matching rules. The version ID set in
 * metaDataInit matches BankBusinessConfig, which getPropertyConfig supplies. The service classes
 * listed in getBizImplClasses do the balance, detail, company payment and salary work. Two rule
 * maps describe how downloaded transaction details are told apart and numbered.
 */
package kd.ebg.aqap.banks.bcs.dc;

import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.bcs.dc.service.balance.TodayBalanceImpl;
import kd.ebg.aqap.banks.bcs.dc.service.detail.DetailImpl;
import kd.ebg.aqap.banks.bcs.dc.service.payment.company.CompanyPayImpl;
import kd.ebg.aqap.banks.bcs.dc.service.payment.company.CompanyQueryPayImpl;
import kd.ebg.aqap.banks.bcs.dc.service.payment.salary.BCSSalaryPayImpl;
import kd.ebg.aqap.banks.bcs.dc.service.payment.salary.SalaryPayImpl;
import kd.ebg.aqap.banks.bcs.dc.service.payment.salary.SalaryQueryPayImpl;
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

public class BcsDcMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {
    @Override
    public void baseConfigInit() {
        // The transport settings are TCP, a timeout value of 3 and GBK character encoding for
        // messages exchanged with the bank.
        setExchangeProtocol("TCP");
        setTimeOut(3);
        setCharSet("GBK");
    }
    @Override
    public void metaDataInit() {
        setBankName(ResManager.loadKDString("长沙银行", "BcsDcMetaDataImpl_0", "ebg-aqap-banks-bcs-dc"));
        setBankVersionID("BCS_DC");
        setBankShortName("BCS");
        setBankVersionName(ResManager.loadKDString("长沙银行直联版", "BcsDcMetaDataImpl_1", "ebg-aqap-banks-bcs-dc"));
        setDescription(ResManager.loadKDString("长沙银行", "BcsDcMetaDataImpl_0", "ebg-aqap-banks-bcs-dc"));
        setKeyNames(Lists.newArrayList(""));
    }

    @Override
    public List<BankLoginConfig> getBankLoginBanksConfig() {
        // Adds one optional test-date field with an empty default; its own description says it is
        // only for testing details against a bank server whose date differs, and it is left blank
        // in production.
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig("TESTDATE",
                        new MultiLangEnumBridge("银行测试系统日期","BcsDcMetaDataImpl_6","ebg-aqap-banks-bcs-dc"),
                        new MultiLangEnumBridge("银行测试服务器日期非当前系统日期，用于测试交易明细，正式环境留空。","BcsDcMetaDataImpl_7","ebg-aqap-banks-bcs-dc")
                ,"",false,true)
                .set2Date8()
        );
    }

    @Override
    public List<BankLoginConfig> getFrontProxyConfig() {
        //请求上送端口
        BankLoginConfig portConfig = BankLoginConfigUtil.getMlBankLoginConfig("frontProxy_Port",
                new MultiLangEnumBridge("金蝶代理服务端口号","BcsDcMetaDataImpl_2","ebg-aqap-banks-bcs-dc"),
                new MultiLangEnumBridge("批量付款和交易明细业务所需。","BcsDcMetaDataImpl_3","ebg-aqap-banks-bcs-dc"),
                "2359", false, false).set2Integer().set2MaxValueNum(65535);
        //请求协议
        BankLoginConfig protocolConfig = BankLoginConfigUtil.getMlBankLoginConfig("frontProxyProtocol",
                new MultiLangEnumBridge("金蝶代理服务通讯协议","BcsDcMetaDataImpl_4","ebg-aqap-banks-bcs-dc"),
                "HTTP").set2ReadOnly().setHidden(true);
        //超时时间
        BankLoginConfig timeoutConfig = BankLoginConfigUtil.getMlBankLoginConfig("frontProxy_timeOut",
                new MultiLangEnumBridge("金蝶代理服务超时时间(单位：分钟)。","BcsDcMetaDataImpl_5","ebg-aqap-banks-bcs-dc"),
                "5").set2ReadOnly().setHidden(true);

        return Lists.newArrayList(
                portConfig,
                protocolConfig,
                timeoutConfig
        );
    }
    @Override
    public List<BankLoginConfig> getBankLoginExtraConfig() {
        return Lists.newArrayList(

        );
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Seven service implementations are registered, covering today's balance, details, company
        // payment and its query, and three salary payment classes.
        return Lists.newArrayList(
                TodayBalanceImpl.class, DetailImpl.class,CompanyPayImpl.class,CompanyQueryPayImpl.class,BCSSalaryPayImpl.class,SalaryPayImpl.class,SalaryQueryPayImpl.class
        );
    }


    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // No batch sequence ID creators are registered.
        return Lists.newArrayList(
        );

    }
    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList();
    }




    @Override
    public BankPropertyConfig getPropertyConfig() {
        // Each call returns a new config object, but its items are static fields, so all the
        // objects share the same item instances.
        return new BankBusinessConfig();
    }
    //银企流水号唯一判定规则
    public Map<String,String> getDetailUniqueRule(){
        // LinkedHashMap keeps the insertion order, so the unique key is always checked as account
        // number, then TR_ACDT, then HOST_SERIAL_NO, each compared as a string.
        Map<String,String> result = new LinkedHashMap<>(16);
        result.put("accNo", DetailUniqueTypeEnum.STRING.getType());
        result.put("TR_ACDT", DetailUniqueTypeEnum.STRING.getType());
        result.put("HOST_SERIAL_NO", DetailUniqueTypeEnum.STRING.getType());
        return result;
    }

    /**
     * 是否支持明细录入多币种。
     */
    @Override
    public boolean isDetailSupportMultiCurrency() {
        return true;
    }
    public Map<String,Map<String,String>> getDetailNoRule(){
        // The single "default" rule maps detail field names to source fields; all map to
        // themselves except serialNo, which takes HOST_SERIAL_NO. HashMap gives no ordering of
        // these entries.
        Map<String,Map<String,String>>  result=new HashMap<>(16);
        Map<String,String> ruleMap=new HashMap<>(16);
        ruleMap.put("accNo","accNo");
        ruleMap.put("oppAccNo","oppAccNo");
        ruleMap.put("transDate","transDate");
        ruleMap.put("Amount","Amount");
        ruleMap.put("cdFlag","cdFlag");
        ruleMap.put("serialNo","HOST_SERIAL_NO");
        result.put("default",ruleMap);
        return result;
    }
}
