/*
 * Declares version ABC_DC to the framework. It sets how the front machine is reached (TCP, GBK,
 * timeout 3), the bank and version names, the login fields a user fills in, and the service
 * classes offered. Of these overrides, only getBizImplClasses ties the version to behaviour: it
 * lists the route and the two queries the route dispatches to. Login values saved through these
 * fields are read back per request by key. ABC_DC_Packer reads CorpNo, OpNo and AuthNo for every
 * request head, and ResponseFileUtils reads BatchFilePath when a query's result file is opened.
 */
package kd.ebg.aqap.banks.abc.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.abc.dc.ext.ResponseFileUtils;
import kd.ebg.aqap.banks.abc.dc.service.curandfixed.query.CQRA26Impl;
import kd.ebg.aqap.banks.abc.dc.service.curandfixed.query.CafQueryRoute;
import kd.ebg.aqap.banks.abc.dc.service.curandfixed.query.CQRA28Impl;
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
 * Registration of version "ABC_DC" (农业银行直联版): the bank's front machine over TCP in GBK, and
 * the current/fixed transfer queries CQRA26 and CQRA28, which read their result from a batch file
 * in the front machine's file folder.
 */
public class AbcDcMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

    @Override
    public void baseConfigInit() {
        setExchangeProtocol("TCP");
        setTimeOut(3);
        // ABC_DC_Packer and ResponseFileUtils both take the charset from
        // RequestContextUtils.getCharset(), and the tests also save charset GBK as a bank property
        // of the login.
        setCharSet("GBK");
    }

    @Override
    public void metaDataInit() {
        setBankName(ResManager.loadKDString("农业银行", "AbcDcMetaDataImpl_0", "ebg-aqap-banks-abc-dc", new Object[0]));
        setBankVersionID("ABC_DC");
        setBankShortName("ABC");
        setBankVersionName(ResManager.loadKDString("农业银行直联版", "AbcDcMetaDataImpl_1", "ebg-aqap-banks-abc-dc", new Object[0]));
        // The description reuses resource key AbcDcMetaDataImpl_0, so it shows the same text as
        // the bank name.
        setDescription(ResManager.loadKDString("农业银行", "AbcDcMetaDataImpl_0", "ebg-aqap-banks-abc-dc", new Object[0]));
        setKeyNames(Lists.newArrayList());
    }

    @Override
    public List<BankLoginConfig> getBankLoginBanksConfig() {
        // Each key is the name under which RequestContextUtils.getBankParameterValue finds the
        // value later, and "" is the default. AuthNo alone passes false where the others pass
        // true, matching its "leave empty when not enabled" help; an unset AuthNo still goes out
        // as an empty element through ABC_DC_Packer.value. The batch folder's key is
        // ResponseFileUtils.BATCH_FILE_PATH itself, so writer and reader share one string.
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig("CorpNo",
                        new MultiLangEnumBridge("企业客户号", "AbcDcMetaDataImpl_2", "ebg-aqap-banks-abc-dc"),
                        new MultiLangEnumBridge("银行分配的企业客户号。", "AbcDcMetaDataImpl_3", "ebg-aqap-banks-abc-dc"),
                        "", true, false),
                BankLoginConfigUtil.getMlBankLoginConfig("OpNo",
                        new MultiLangEnumBridge("操作员号", "AbcDcMetaDataImpl_4", "ebg-aqap-banks-abc-dc"),
                        new MultiLangEnumBridge("前置机上登记的操作员号。", "AbcDcMetaDataImpl_5", "ebg-aqap-banks-abc-dc"),
                        "", true, false),
                BankLoginConfigUtil.getMlBankLoginConfig("AuthNo",
                        new MultiLangEnumBridge("认证码", "AbcDcMetaDataImpl_6", "ebg-aqap-banks-abc-dc"),
                        new MultiLangEnumBridge("前置机认证码，未启用时留空。", "AbcDcMetaDataImpl_7", "ebg-aqap-banks-abc-dc"),
                        "", false, false),
                BankLoginConfigUtil.getMlBankLoginConfig(ResponseFileUtils.BATCH_FILE_PATH,
                        new MultiLangEnumBridge("前置机批量文件目录", "AbcDcMetaDataImpl_8", "ebg-aqap-banks-abc-dc"),
                        new MultiLangEnumBridge("前置机存放批量结果文件的目录（CQRA26、CQRA28查询结果）。", "AbcDcMetaDataImpl_9", "ebg-aqap-banks-abc-dc"),
                        "", true, false)
        );
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // CafQueryRoute sends CTA, WNB and sub-business ATC to CQRA28Impl and everything else to
        // CQRA26Impl. Both targets are registered as well as the route.
        return Lists.newArrayList(CafQueryRoute.class, CQRA26Impl.class, CQRA28Impl.class);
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
