/*
 * Describes the PAB_DC bank version to the framework. baseConfigInit sets the transport defaults
 * and metaDataInit sets the bank's names and identifiers. getBankLoginBanksConfig asks each login
 * for an enterprise code, and getBizImplClasses registers the payment services together with the
 * pretreatment that later picks one of them for each payment. The enterprise code entered for a
 * login ends up in the message head that PackerHelper writes. The detail unique rule names the
 * fields whose combined values identify one transaction line.
 */
package kd.ebg.aqap.banks.pab.dc;

import com.google.common.collect.Lists;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.pab.dc.services.payment.PretreatmentImpl;
import kd.ebg.aqap.banks.pab.dc.services.payment.company.PayImpl;
import kd.ebg.aqap.banks.pab.dc.services.payment.company.QueryPayImpl;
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
 * Registers the PAB_DC bank version: the bank's direct-connection front over TCP with the 222-byte head,
 * its payment services (4004/4005, KHKF03/KHKF04, 4052, 4047) and the pretreatment choosing among them.
 */
public class PabDcMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

    /**
     * Key of the login parameter. PackerHelper reads the bank parameter under the same literal and
     * writes it into the head's 20-byte enterprise code field, so renaming one without the other
     * leaves that field as spaces.
     */
    public static final String EnterpriseCode = "EnterpriseCode";

    @Override
    public void baseConfigInit() {
        setExchangeProtocol("TCP");
        setTimeOut(3);
        // GBK is the default body charset. PackerHelper and ParserHelper both encode with the
        // request context's charset, and the head's message number tells the bank which charset
        // was used.
        setCharSet("GBK");
    }

    @Override
    public void metaDataInit() {
        setBankName(ResManager.loadKDString("平安银行", "PabDcMetaDataImpl_0", "ebg-aqap-banks-pab-dc"));
        setBankVersionID("PAB_DC");
        setBankShortName("PAB");
        setBankVersionName(ResManager.loadKDString("平安银行直联版", "PabDcMetaDataImpl_1", "ebg-aqap-banks-pab-dc"));
        setDescription(ResManager.loadKDString("平安银行", "PabDcMetaDataImpl_0", "ebg-aqap-banks-pab-dc"));
        setKeyNames(Lists.newArrayList(ResManager.loadKDString("平安银行", "PabDcMetaDataImpl_0", "ebg-aqap-banks-pab-dc")));
    }

    @Override
    public List<BankLoginConfig> getBankLoginBanksConfig() {
        return Lists.newArrayList(BankLoginConfigUtil.getMlBankLoginConfig(EnterpriseCode,
                new MultiLangEnumBridge("企业代码", "PabDcMetaDataImpl_2", "ebg-aqap-banks-pab-dc"),
                new MultiLangEnumBridge("银行提供", "PabDcMetaDataImpl_3", "ebg-aqap-banks-pab-dc"), "", false, false));
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // PretreatmentImpl stores the pay classes on each payment by their full class names, so
        // moving or renaming one of these classes changes what it records.
        return Lists.newArrayList(PayImpl.class, QueryPayImpl.class,
                kd.ebg.aqap.banks.pab.dc.services.payment.company.otherbank.PayImpl.class,
                kd.ebg.aqap.banks.pab.dc.services.payment.company.otherbank.QueryPayImpl.class,
                kd.ebg.aqap.banks.pab.dc.services.payment.allocation.PayImpl.class,
                kd.ebg.aqap.banks.pab.dc.services.payment.income.PayImpl.class,
                PretreatmentImpl.class);
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // This version registers no batch or detail sequence creators, so both lists are empty.
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList();
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        // A new config object is built on every call.
        return new BankBusinessConfig();
    }

    @Override
    public Map<String, String> getDetailUniqueRule() {
        // LinkedHashMap keeps insertion order, so the keys are reported as accNo, AcctDate,
        // HostTrace, each compared as a string.
        Map<String, String> result = new LinkedHashMap<>(16);
        result.put("accNo", DetailUniqueTypeEnum.STRING.getType());
        result.put("AcctDate", DetailUniqueTypeEnum.STRING.getType());
        result.put("HostTrace", DetailUniqueTypeEnum.STRING.getType());
        return result;
    }
}
