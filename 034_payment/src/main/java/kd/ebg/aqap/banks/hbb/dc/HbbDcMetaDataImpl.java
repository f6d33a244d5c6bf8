/*
 * Registers the HBB_DC version with the platform. baseConfigInit fixes the transport, metaDataInit
 * the names shown for the version, getBankLoginBanksConfig the three login fields, and
 * getBizImplClasses the payment classes that serve it. The login keys declared here are read back
 * by name while messages are built: cstNo and userNo feed the Head of every message, and
 * userPassword goes into the request address.
 */
package kd.ebg.aqap.banks.hbb.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.hbb.dc.service.payment.PaymentPretment;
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
 * Registration of version "HBB_DC" (河北银行直联版): the bank's eb2e front over HTTP in UTF-8 XML.
 * PaymentPretment routes "pay" to the single transfer and "pay_for_salary" to the salary upload,
 * each found again by its status query.
 */
public class HbbDcMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

    @Override
    public void baseConfigInit() {
        // HTTP with UTF-8. PaymentImpl and QueryPayImpl send a fixed content type of text/xml with
        // charset UTF-8, which matches only while the charset here stays UTF-8.
        setExchangeProtocol("HTTP");
        setTimeOut(3);
        setCharSet("UTF-8");
    }

    @Override
    public void metaDataInit() {
        setBankName(ResManager.loadKDString("河北银行", "HbbDcMetaDataImpl_0", "ebg-aqap-banks-hbb-dc", new Object[0]));
        setBankVersionID("HBB_DC");
        setBankShortName("HBB");
        setBankVersionName(ResManager.loadKDString("河北银行直联版", "HbbDcMetaDataImpl_1", "ebg-aqap-banks-hbb-dc", new Object[0]));
        // The description reuses the resource key HbbDcMetaDataImpl_0, so it shows the same text
        // as the bank name.
        setDescription(ResManager.loadKDString("河北银行", "HbbDcMetaDataImpl_0", "ebg-aqap-banks-hbb-dc", new Object[0]));
        setKeyNames(Lists.newArrayList());
    }

    @Override
    public List<BankLoginConfig> getBankLoginBanksConfig() {
        // Key names must match the lookups: HeadPacker reads cstNo and userNo, and PaymentImpl.uri
        // reads userPassword. Under a renamed key, HeadPacker would find no value and write an
        // empty string into the Head.
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig("cstNo",
                        new MultiLangEnumBridge("客户号", "HbbDcMetaDataImpl_2", "ebg-aqap-banks-hbb-dc"),
                        new MultiLangEnumBridge("银行分配的企业客户号。", "HbbDcMetaDataImpl_3", "ebg-aqap-banks-hbb-dc"),
                        "", true, false),
                BankLoginConfigUtil.getMlBankLoginConfig("userNo",
                        new MultiLangEnumBridge("操作员号", "HbbDcMetaDataImpl_4", "ebg-aqap-banks-hbb-dc"),
                        new MultiLangEnumBridge("银企直联操作员号。", "HbbDcMetaDataImpl_5", "ebg-aqap-banks-hbb-dc"),
                        "", true, false),
                BankLoginConfigUtil.getMlBankLoginConfig("userPassword",
                        new MultiLangEnumBridge("操作员密码", "HbbDcMetaDataImpl_6", "ebg-aqap-banks-hbb-dc"),
                        new MultiLangEnumBridge("随请求地址上送的操作员密码。", "HbbDcMetaDataImpl_7", "ebg-aqap-banks-hbb-dc"),
                        "", true, false)
        );
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // The single and salary packages both hold classes named PaymentImpl and QueryPayImpl, so
        // they are listed by full name to tell them apart.
        return Lists.newArrayList(
                PaymentPretment.class,
                kd.ebg.aqap.banks.hbb.dc.service.payment.single.PaymentImpl.class,
                kd.ebg.aqap.banks.hbb.dc.service.payment.single.QueryPayImpl.class,
                kd.ebg.aqap.banks.hbb.dc.service.payment.salary.PaymentImpl.class,
                kd.ebg.aqap.banks.hbb.dc.service.payment.salary.QueryPayImpl.class
        );
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // No batch or detail sequence creators are registered for this version.
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList();
    }

    /**
     * The module holds no bank business configuration.
     */
    @Override
    public BankPropertyConfig getPropertyConfig() {
        return null;
    }
}
