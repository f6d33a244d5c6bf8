/*
 * Describes the CMB_OPA bank version to the platform: transport settings, display names, two login
 * fields, the service classes it offers and its property config. UID and SIGN_KEY are the keys of
 * those login fields.
 */
package kd.ebg.aqap.banks.cmb.opa;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.service.balancereconciliation.BalanceReconciliationImpl;
import kd.ebg.aqap.banks.cmb.opa.service.balancereconciliation.BalanceStatementImpl;
import kd.ebg.aqap.banks.cmb.opa.service.balancereconciliation.QueryBalanceReconciliationImpl;
import kd.ebg.aqap.banks.cmb.opa.service.curandfixed.CurAndFixedAdapter;
import kd.ebg.aqap.banks.cmb.opa.service.financing.redeem.RedeemFinancingImpl;
import kd.ebg.aqap.banks.cmb.opa.service.payment.PretreatmentImpl;
import kd.ebg.aqap.banks.cmb.opa.service.payment.company.CompanyPaymentImpl;
import kd.ebg.aqap.banks.cmb.opa.service.payment.company.CompanyPaymentQueryImpl;
import kd.ebg.aqap.banks.cmb.opa.service.payment.linkpay.PaymentImpl;
import kd.ebg.aqap.banks.cmb.opa.service.payment.other.OtherPaymentImpl;
import kd.ebg.aqap.banks.cmb.opa.service.payment.other.OtherPaymentQueryImpl;
import kd.ebg.aqap.banks.cmb.opa.service.payment.other.OtherSinglePaymentImpl;
import kd.ebg.aqap.banks.cmb.opa.service.payment.oversea.OverseaPayImpl;
import kd.ebg.aqap.banks.cmb.opa.service.payment.oversea.QueryOverseaPayImpl;
import kd.ebg.aqap.banks.cmb.opa.service.payment.salary.SalaryPaymentImpl;
import kd.ebg.aqap.banks.cmb.opa.service.payment.salary.SalaryPaymentQueryImpl;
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
 * Registers the China Merchants Bank open API version (CMB_OPA): its transport, login fields and
 * service classes. PretreatmentImpl routes each payment to its payment class.
 */
public class CmbOpaMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

    /** 用户编号, sent as head.userid and UID. */
    public static final String UID = "uid";
    /** 签名密钥 of the request and response signatures. */
    public static final String SIGN_KEY = "sign_key";

    @Override
    public void baseConfigInit() {
        // Every exchange of this version uses HTTP and UTF-8, with a timeout setting of 3.
        setExchangeProtocol("HTTP");
        setTimeOut(3);
        setCharSet("UTF-8");
    }

    @Override
    public void metaDataInit() {
        // Names are loaded through ResManager so they follow the user's language; the version name
        // and the description share one resource key.
        setBankName(ResManager.loadKDString("招商银行", "CmbOpaMetaDataImpl_0", "ebg-aqap-banks-cmb-opa"));
        setBankVersionID("CMB_OPA");
        setBankShortName("CMB");
        setBankVersionName(ResManager.loadKDString("招商银行开放平台版", "CmbOpaMetaDataImpl_1", "ebg-aqap-banks-cmb-opa"));
        setDescription(ResManager.loadKDString("招商银行开放平台版", "CmbOpaMetaDataImpl_1", "ebg-aqap-banks-cmb-opa"));
        // No key names are declared for this version.
        setKeyNames(Lists.newArrayList());
    }

    @Override
    public List<BankLoginConfig> getBankLoginBanksConfig() {
        // The user number and the signing key each get a multilingual name and hint and an empty
        // default; the two entries differ only in their final Boolean.
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig(UID,
                        new MultiLangEnumBridge("用户编号", "CmbOpaMetaDataImpl_2", "ebg-aqap-banks-cmb-opa"),
                        new MultiLangEnumBridge("银行提供的开放平台用户编号", "CmbOpaMetaDataImpl_3", "ebg-aqap-banks-cmb-opa"),
                        "", Boolean.FALSE, Boolean.FALSE),
                BankLoginConfigUtil.getMlBankLoginConfig(SIGN_KEY,
                        new MultiLangEnumBridge("签名密钥", "CmbOpaMetaDataImpl_4", "ebg-aqap-banks-cmb-opa"),
                        new MultiLangEnumBridge("请求与响应报文签名的密钥", "CmbOpaMetaDataImpl_5", "ebg-aqap-banks-cmb-opa"),
                        "", Boolean.FALSE, Boolean.TRUE));
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Classes named by PretreatmentImpl or CurAndFixedAdapter appear in this list as well. The
        // two CurAndFixedImpl entries are fully qualified because their simple names clash.
        return Lists.newArrayList(
                PretreatmentImpl.class, // 付款路由
                CompanyPaymentImpl.class, // 企银支付单笔经办
                CompanyPaymentQueryImpl.class,
                PaymentImpl.class, // 联动支付
                OtherPaymentImpl.class, // 代发其他
                OtherSinglePaymentImpl.class,
                OtherPaymentQueryImpl.class,
                SalaryPaymentImpl.class, // 代发工资
                SalaryPaymentQueryImpl.class,
                OverseaPayImpl.class, // 跨境汇款
                QueryOverseaPayImpl.class,
                BalanceStatementImpl.class, // 余额对账
                BalanceReconciliationImpl.class,
                QueryBalanceReconciliationImpl.class,
                RedeemFinancingImpl.class, // 理财赎回
                CurAndFixedAdapter.class, // 定活互转路由
                kd.ebg.aqap.banks.cmb.opa.service.curandfixed.cur2fixed.CurAndFixedImpl.class, // 活期转定期
                kd.ebg.aqap.banks.cmb.opa.service.curandfixed.fixed2cur.CurAndFixedImpl.class // 定期转活期
        );
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // This version supplies no batch or detail sequence ID creators of its own.
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList();
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        // A new BankBusinessConfig is built on each call.
        return new BankBusinessConfig();
    }
}
