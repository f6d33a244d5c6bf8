/*
 * The framework calls this to describe the bank version. baseConfigInit sets transport, timeout
 * and charset, and metaDataInit sets localized display names. The other getters supply one extra
 * login field (frontProxy_Port), the two service classes, empty lists of sequence-id creators, the
 * property config, and the fields that make a bank detail row unique.
 */
package kd.ebg.aqap.banks.jlb.cms;

import com.google.common.collect.Lists;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.jlb.cms.services.Constants;
import kd.ebg.aqap.banks.jlb.cms.services.payment.salary.QrySalPaymentImpl;
import kd.ebg.aqap.banks.jlb.cms.services.payment.salary.SalaryPaymentImpl;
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
 * Registers the JLB_CMS bank version: a TCP front exchanging length-framed GBK XML, with the salary
 * payment (300002) whose payee file goes over the front's file channel (frontProxy_Port) and its
 * detail query (200201).
 */
public class JlbCmsMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

    @Override
    public void baseConfigInit() {
        setExchangeProtocol("TCP");
        setTimeOut(3);
        setCharSet(Constants.ENCODING);
    }

    @Override
    public void metaDataInit() {
        setBankName(ResManager.loadKDString("吉林银行", "JlbCmsMetaDataImpl_0", "ebg-aqap-banks-jlb-cms"));
        setBankVersionID(Constants.BANK_VERSION);
        setBankShortName("JLB");
        setBankVersionName(ResManager.loadKDString("吉林银行现金管理版", "JlbCmsMetaDataImpl_1", "ebg-aqap-banks-jlb-cms"));
        // The same resource key and bank name text are used for the name, the description and the
        // single key name.
        setDescription(ResManager.loadKDString("吉林银行", "JlbCmsMetaDataImpl_0", "ebg-aqap-banks-jlb-cms"));
        setKeyNames(Lists.newArrayList(ResManager.loadKDString("吉林银行", "JlbCmsMetaDataImpl_0", "ebg-aqap-banks-jlb-cms")));
    }

    @Override
    public List<BankLoginConfig> getFrontProxyConfig() {
        // Adds one login field, frontProxy_Port, as an integer capped at 65535, the highest TCP
        // port, with an empty default; the tests set it to the front's port.
        return Lists.newArrayList(BankLoginConfigUtil.getMlBankLoginConfig("frontProxy_Port",
                new MultiLangEnumBridge("文件传输端口号", "JlbCmsMetaDataImpl_2", "ebg-aqap-banks-jlb-cms"),
                new MultiLangEnumBridge("前置机文件传输（put/get）服务的端口号", "JlbCmsMetaDataImpl_3", "ebg-aqap-banks-jlb-cms"),
                "", false, false).set2Integer().set2MaxValueNum(65535));
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Only these two service classes are listed; any further service must be added here.
        return Lists.newArrayList(SalaryPaymentImpl.class, QrySalPaymentImpl.class);
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList();
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        return new BankBusinessConfig();
    }

    @Override
    public Map<String, String> getDetailUniqueRule() {
        // Detail rows are told apart by account, accounting date and bank serial, all compared as
        // strings, in the order the LinkedHashMap keeps. For example, two rows with the same
        // tr_acdt but different serial_no count as different details.
        Map<String, String> result = new LinkedHashMap<>(16);
        result.put("accNo", DetailUniqueTypeEnum.STRING.getType());
        result.put("tr_acdt", DetailUniqueTypeEnum.STRING.getType());
        result.put("serial_no", DetailUniqueTypeEnum.STRING.getType());
        return result;
    }
}
