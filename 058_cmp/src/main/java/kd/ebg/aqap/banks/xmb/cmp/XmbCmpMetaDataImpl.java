/*
 * Registers the XMB_CMP bank version with the framework. It supplies connection defaults, display
 * names, login and front-proxy settings, the service classes for each bank operation, and the rule
 * for telling transaction details apart. baseConfigInit and metaDataInit set state through setters
 * of the template parent. The other methods build and return new lists or objects on each call.
 * getPropertyConfig ties this class to BankBusinessConfig, whose version ID must stay equal to the
 * one set here.
 */
package kd.ebg.aqap.banks.xmb.cmp;

import com.google.common.collect.Lists;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.xmb.cmp.services.balance.BalanceImpl;
import kd.ebg.aqap.banks.xmb.cmp.services.detail.DetailImpl;
import kd.ebg.aqap.banks.xmb.cmp.services.payment.CommonQueryPayImpl;
import kd.ebg.aqap.banks.xmb.cmp.services.payment.PretreatmentImpl;
import kd.ebg.aqap.banks.xmb.cmp.services.payment.allocation.PaymentImpl;
import kd.ebg.aqap.banks.xmb.cmp.services.payment.salary.QueryPayImpl;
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

public class XmbCmpMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

	@Override
	public void baseConfigInit() {
		// Transport defaults are an HTTP exchange with a timeout of 3 and UTF-8 text. The builder
		// then only supplies the localized labels for the front machine's IP and port fields.
		setExchangeProtocol("HTTP");
		setTimeOut(3);
		setCharSet("UTF-8");
		builder()
				.ipDesc(ResManager.loadKDString("前置机IP地址", "XmbCmpMetaDataImpl_0", "ebg-aqap-banks-xmb-cmp"))
				.portName(ResManager.loadKDString("通讯端口号", "XmbCmpMetaDataImpl_1", "ebg-aqap-banks-xmb-cmp"))
				.build();
	}

	@Override
	public void metaDataInit() {
		setBankName(ResManager.loadKDString("厦门银行现金管理平台", "XmbCmpMetaDataImpl_2", "ebg-aqap-banks-xmb-cmp"));
		// Must equal BankBusinessConfig.getBankVersionID so that the property config returned by
		// getPropertyConfig belongs to this version.
		setBankVersionID("XMB_CMP");
		setBankShortName("XMB");
		setBankVersionName(ResManager.loadKDString("厦门银行现金管理平台直联系统", "XmbCmpMetaDataImpl_3", "ebg-aqap-banks-xmb-cmp"));
		// Reuses resource key XmbCmpMetaDataImpl_2 from setBankName, so the description and the
		// bank name show the same text.
		setDescription(ResManager.loadKDString("厦门银行现金管理平台", "XmbCmpMetaDataImpl_2", "ebg-aqap-banks-xmb-cmp"));

		// 密钥配置
		setKeyNames(Lists.newArrayList());
	}

	@Override
	public List<BankLoginConfig> getFrontProxyConfig() {
		// Three front-proxy fields. The port is an integer capped at 65535, the highest TCP port.
		// The protocol is a read-only, hidden HTTP field. The timeout defaults to 5, in minutes
		// according to its label, and is also hidden.
		return Lists.newArrayList(
				BankLoginConfigUtil.getMlBankLoginConfig("frontProxy_Port",
						new MultiLangEnumBridge("金蝶代理服务端口号", "XmbCmpMetaDataImpl_6", "ebg-aqap-banks-xmb-cmp"),
						new MultiLangEnumBridge("金蝶前置机代理程序的端口号", "XmbCmpMetaDataImpl_7", "ebg-aqap-banks-xmb-cmp"), "", false, true).set2Integer()
						.set2MaxValueNum(65535),
				BankLoginConfigUtil.getMlBankLoginConfig("frontProxyProtocol",
						new MultiLangEnumBridge("金蝶代理服务通讯协议", "XmbCmpMetaDataImpl_8", "ebg-aqap-banks-xmb-cmp"), "HTTP").set2ReadOnly()
						.setHidden(true),
				BankLoginConfigUtil.getMlBankLoginConfig("frontProxy_timeOut",
						new MultiLangEnumBridge("金蝶代理服务超时时间(单位：分钟)", "XmbCmpMetaDataImpl_9", "ebg-aqap-banks-xmb-cmp"), "5").setHidden(true)
				);
	}

	@Override
	public List<BankLoginConfig> getBankLoginExtraConfig() {
		// One extra login field for test environments where the bank server date differs from the
		// system date. set2Date8 makes it a date field, and its description says it stays empty in
		// production.
		return Lists.newArrayList(BankLoginConfigUtil.getMlBankLoginConfig("testEnvTime", new MultiLangEnumBridge("银行测试系统日期", "XmbCmpMetaDataImpl_10",
						"ebg-aqap-banks-xmb-cmp"), new MultiLangEnumBridge("银行测试服务器日期非当前系统日期，测试环境使用，正式环境留空。", "XmbCmpMetaDataImpl_11", "ebg-aqap-banks-xmb-cmp"), "", false, true)
				.set2Date8());
	}

	@Override
	public List<Class<? extends IBankService>> getBizImplClasses() {
		// Four classes share the simple name PaymentImpl. Only the allocation one is imported; the
		// inter, intra and salary ones are written fully qualified, and any further PaymentImpl
		// would need the same treatment.
		return Lists.newArrayList(BalanceImpl.class, DetailImpl.class,
				PaymentImpl.class, kd.ebg.aqap.banks.xmb.cmp.services.payment.pay.inter.PaymentImpl.class,
				kd.ebg.aqap.banks.xmb.cmp.services.payment.pay.intra.PaymentImpl.class,
				kd.ebg.aqap.banks.xmb.cmp.services.payment.salary.PaymentImpl.class,QueryPayImpl.class,CommonQueryPayImpl.class,
				PretreatmentImpl.class

		);
	}

	@Override
	public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
		// No batch or detail sequence ID creators are supplied, so this method and
		// getDetailSeqIDClasses both return empty lists.
		return Lists.newArrayList();
	}

	@Override
	public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
		return Lists.newArrayList();
	}

	@Override
	public BankPropertyConfig getPropertyConfig() {
		// Returns a new BankBusinessConfig on each call. That class holds no instance fields, only
		// static items.
		return new BankBusinessConfig();
	}

	@Override
	public Map<String, String> getDetailUniqueRule() {
		// LinkedHashMap keeps the insertion order accNo, tranDate, hostSerialNo, so callers
		// iterating the rule see the fields in that order. Each field is typed as a string.
		Map<String,String> result = new LinkedHashMap<>(16);
		result.put("accNo", DetailUniqueTypeEnum.STRING.getType());
		result.put("tranDate", DetailUniqueTypeEnum.STRING.getType());
		result.put("hostSerialNo", DetailUniqueTypeEnum.STRING.getType());
		return result;
	}
}
