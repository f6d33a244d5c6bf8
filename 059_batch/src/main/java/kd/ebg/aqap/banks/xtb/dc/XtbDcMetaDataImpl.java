/*
 * Registers the XTB_DC bank version with the framework. baseConfigInit sets protocol, timeout and
 * charset, and metaDataInit sets the bank and version names. getBankLoginBanksConfig lists the
 * login properties a user must fill in, and getBizImplClasses lists the business services. The
 * property keys listed here are the same ones GLBPacker and IOUtils look up at request time.
 */
package kd.ebg.aqap.banks.xtb.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.xtb.dc.services.payment.otherbank.batch.OtherBankBatchQueryPayImpl;
import kd.ebg.aqap.banks.xtb.dc.utils.IOUtils;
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
 * Registration of version "XTB_DC" (邢台银行直联版): the bank's front over TCP in GBK (a 10-digit
 * length, "00" and ap/head/body XML), with the other-bank batch payment result query (200112 then
 * 200202), whose long lists the front leaves as files in its shared folder.
 */
public class XtbDcMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

    @Override
    public void baseConfigInit() {
        setExchangeProtocol("TCP");
        setTimeOut(3);
        // The version's charset; front files are decoded in the charset RequestContextUtils
        // reports for the request.
        setCharSet("GBK");
    }

    @Override
    public void metaDataInit() {
        setBankName(ResManager.loadKDString("邢台银行", "XtbDcMetaDataImpl_0", "ebg-aqap-banks-xtb-dc", new Object[0]));
        // Logins and accounts name this id to be served by this version.
        setBankVersionID("XTB_DC");
        setBankShortName("XTB");
        setBankVersionName(ResManager.loadKDString("邢台银行直联版", "XtbDcMetaDataImpl_1", "ebg-aqap-banks-xtb-dc", new Object[0]));
        setDescription(ResManager.loadKDString("邢台银行", "XtbDcMetaDataImpl_0", "ebg-aqap-banks-xtb-dc", new Object[0]));
        setKeyNames(Lists.newArrayList());
    }

    @Override
    public List<BankLoginConfig> getBankLoginBanksConfig() {
        // cms_corp_no and user_no fill the head of every message through GLBPacker, and
        // FILE_LOCAL_PATH names the folder IOUtils reads result files from; reusing the constant
        // keeps that key identical in both places.
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig("cms_corp_no",
                        new MultiLangEnumBridge("现金管理企业编号", "XtbDcMetaDataImpl_2", "ebg-aqap-banks-xtb-dc"),
                        new MultiLangEnumBridge("银行分配的现金管理企业编号。", "XtbDcMetaDataImpl_3", "ebg-aqap-banks-xtb-dc"),
                        "", true, false),
                BankLoginConfigUtil.getMlBankLoginConfig("user_no",
                        new MultiLangEnumBridge("操作员号", "XtbDcMetaDataImpl_4", "ebg-aqap-banks-xtb-dc"),
                        new MultiLangEnumBridge("前置机上登记的操作员号。", "XtbDcMetaDataImpl_5", "ebg-aqap-banks-xtb-dc"),
                        "", true, false),
                BankLoginConfigUtil.getMlBankLoginConfig(IOUtils.FILE_LOCAL_PATH,
                        new MultiLangEnumBridge("前置机文件目录", "XtbDcMetaDataImpl_6", "ebg-aqap-banks-xtb-dc"),
                        new MultiLangEnumBridge("前置机存放结果文件的共享目录。", "XtbDcMetaDataImpl_7", "ebg-aqap-banks-xtb-dc"),
                        "", true, false)
        );
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Only the other-bank batch payment query is registered, so no other business runs through
        // this version.
        return Lists.newArrayList(OtherBankBatchQueryPayImpl.class);
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // No bank-specific batch or detail serial creators are registered.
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
