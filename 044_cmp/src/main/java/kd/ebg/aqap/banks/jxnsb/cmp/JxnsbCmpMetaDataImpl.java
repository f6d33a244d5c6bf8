/*
 * Registers this bank's cash-management connection with the framework. It sets the transport
 * defaults and the bank identity, lists the service implementations, supplies the salary property
 * configuration and the front-proxy login fields, and defines which detail fields make a
 * transaction record unique. The framework calls these overrides. The class keeps no state of its
 * own beyond what the setters store in the parent template.
 */
package kd.ebg.aqap.banks.jxnsb.cmp;

import com.google.common.collect.Lists;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.jxnsb.cmp.services.balance.BalanceImpl;
import kd.ebg.aqap.banks.jxnsb.cmp.services.detail.DetailImpl;
import kd.ebg.aqap.banks.jxnsb.cmp.services.payment.PaymentImpl;
import kd.ebg.aqap.banks.jxnsb.cmp.services.payment.QryPaymentImpl;
import kd.ebg.aqap.banks.jxnsb.cmp.services.payment.Salary.QrySalPaymentImpl;
import kd.ebg.aqap.banks.jxnsb.cmp.services.payment.Salary.SalaryPaymentImpl;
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
 * 江西农村商业银行
 */
public class JxnsbCmpMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

    /**
     * Keys under which getFrontProxyConfig registers the port entry and the timeout entry.
     */
    public static final String frontProxy_port = "frontProxy_port";
    public static final String frontProxy_timeOut = "frontProxy_timeOut";

    /**
     * Transport defaults: TCP to the bank, with GBK text. GBK is the same encoding as
     * Constants.ENCODING, which Parser uses when reading XML replies.
     */
    @Override
    public void baseConfigInit() {
        // 设置银行内联
        this.setExchangeProtocol("TCP");
        this.setTimeOut(3);
        this.setCharSet("GBK");
    }

    /**
     * Bank identity: JXNSB_CMP is the version id and JXNSB is the short name. The key-name list is
     * left empty.
     */
    @Override
    public void metaDataInit() {
        this.setBankName(ResManager.loadKDString("江西农商行", "JxnsbCmpMetaDataImpl_0", "ebg-aqap-banks-jxnsb-cmp"));
        this.setBankVersionID("JXNSB_CMP");
        this.setBankShortName("JXNSB");
        this.setBankVersionName(ResManager.loadKDString("江西农商行现金管理平台", "JxnsbCmpMetaDataImpl_1", "ebg-aqap-banks-jxnsb-cmp"));
        this.setDescription(ResManager.loadKDString("江西农商行", "JxnsbCmpMetaDataImpl_0", "ebg-aqap-banks-jxnsb-cmp"));
        this.setKeyNames(Lists.newArrayList());
    }

    /**
     * Only the service classes listed here are registered for this bank: balance, detail, salary
     * query, salary payment, payment and payment query.
     */
    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        return Lists.newArrayList(

                BalanceImpl.class
                , DetailImpl.class
                , QrySalPaymentImpl.class
                , SalaryPaymentImpl.class
                , PaymentImpl.class
                , QryPaymentImpl.class

        );
    }

    /**
     * No bank-specific batch or detail sequence creators are supplied, so both lists are empty.
     */
    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList();
    }

    /**
     * Returns a new BankBusinessConfig on each call, which supplies the four salary items.
     */
    @Override
    public BankPropertyConfig getPropertyConfig() {
        return new BankBusinessConfig();
    }

    /**
     * Three front-proxy entries. The first is the port, which defaults to 2313 and may be left
     * empty. The second is a hidden protocol entry fixed to HTTP. The third is a hidden integer
     * timeout that defaults to 5 and is labelled in minutes.
     */
    @Override
    public List<BankLoginConfig> getFrontProxyConfig() {
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig(frontProxy_port
                        , new MultiLangEnumBridge("金蝶代理服务端口号", "JxnsbCmpMetaDataImpl_2", "ebg-aqap-banks-jxnsb-cmp")
                        , new MultiLangEnumBridge("金蝶前置代理开放的服务端口号", "JxnsbCmpMetaDataImpl_3", "ebg-aqap-banks-jxnsb-cmp")
                        , "2313").set2Nullable()
                , BankLoginConfigUtil.getMlBankLoginConfig("frontProxyProtocol", getMlExProtocolName(), "HTTP"
                        , true, false).setHidden(true)
                , BankLoginConfigUtil.getMlBankLoginConfig(frontProxy_timeOut
                        , new MultiLangEnumBridge("金蝶代理服务器超时时间(单位：分钟)", "JxnsbCmpMetaDataImpl_4", "ebg-aqap-banks-jxnsb-cmp"),
                        "5", false, false).set2Integer().setHidden(true)
        );
    }

    /**
     * Detail records are deduplicated on five fields, all compared as strings: account,
     * transaction date, host serial number, income amount and payment amount. The LinkedHashMap
     * keeps that order. Two records that agree on all five fields are treated as the same
     * transaction.
     */
    @Override
    public Map<String, String> getDetailUniqueRule() {
        Map<String, String> result = new LinkedHashMap<String, String>(16);
        // 账号+交易日期+主机流水号+收入金额+支出金额
        result.put("accNo", DetailUniqueTypeEnum.STRING.getType());
        result.put("tr_acdt", DetailUniqueTypeEnum.STRING.getType());
        result.put("host_serial_no", DetailUniqueTypeEnum.STRING.getType());
        result.put("rcvamt", DetailUniqueTypeEnum.STRING.getType());
        result.put("payamt", DetailUniqueTypeEnum.STRING.getType());
        return result;
    }
}
