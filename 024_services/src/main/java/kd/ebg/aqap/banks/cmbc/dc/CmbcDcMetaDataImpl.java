/*
 * Describes the CMBC_DC version to the framework. baseConfigInit sets HTTP, a timeout of 3 and the
 * GBK charset, and metaDataInit sets the bank and version names. The login asks for the three
 * parameters that Packer reads into every request header. getBizImplClasses lists the detail,
 * pretreatment and payment/query implementations, and getPropertyConfig hands over
 * BankBusinessConfig. Detail rows are told apart by account, transaction date and svrId.
 */
package kd.ebg.aqap.banks.cmbc.dc;

import com.google.common.collect.Lists;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmbc.dc.services.Packer;
import kd.ebg.aqap.banks.cmbc.dc.services.detail.DetailImpl;
import kd.ebg.aqap.banks.cmbc.dc.services.payment.PretreatmentImpl;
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
 * Registration of the CMBC direct-connect version (HTTP front, GBK XML). Same-named classes of
 * other packages are written with their full names.
 */
public class CmbcDcMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

    @Override
    public void baseConfigInit() {
        this.setExchangeProtocol("HTTP");
        this.setTimeOut(3);
        // Every message of this version is encoded in GBK.
        this.setCharSet("GBK");
    }

    @Override
    public void metaDataInit() {
        this.setBankName(ResManager.loadKDString("民生银行", "CmbcDcMetaDataImpl_0", "ebg-aqap-banks-cmbc-dc", new Object[0]));
        // Must equal BankBusinessConfig.getBankVersionID().
        this.setBankVersionID("CMBC_DC");
        this.setBankShortName("CMBC");
        this.setBankVersionName(ResManager.loadKDString("民生银行直联版", "CmbcDcMetaDataImpl_1", "ebg-aqap-banks-cmbc-dc", new Object[0]));
        // Uses the same resource key as the bank name, so the description always reads the same as
        // the name.
        this.setDescription(ResManager.loadKDString("民生银行", "CmbcDcMetaDataImpl_0", "ebg-aqap-banks-cmbc-dc", new Object[0]));
        // No key names for this version.
        this.setKeyNames(Lists.newArrayList());
    }

    @Override
    public List<BankLoginConfig> getBankLoginBanksConfig() {
        // The three login parameters use Packer's keys, so the values entered here are the ones
        // createMessageWithHead puts into clientId, userId and userPswd. Each has an empty default
        // and both booleans false.
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig(Packer.CLIENT_ID,
                        new MultiLangEnumBridge("客户号", "CmbcDcMetaDataImpl_2", "ebg-aqap-banks-cmbc-dc"), "", false, false),
                BankLoginConfigUtil.getMlBankLoginConfig(Packer.USER_ID,
                        new MultiLangEnumBridge("操作员", "CmbcDcMetaDataImpl_3", "ebg-aqap-banks-cmbc-dc"), "", false, false),
                BankLoginConfigUtil.getMlBankLoginConfig(Packer.USER_PSWD,
                        new MultiLangEnumBridge("操作员密码", "CmbcDcMetaDataImpl_4", "ebg-aqap-banks-cmbc-dc"), "", false, false));
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // The raw List cast is needed because the list of mixed Class literals is not typed as
        // List<Class<? extends IBankService>>; the annotation silences the resulting warnings.
        // Several packages have classes called PaymentImpl and QueryPayImpl, which is why they are
        // written with full names.
        return (List) Lists.newArrayList(
                DetailImpl.class,
                PretreatmentImpl.class,
                kd.ebg.aqap.banks.cmbc.dc.services.payment.company.PaymentImpl.class,
                kd.ebg.aqap.banks.cmbc.dc.services.payment.company.QueryPayImpl.class,
                kd.ebg.aqap.banks.cmbc.dc.services.payment.individual.PaymentImpl.class,
                kd.ebg.aqap.banks.cmbc.dc.services.payment.individual.QueryPayImpl.class,
                kd.ebg.aqap.banks.cmbc.dc.services.payment.individual.inner.PaymentImpl.class,
                kd.ebg.aqap.banks.cmbc.dc.services.payment.individual.inner.QueryPayImpl.class,
                kd.ebg.aqap.banks.cmbc.dc.services.payment.individual.sub.PaymentImpl.class,
                kd.ebg.aqap.banks.cmbc.dc.services.payment.individual.sub.QueryPayImpl.class,
                kd.ebg.aqap.banks.cmbc.dc.services.payment.allocation.transup.PaymentImpl.class,
                kd.ebg.aqap.banks.cmbc.dc.services.payment.online.PaymentImpl.class,
                kd.ebg.aqap.banks.cmbc.dc.services.payment.virtual.PaymentImpl.class,
                kd.ebg.aqap.banks.cmbc.dc.services.payment.virtual.batch.PaymentImpl.class,
                kd.ebg.aqap.banks.cmbc.dc.services.payment.batch.PaymentImpl.class,
                kd.ebg.aqap.banks.cmbc.dc.services.payment.batch.QueryPayImpl.class,
                kd.ebg.aqap.banks.cmbc.dc.services.payment.batch.salary.PaymentImpl.class,
                kd.ebg.aqap.banks.cmbc.dc.services.payment.batch.salary.QueryPayImpl.class,
                kd.ebg.aqap.banks.cmbc.dc.services.payment.batch.salarynew.PaymentImpl.class,
                kd.ebg.aqap.banks.cmbc.dc.services.payment.batch.salarynew.QueryPayImpl.class);
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // No bank-specific batch sequence creators.
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        // No bank-specific detail sequence creators either.
        return Lists.newArrayList();
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        return new BankBusinessConfig();
    }

    @Override
    public Map<String, String> getDetailUniqueRule() {
        // The LinkedHashMap keeps the key order accNo, transDate, svrId, each compared as a
        // string. Two details with the same account, date and svrId count as the same row.
        Map<String, String> result = new LinkedHashMap<>(16);
        result.put("accNo", DetailUniqueTypeEnum.STRING.getType());
        result.put("transDate", DetailUniqueTypeEnum.STRING.getType());
        result.put("svrId", DetailUniqueTypeEnum.STRING.getType());
        return result;
    }
}
