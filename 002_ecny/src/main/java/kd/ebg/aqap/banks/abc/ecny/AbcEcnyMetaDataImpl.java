/*
 * Declares version ABC_ECNY to the framework: TCP in GBK with timeout 3, the bank and version
 * names, three login fields and five service classes. Payments enter through PretreatmentImpl,
 * which routes them to the wallet-to-wallet, withdrawal or recharge PayImpl. QueryPayImpl finds
 * their outcome again. The login values are read per request by ABC_DC_Packer, which writes
 * CorpNo, OpNo and AuthNo into every request head. No batch file folder is declared, so this
 * version does not use ResponseFileUtils.
 */
package kd.ebg.aqap.banks.abc.ecny;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.abc.ecny.service.payment.PretreatmentImpl;
import kd.ebg.aqap.banks.abc.ecny.service.payment.etoe.PayImpl;
import kd.ebg.aqap.banks.abc.ecny.service.payment.etoe.QueryPayImpl;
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
 * Registration of version "ABC_ECNY" (农业银行数字人民币): the bank's front machine over TCP in GBK;
 * payments are routed by PretreatmentImpl to the wallet-to-wallet, withdrawal and recharge
 * classes, and found again by the CMRB32 query.
 */
public class AbcEcnyMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

    @Override
    public void baseConfigInit() {
        setExchangeProtocol("TCP");
        setTimeOut(3);
        // ABC_DC_Packer counts frame bytes, and ABC_DC_Parser reads answers, in
        // RequestContextUtils.getCharset(); the test saves GBK as a bank property too.
        setCharSet("GBK");
    }

    @Override
    public void metaDataInit() {
        setBankName(ResManager.loadKDString("农业银行", "AbcEcnyMetaDataImpl_0", "ebg-aqap-banks-abc-ecny", new Object[0]));
        setBankVersionID("ABC_ECNY");
        setBankShortName("ABC");
        setBankVersionName(ResManager.loadKDString("农业银行数字人民币版", "AbcEcnyMetaDataImpl_1", "ebg-aqap-banks-abc-ecny", new Object[0]));
        // The description reuses resource key AbcEcnyMetaDataImpl_0, so it shows the same text as
        // the bank name.
        setDescription(ResManager.loadKDString("农业银行", "AbcEcnyMetaDataImpl_0", "ebg-aqap-banks-abc-ecny", new Object[0]));
        setKeyNames(Lists.newArrayList());
    }

    @Override
    public List<BankLoginConfig> getBankLoginBanksConfig() {
        // CorpNo and OpNo pass true while AuthNo passes false, matching its "leave empty when not
        // enabled" help. An unset AuthNo is sent as an empty element.
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig("CorpNo",
                        new MultiLangEnumBridge("企业客户号", "AbcEcnyMetaDataImpl_2", "ebg-aqap-banks-abc-ecny"),
                        new MultiLangEnumBridge("银行分配的企业客户号。", "AbcEcnyMetaDataImpl_3", "ebg-aqap-banks-abc-ecny"),
                        "", true, false),
                BankLoginConfigUtil.getMlBankLoginConfig("OpNo",
                        new MultiLangEnumBridge("操作员号", "AbcEcnyMetaDataImpl_4", "ebg-aqap-banks-abc-ecny"),
                        new MultiLangEnumBridge("前置机上登记的操作员号。", "AbcEcnyMetaDataImpl_5", "ebg-aqap-banks-abc-ecny"),
                        "", true, false),
                BankLoginConfigUtil.getMlBankLoginConfig("AuthNo",
                        new MultiLangEnumBridge("认证码", "AbcEcnyMetaDataImpl_6", "ebg-aqap-banks-abc-ecny"),
                        new MultiLangEnumBridge("前置机认证码，未启用时留空。", "AbcEcnyMetaDataImpl_7", "ebg-aqap-banks-abc-ecny"),
                        "", false, false)
        );
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // The three PayImpl classes share a simple name. The imported one is the wallet-to-wallet
        // class in etoe; withdrawal and recharge must be written fully qualified. QueryPayImpl is
        // also the class a saved payment names in queryImplClassName to be queried.
        return Lists.newArrayList(
                PretreatmentImpl.class,
                PayImpl.class,
                kd.ebg.aqap.banks.abc.ecny.service.payment.withdrawal.PayImpl.class,
                kd.ebg.aqap.banks.abc.ecny.service.payment.recharge.PayImpl.class,
                QueryPayImpl.class
        );
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // This version registers no batch or detail serial generators; both lists are empty.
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
