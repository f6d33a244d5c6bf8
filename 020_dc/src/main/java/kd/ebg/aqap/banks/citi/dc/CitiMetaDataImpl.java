/*
 * Supplies the framework with this connector's metadata: identity strings, the UTF-8 charset,
 * extra login settings, PGP key fields, the service classes, the property config and the oversea
 * handler classes. It builds on an SFTP template, and each override returns a new list or object
 * when the framework calls it. The pay-file key and BankBusinessConfig tie it to the other
 * settings, so renaming a key here must be matched wherever that key is read.
 */
package kd.ebg.aqap.banks.citi.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.citi.dc.services.balance.BalanceImpl;
import kd.ebg.aqap.banks.citi.dc.services.detail.DetailImpl;
import kd.ebg.aqap.banks.citi.dc.services.handler.CITI_DC_MT940_Handler;
import kd.ebg.aqap.banks.citi.dc.services.handler.CITI_DC_MT942_Handler;
import kd.ebg.aqap.banks.citi.dc.services.handler.CITI_DC_PAY_ACK_XML_Handler;
import kd.ebg.aqap.banks.citi.dc.services.payment.ach.PayImpl;
import kd.ebg.aqap.banks.citi.dc.services.payment.querypay.QueryPayImpl;
import kd.ebg.aqap.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.aqap.common.framework.bank.meta.template.SFTPMetaDataTemplate;
import kd.ebg.aqap.common.framework.handler.AbstractBizHandler;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

public class CitiMetaDataImpl extends SFTPMetaDataTemplate implements BankMetaDataCollector {
    /**
     * Key of the login setting that holds the payment file name prefix; it is public, static and
     * non-final, so reassigning it would change the key registered in getBankLoginExtraConfig.
     */
    public static String pay_file_name = "pay_file_name";

    @Override
    public void baseConfigInit() {
        // Sets the character set through the template's setter.
        setCharSet("UTF-8");
    }

    @Override
    public void metaDataInit() {
        // Bank name and description both load resource key CitiMetaDataImpl_0, so they always show
        // the same text.
        setBankName(ResManager.loadKDString("花旗银行", "CitiMetaDataImpl_0", "ebg-aqap-banks-citi-dc"));
        setBankVersionID("CITI_DC");
        setBankShortName("CITI");
        setBankVersionName(ResManager.loadKDString("花旗银行（中国大陆）直联版",
                "CitiMetaDataImpl_1", "ebg-aqap-banks-citi-dc"));
        setDescription(ResManager.loadKDString("花旗银行", "CitiMetaDataImpl_0", "ebg-aqap-banks-citi-dc"));
        // Registers an empty key-name list rather than leaving it unset.
        setKeyNames(Lists.<String>newArrayList());
    }

    @Override
    public List<BankLoginConfig> getBankLoginExtraConfig() {
        // Registers two extra login settings: the payment file prefix, with an empty default, and
        // the PGP switch.
        return Lists.newArrayList(BankLoginConfigUtil.getMlBankLoginConfig(pay_file_name,
                        new MultiLangEnumBridge("付款文件的前缀","CitiMetaDataImpl_2", "ebg-aqap-banks-citi-dc"),
                        new MultiLangEnumBridge("付款文件名的前缀，由银行提供","CitiMetaDataImpl_3", "ebg-aqap-banks-citi-dc"), "", false, true),
                BankLoginConfigUtil.getMlBankLoginConfig("is_need_pgp",
                        new MultiLangEnumBridge("文件是否需要进行pgp加解密。","CitiMetaDataImpl_4", "ebg-aqap-banks-citi-dc"),
                        new MultiLangEnumBridge("文件是否需要进行pgp加解密。","CitiMetaDataImpl_4", "ebg-aqap-banks-citi-dc"),
                        Lists.newArrayList(
                                new MultiLangEnumBridge("否","CitiMetaDataImpl_5", "ebg-aqap-banks-citi-dc"),
                                new MultiLangEnumBridge("是","CitiMetaDataImpl_6", "ebg-aqap-banks-citi-dc")),
                        Lists.newArrayList("false", "true"),
                        "true", false, false, false));
    }

    @Override
    public List<BankLoginConfig> getPgpConfigSupplement() {
        // The public and private keys use the "upload" input type and the passphrase uses
        // "password"; each description is set afterwards because this builder call takes no
        // description.
        BankLoginConfig pgpPubKey = BankLoginConfigUtil.getMlBankLoginConfig("bank_pgp_public_key",
                new MultiLangEnumBridge("银行PGP公钥","CitiMetaDataImpl_7", "ebg-aqap-banks-citi-dc"),
                "", false, true, "upload");
        pgpPubKey.setDesc(new MultiLangEnumBridge("银行PGP公钥，需要使用pgp时上传，由银行提供。", "CitiMetaDataImpl_8", "ebg-aqap-banks-citi-dc"));
        BankLoginConfig pgpPriKey = BankLoginConfigUtil.getMlBankLoginConfig("custom_pgp_private_key",
                new MultiLangEnumBridge("客户PGP私钥","CitiMetaDataImpl_9", "ebg-aqap-banks-citi-dc"),
                "", false, true, "upload");
        pgpPriKey.setDesc(new MultiLangEnumBridge("客户PGP私钥，需要使用pgp时上传。", "CitiMetaDataImpl_10", "ebg-aqap-banks-citi-dc"));
        BankLoginConfig pgpPriKeyPd = BankLoginConfigUtil.getMlBankLoginConfig("custom_pgp_private_key_ciper",
                new MultiLangEnumBridge("客户PGP私钥密码。","CitiMetaDataImpl_11", "ebg-aqap-banks-citi-dc"),
                "", false, true, "password");
        pgpPriKeyPd.setDesc(new MultiLangEnumBridge("客户PGP私钥密码，需要使用pgp时配置。", "CitiMetaDataImpl_12", "ebg-aqap-banks-citi-dc"));


        return Lists.newArrayList(pgpPubKey,pgpPriKey,pgpPriKeyPd);
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Four service classes share the simple name PayImpl, so only the imported one is written
        // bare and the dft, cbft and swift variants are fully qualified; removing an entry here
        // removes that service from registration.
        return Lists.<Class<? extends IBankService>>newArrayList(
                BalanceImpl.class,
                DetailImpl.class,
                PayImpl.class,
               kd.ebg.aqap.banks.citi.dc.services.payment.dft.PayImpl.class,
                kd.ebg.aqap.banks.citi.dc.services.payment.cbft.PayImpl.class,
                QueryPayImpl.class,
                kd.ebg.aqap.banks.citi.dc.services.payment.swift.PayImpl.class
        );
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        // Returns a fresh config each time; its static items hold the actual settings.
        return new BankBusinessConfig();
    }

    @Override
    public boolean isDetailSupportMultiCurrency() {
        // Declares that transaction detail queries support multiple currencies.
        return true;
    }

    @Override
    public List<Class<? extends AbstractBizHandler>> getOverseaHandlerClasses() {
        // Registers the three handler classes for oversea messages; a handler not listed here is
        // not registered through this method.
        return Lists.newArrayList(CITI_DC_MT940_Handler.class, CITI_DC_MT942_Handler.class, CITI_DC_PAY_ACK_XML_Handler.class);
    }
}
