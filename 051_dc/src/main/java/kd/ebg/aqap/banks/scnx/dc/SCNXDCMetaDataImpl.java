/*
 * Describes this bank's direct-connect channel to the framework: transport basics (HTTP, timeout
 * 3, GB18030), display names, extra front-end and login fields, the service classes that handle
 * detail, balance and payment work, the property config, and the rule for telling detail records
 * apart. BalanceImpl reads the exchangeUri front-end field added here to set its request URI.
 * custom_no and operator are the key names under which the two login values are stored.
 */
package kd.ebg.aqap.banks.scnx.dc;

import com.google.common.collect.Lists;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.scnx.dc.services.balance.BalanceImpl;
import kd.ebg.aqap.banks.scnx.dc.services.detail.DetailImpl;
import kd.ebg.aqap.banks.scnx.dc.services.payment.PretreatmentImpl;
import kd.ebg.aqap.banks.scnx.dc.services.payment.QueryPaymentImpl;
import kd.ebg.aqap.banks.scnx.dc.services.payment.allocation.AllocationPaymentImpl;
import kd.ebg.aqap.banks.scnx.dc.services.payment.allocation.AllocationQueryPaymentImpl;
import kd.ebg.aqap.banks.scnx.dc.services.payment.group.PayImpl;
import kd.ebg.aqap.banks.scnx.dc.services.payment.group.QueryPayImpl;
import kd.ebg.aqap.banks.scnx.dc.services.payment.inter.InterBankPaymentImpl;
import kd.ebg.aqap.banks.scnx.dc.services.payment.same.SameBankPaymentImpl;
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

public class SCNXDCMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {
	/**
	 * Key names of the two bank login fields built in getBankLoginBanksConfig; they are static but
	 * not final, so any reassignment changes the key used from then on.
	 */
	public static String custom_no = "custom_no";
	public static String operator = "operator";

	public void baseConfigInit() {
		setExchangeProtocol("HTTP");
		setTimeOut(3);
		setCharSet("GB18030");
	}

	public void metaDataInit()  {
		setBankName(ResManager.loadKDString("四川农信社","SCNXDCMetaDataImpl_0","ebg-aqap-banks-scnx-dc", new Object[0]));
		setBankVersionID("SCNX_DC");
		setBankShortName("SCNX");
		setBankVersionName(ResManager.loadKDString("四川农信社直联版","SCNXDCMetaDataImpl_1","ebg-aqap-banks-scnx-dc", new Object[0]));
		setDescription(ResManager.loadKDString("四川农信社直联版","SCNXDCMetaDataImpl_1","ebg-aqap-banks-scnx-dc", new Object[0]));
		setKeyNames(Lists.newArrayList());
	}

	public List<BankLoginConfig> getBankFrontConfig() {
		// Starts from the template's front-end fields and adds exchangeUri, whose default is
		// /accept.
		List<BankLoginConfig> result = super.getBankFrontConfig();
		result.add(
				BankLoginConfigUtil.getMlBankLoginConfig("exchangeUri",
						new MultiLangEnumBridge("URI路径","SCNXDCMetaDataImpl_2","ebg-aqap-banks-scnx-dc"),
						new MultiLangEnumBridge("固定为/accept","SCNXDCMetaDataImpl_3","ebg-aqap-banks-scnx-dc"),
						"/accept", true, true));
		return result;
	}

	public List<BankLoginConfig> getBankLoginBanksConfig() {
		// Both login fields start with an empty default value.
		return Lists.newArrayList(BankLoginConfigUtil.getMlBankLoginConfig(custom_no,
                new MultiLangEnumBridge("客户号","SCNXDCMetaDataImpl_4","ebg-aqap-banks-scnx-dc"),
                new MultiLangEnumBridge("客户号，银行提供","SCNXDCMetaDataImpl_5","ebg-aqap-banks-scnx-dc"),
                "", false, false),
				BankLoginConfigUtil.getMlBankLoginConfig(operator,
						new MultiLangEnumBridge("操作员","SCNXDCMetaDataImpl_6","ebg-aqap-banks-scnx-dc"),
                       new MultiLangEnumBridge("操作员，银行提供","SCNXDCMetaDataImpl_7","ebg-aqap-banks-scnx-dc"),
                        "", false, false));
	}

	public List<Class<? extends IBankService>> getBizImplClasses() {
		// Ten service classes: detail, balance, payment classes for allocation, group, inter-bank
		// and same-bank transfers with their query counterparts, and pretreatment.
		return Lists.newArrayList(DetailImpl.class, BalanceImpl.class, AllocationPaymentImpl.class,
				AllocationQueryPaymentImpl.class, InterBankPaymentImpl.class, SameBankPaymentImpl.class,
				QueryPaymentImpl.class, PretreatmentImpl.class, PayImpl.class, QueryPayImpl.class);
	}

	public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
		// The empty lists here and in getDetailSeqIDClasses mean no bank-specific batch or detail
		// sequence ID creator is supplied.
		return Lists.newArrayList();
	}

	public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
		return Lists.newArrayList();
	}

	public BankPropertyConfig getPropertyConfig() {
		// A new config object is returned on each call; the item definitions themselves are static
		// in BankBusinessConfig.
		return new BankBusinessConfig();
	}

	public Map<String, String> getDetailUniqueRule() {
		// Detail records are identified by these four fields, each compared as a string; the
		// LinkedHashMap keeps them in this order, and 16 is only the initial capacity.
		Map<String, String> result = new LinkedHashMap(16);
		result.put("accNo", DetailUniqueTypeEnum.STRING.getType());
		result.put("SERV_PTY_TX_DT", DetailUniqueTypeEnum.STRING.getType());
		result.put("KEPACCT_SN", DetailUniqueTypeEnum.STRING.getType());
		result.put("ORDR_NUM", DetailUniqueTypeEnum.STRING.getType());
		return result;
	}
}
