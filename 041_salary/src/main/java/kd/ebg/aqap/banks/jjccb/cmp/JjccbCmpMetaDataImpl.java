/*
 * Registers the JJCCB_CMP version for the framework. It gives the channel settings, the bank's
 * names, two login fields, an optional front proxy port field, and a single service class. It
 * declares no sequence id creators, no key names and no business property configuration.
 */
package kd.ebg.aqap.banks.jjccb.cmp;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.jjccb.cmp.services.payment.salary.QueryPayImpl;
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
 * Registration of version "JJCCB_CMP" (九江银行现金管理版): the bank's front over TCP in GBK (a
 * 10-digit length, "00" and ap/head/body XML), with the salary result query (200100 then 200201),
 * whose result files come through the front proxy.
 */
public class JjccbCmpMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

    @Override
    public void baseConfigInit() {
        // These three values are the channel settings for every call of this version. The charset
        // governs how the XML messages are turned into bytes.
        setExchangeProtocol("TCP");
        setTimeOut(3);
        setCharSet("GBK");
    }

    @Override
    public void metaDataInit() {
        setBankName(ResManager.loadKDString("九江银行", "JjccbCmpMetaDataImpl_0", "ebg-aqap-banks-jjccb-cmp", new Object[0]));
        setBankVersionID("JJCCB_CMP");
        setBankShortName("JJCCB");
        setBankVersionName(ResManager.loadKDString("九江银行现金管理版", "JjccbCmpMetaDataImpl_1", "ebg-aqap-banks-jjccb-cmp", new Object[0]));
        setDescription(ResManager.loadKDString("九江银行", "JjccbCmpMetaDataImpl_0", "ebg-aqap-banks-jjccb-cmp", new Object[0]));
        // An empty list means this version declares no key names.
        setKeyNames(Lists.newArrayList());
    }

    @Override
    public List<BankLoginConfig> getBankLoginBanksConfig() {
        // Two login fields: the cash management enterprise number assigned by the bank, and the
        // operator number registered on the front. Both pass true then false to
        // getMlBankLoginConfig, where frontProxy_Port passes false then false.
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig("cms_corp_no",
                        new MultiLangEnumBridge("现金管理企业编号", "JjccbCmpMetaDataImpl_2", "ebg-aqap-banks-jjccb-cmp"),
                        new MultiLangEnumBridge("银行分配的现金管理企业编号。", "JjccbCmpMetaDataImpl_3", "ebg-aqap-banks-jjccb-cmp"),
                        "", true, false),
                BankLoginConfigUtil.getMlBankLoginConfig("user_no",
                        new MultiLangEnumBridge("操作员号", "JjccbCmpMetaDataImpl_4", "ebg-aqap-banks-jjccb-cmp"),
                        new MultiLangEnumBridge("前置机上登记的操作员号。", "JjccbCmpMetaDataImpl_5", "ebg-aqap-banks-jjccb-cmp"),
                        "", true, false)
        );
    }

    @Override
    public List<BankLoginConfig> getFrontProxyConfig() {
        // The proxy port's description says it is needed to download salary payment result files.
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig("frontProxy_Port",
                        new MultiLangEnumBridge("金蝶代理服务端口号", "JjccbCmpMetaDataImpl_6", "ebg-aqap-banks-jjccb-cmp"),
                        new MultiLangEnumBridge("代发工资结果文件下载所需。", "JjccbCmpMetaDataImpl_7", "ebg-aqap-banks-jjccb-cmp"),
                        "", false, false)
        );
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // QueryPayImpl is the only service listed, so the salary result query is the only business
        // this version registers.
        return Lists.newArrayList(QueryPayImpl.class);
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // Empty lists here and in getDetailSeqIDClasses mean the version registers no sequence id
        // creators of its own.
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
