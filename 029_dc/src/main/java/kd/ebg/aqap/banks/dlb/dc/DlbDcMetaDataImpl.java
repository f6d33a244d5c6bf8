/*
 * Describes the DLB_DC version to the framework. baseConfigInit sets the transport defaults and
 * metaDataInit sets the names. The list methods supply the two login fields, the front-proxy port
 * field and the service classes. No key names, batch or detail serial creators, or property config
 * are provided.
 */
package kd.ebg.aqap.banks.dlb.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.dlb.dc.service.payment.individual.IndividualQueryPayImpl;
import kd.ebg.aqap.banks.dlb.dc.service.payment.salary.SalaryQueryPayImpl;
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
 * Registration of version "DLB_DC" (大连银行直联版): the bank's front over TCP (a 10-digit length,
 * "00" and ap/head/body XML), the individual and salary payment status queries, and the front
 * proxy (file download and upload) that the salary query's result files come through.
 */
public class DlbDcMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

    @Override
    public void baseConfigInit() {
        // Exchange over TCP with a timeout setting of 3, encoding text as UTF-8.
        setExchangeProtocol("TCP");
        setTimeOut(3);
        setCharSet("UTF-8");
    }

    @Override
    public void metaDataInit() {
        // The bank name and the description load the same resource key, DlbDcMetaDataImpl_0, so
        // both show the same text.
        setBankName(ResManager.loadKDString("大连银行", "DlbDcMetaDataImpl_0", "ebg-aqap-banks-dlb-dc", new Object[0]));
        setBankVersionID("DLB_DC");
        setBankShortName("DLB");
        setBankVersionName(ResManager.loadKDString("大连银行直联版", "DlbDcMetaDataImpl_1", "ebg-aqap-banks-dlb-dc", new Object[0]));
        setDescription(ResManager.loadKDString("大连银行", "DlbDcMetaDataImpl_0", "ebg-aqap-banks-dlb-dc", new Object[0]));
        setKeyNames(Lists.newArrayList());
    }

    @Override
    public List<BankLoginConfig> getBankLoginBanksConfig() {
        // Both login fields default to empty. They differ from the proxy port field only in the
        // first boolean flag: true here, false there.
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig("cmsCorpNo",
                        new MultiLangEnumBridge("现金管理企业编号", "DlbDcMetaDataImpl_2", "ebg-aqap-banks-dlb-dc"),
                        new MultiLangEnumBridge("银行分配的现金管理企业编号。", "DlbDcMetaDataImpl_3", "ebg-aqap-banks-dlb-dc"),
                        "", true, false),
                BankLoginConfigUtil.getMlBankLoginConfig("userNo",
                        new MultiLangEnumBridge("操作员号", "DlbDcMetaDataImpl_4", "ebg-aqap-banks-dlb-dc"),
                        new MultiLangEnumBridge("前置机上登记的操作员号。", "DlbDcMetaDataImpl_5", "ebg-aqap-banks-dlb-dc"),
                        "", true, false)
        );
    }

    @Override
    public List<BankLoginConfig> getFrontProxyConfig() {
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig("frontProxy_Port",
                        new MultiLangEnumBridge("金蝶代理服务端口号", "DlbDcMetaDataImpl_6", "ebg-aqap-banks-dlb-dc"),
                        new MultiLangEnumBridge("代发工资结果文件的上传和下载所需。", "DlbDcMetaDataImpl_7", "ebg-aqap-banks-dlb-dc"),
                        "", false, false)
        );
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Only the individual and salary status queries are registered; this list holds no
        // payment-sending implementation.
        return Lists.newArrayList(IndividualQueryPayImpl.class, SalaryQueryPayImpl.class);
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // Empty list, so no bank-specific batch serial creator is registered; the detail list
        // below is empty as well.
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
