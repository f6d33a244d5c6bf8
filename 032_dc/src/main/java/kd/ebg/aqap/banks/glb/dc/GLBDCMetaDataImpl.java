/*
 * Describes the bank connector to the framework: transport settings, bank names, the login and
 * signing fields shown in configuration, the service classes it offers, and the rules for detail
 * records. baseConfigInit and metaDataInit store their values through inherited setters and return
 * nothing. The other overrides each build and return a new list or map on every call.
 * getPropertyConfig hands back BankBusinessConfig, which provides the property items.
 */
package kd.ebg.aqap.banks.glb.dc;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.glb.dc.services.balance.BalanceImpl;
import kd.ebg.aqap.banks.glb.dc.services.detail.DetailImpl;
import kd.ebg.aqap.banks.glb.dc.services.payment.PretreatmentImpl;
import kd.ebg.aqap.banks.glb.dc.services.payment.batch.QryTransferBatchImpl;
import kd.ebg.aqap.banks.glb.dc.services.payment.batch.TransferBatchImpl;
import kd.ebg.aqap.banks.glb.dc.services.payment.otherbank.QryTransferOtherBankImpl;
import kd.ebg.aqap.banks.glb.dc.services.payment.otherbank.TransferOtherBankImpl;
import kd.ebg.aqap.banks.glb.dc.services.payment.salary.QrySalaryPayImpl;
import kd.ebg.aqap.banks.glb.dc.services.payment.salary.SalaryPayImpl;
import kd.ebg.aqap.banks.glb.dc.services.payment.samebank.QryTransferSameBankImpl;
import kd.ebg.aqap.banks.glb.dc.services.payment.samebank.TransferSameBankImpl;
import kd.ebg.aqap.common.constant.DetailUniqueTypeEnum;
import kd.ebg.aqap.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.aqap.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

public class GLBDCMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

    /**
     * Public key-name constants; none of them is read within this class, and ACCESS_NUMBER holds
     * the text PASSWORD.
     */
    public static final String CUST_NO = "CUST_NO";
    public static final String OPERATOR = "OPERATOR";
    public static final String ACCESS_NUMBER = "PASSWORD";

    @Override
    public void baseConfigInit() {
        this.setExchangeProtocol("HTTP");
        this.setTimeOut(3);
        this.setCharSet("UTF-8");
    }

    @Override
    public void metaDataInit() {
        // Name and description use the same resource key GLBDCMetaDataImpl_2, so both show the
        // same localized text.
        this.setBankName(ResManager.loadKDString("桂林银行", "GLBDCMetaDataImpl_2", "ebg-aqap-banks-glb-dc", new Object[0]));
        this.setBankVersionID("GLB_DC");
        this.setBankShortName("GLB");
        this.setBankVersionName(ResManager.loadKDString("桂林银行直联版", "GLBDCMetaDataImpl_3", "ebg-aqap-banks-glb-dc", new Object[0]));
        this.setDescription(ResManager.loadKDString("桂林银行", "GLBDCMetaDataImpl_2", "ebg-aqap-banks-glb-dc", new Object[0]));
        // An empty list is set, so no key names are declared for this bank.
        this.setKeyNames(Lists.newArrayList());
    }

    @Override
    public List<BankLoginConfig> getBankLoginBanksConfig() {
        // Two login fields, the enterprise customer number and the enterprise user number, each
        // with an empty default value.
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig("customerId",
                		new MultiLangEnumBridge("企业客户号", "GLBDCMetaDataImpl_4", "ebg-aqap-banks-glb-dc"),
                        "", false,false),
                BankLoginConfigUtil.getMlBankLoginConfig("userId",
                		new MultiLangEnumBridge("企业用户编号", "GLBDCMetaDataImpl_5", "ebg-aqap-banks-glb-dc"),
                        "", false,false)
        );
    }

    @Override
    public List<BankLoginConfig> getBasicConfigSupplement() {
        // The signing port defaults to 4437 and, as its description says, is the port of the
        // signing service started on the bank front machine.
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig("signPort",
                		new MultiLangEnumBridge("签名服务端口号", "GLBDCMetaDataImpl_6", "ebg-aqap-banks-glb-dc"),
                		new MultiLangEnumBridge("银行前置机启动的签名服务端口号"
                        , "GLBDCMetaDataImpl_7", "ebg-aqap-banks-glb-dc"), "4437", false,false),
                BankLoginConfigUtil.getMlBankLoginConfig("signProtocol",
                		new MultiLangEnumBridge("签名协议", "GLBDCMetaDataImpl_8", "ebg-aqap-banks-glb-dc"),
                		"HTTP").set2ReadOnly()
        );
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Registers eleven services: balance, detail, pretreatment, and a submit class with a
        // matching query class for each of batch, other-bank, same-bank and salary payments.
        return Lists.newArrayList(
                BalanceImpl.class,
                DetailImpl.class,
                QryTransferBatchImpl.class,
                TransferBatchImpl.class,
                QryTransferOtherBankImpl.class,
                TransferOtherBankImpl.class,
                QryTransferSameBankImpl.class,
                TransferSameBankImpl.class,
                QrySalaryPayImpl.class,
                SalaryPayImpl.class,
                PretreatmentImpl.class
        );
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        return new BankBusinessConfig();
    }

    @Override
    public Map<String, String> getDetailUniqueRule() {
        // LinkedHashMap keeps the fields in insertion order (accNo, transferDate, hostFlowNo,
        // payAmount, recAmount), and every one is typed STRING.
        Map<String, String> detailUniqueRule = new LinkedHashMap<>(16);
        detailUniqueRule.put("accNo", DetailUniqueTypeEnum.STRING.getType());
        detailUniqueRule.put("transferDate", DetailUniqueTypeEnum.STRING.getType());
        detailUniqueRule.put("hostFlowNo", DetailUniqueTypeEnum.STRING.getType());
        detailUniqueRule.put("payAmount", DetailUniqueTypeEnum.STRING.getType());
        detailUniqueRule.put("recAmount", DetailUniqueTypeEnum.STRING.getType());
        return detailUniqueRule;
    }

    @Override
    public Map<String, Map<String, String>> getDetailNoRule() {
        Map<String, Map<String, String>> detailRoleMap = Maps.newHashMapWithExpectedSize(16);

        // A single rule set is stored under the key default, and each entry pairs a key with a
        // field name exactly as written, for example serialNo with hostFlowNo.
        Map<String, String> detailNoRule = new HashMap<>(16);
        //默认规则
        detailNoRule.put("accNo", "accNo");
        detailNoRule.put("oppAccNo", "payAmount");
        detailNoRule.put("transDate", "transDate");
        detailNoRule.put("Amount", "recAmount");
        detailNoRule.put("cdFlag", "e");
        detailNoRule.put("serialNo", "hostFlowNo");
        detailRoleMap.put("default", detailNoRule);
        return detailRoleMap;
    }

}
