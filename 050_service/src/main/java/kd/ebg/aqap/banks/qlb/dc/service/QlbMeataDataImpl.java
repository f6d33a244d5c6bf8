/*
 * Describes the bank to the framework, which calls these overrides. They supply the communication
 * defaults, the names and version id, and the front-end and per-bank login fields. They also list
 * the four service classes, the business settings, and the rules for identifying and numbering
 * detail records. The CST_NO login field defined here is read by QLB_Packer into each request
 * head. No batch or detail sequence-ID creators are supplied; both lists come back empty.
 */
package kd.ebg.aqap.banks.qlb.dc.service;

import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.qlb.dc.service.balance.BalanceImpl;
import kd.ebg.aqap.banks.qlb.dc.service.detail.DetailImpl;
import kd.ebg.aqap.banks.qlb.dc.service.payment.PayImpl;
import kd.ebg.aqap.banks.qlb.dc.service.payment.QueryPay;
import kd.ebg.aqap.common.constant.DetailUniqueTypeEnum;
import kd.ebg.aqap.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.aqap.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

public class QlbMeataDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

    /**
     * This is the key of the customer-number login field. QLB_Packer.createCommonHead uses the
     * same constant to read the field's value back.
     */
    public static final String CST_NO = "CST_NO";

    @Override
    public void baseConfigInit() {
        // "HTTP" matches the read-only defaults of the exchangeProtocol and signProtocol fields
        // below.
        setExchangeProtocol("HTTP");
        // This is the same 3 as the default of the front-end "timeout" field, which is labelled in
        // minutes.
        setTimeOut(3);
        setCharSet("GB18030");
    }

    @Override
    public void metaDataInit() {
        setBankName(ResManager.loadKDString("齐鲁银行", "QlbMeataDataImpl_0", "ebg-aqap-banks-qlb-dc"));
        // "QLB_DC" is the bank version id.
        setBankVersionID(QLB_Constants.BANK_VERSION);
        setBankShortName("QLB");
        setBankVersionName(ResManager.loadKDString("齐鲁银行直联版", "QlbMeataDataImpl_1", "ebg-aqap-banks-qlb-dc"));
        setDescription(ResManager.loadKDString("齐鲁银行", "QlbMeataDataImpl_0", "ebg-aqap-banks-qlb-dc"));
        setKeyNames(Lists.newArrayList(ResManager.loadKDString("齐鲁银行", "QlbMeataDataImpl_0", "ebg-aqap-banks-qlb-dc")));
    }

    @Override
    public List<BankLoginConfig> getBankFrontConfig() {
        // There are seven front-end fields. The ip field and the two port fields get no default
        // here. The protocol and charset fields are read-only with defaults "HTTP", "HTTP" and
        // "GBK", where "GBK" is the same value as QLB_Constants.ENCODING. The timeout field
        // defaults to "3" and can be edited.
        return Lists.newArrayList(
                BankLoginConfigUtil.getBankLoginConfig("ip", ResManager.loadKDString("前置机IP地址", "QlbMeataDataImpl_2", "ebg-aqap-banks-qlb-dc")),
                BankLoginConfigUtil.getBankLoginConfig("exchangePort", ResManager.loadKDString("交易端口号", "QlbMeataDataImpl_3", "ebg-aqap-banks-qlb-dc")),
                BankLoginConfigUtil.getBankLoginConfig("signPort", ResManager.loadKDString("签名端口号", "QlbMeataDataImpl_4", "ebg-aqap-banks-qlb-dc")),
                BankLoginConfigUtil.getBankLoginConfig("exchangeProtocol", ResManager.loadKDString("交易通讯协议", "QlbMeataDataImpl_6", "ebg-aqap-banks-qlb-dc"), "HTTP").set2ReadOnly(),
                BankLoginConfigUtil.getBankLoginConfig("signProtocol", ResManager.loadKDString("签名通讯协议", "QlbMeataDataImpl_7", "ebg-aqap-banks-qlb-dc"), "HTTP").set2ReadOnly(),
                BankLoginConfigUtil.getBankLoginConfig("timeout", ResManager.loadKDString("超时设置（分钟）", "QlbMeataDataImpl_8", "ebg-aqap-banks-qlb-dc"), "3"),
                BankLoginConfigUtil.getBankLoginConfig("charset", ResManager.loadKDString("字符集", "QlbMeataDataImpl_9", "ebg-aqap-banks-qlb-dc"), "GBK").set2ReadOnly()
        );
    }

    @Override
    public List<BankLoginConfig> getBankLoginBanksConfig() {
        // Each bank login supplies one value, the customer number, which the bank provides.
        return Lists.newArrayList(
                BankLoginConfigUtil.getBankLoginConfig(QlbMeataDataImpl.CST_NO, ResManager.loadKDString("企业编号（银行提供）", "QlbMeataDataImpl_5", "ebg-aqap-banks-qlb-dc"))
        );
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Registers four service classes: balance, detail, payment and payment-status query.
        List<Class<? extends IBankService>> bizImplList = Lists.newArrayList();
        bizImplList.add(BalanceImpl.class);
        bizImplList.add(DetailImpl.class);
        bizImplList.add(PayImpl.class);
        bizImplList.add(QueryPay.class);
        return bizImplList;
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // No batch sequence-ID creator is registered.
        List<Class<? extends IBankBatchSeqIDCreator>> idCreatorList = Lists.newArrayList();
        return idCreatorList;
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        // No detail sequence-ID creator is registered.
        List<Class<? extends IBankDetailSeqIDCreator>> idCreatorList = Lists.newArrayList();
        return idCreatorList;
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        // Each call returns a new BankBusinessConfig, but its items are static fields, so every
        // instance exposes the same setting objects.
        return new kd.ebg.aqap.banks.qlb.dc.service.BankBusinessConfig();
    }

    @Override
    public Map<String, String> getDetailUniqueRule() {
        // 明细唯一性规则字段，按插入顺序排列
        Map<String, String> result = new LinkedHashMap<>(16);
        // Each key names a detail field, and all six fields, including the amount and the two date
        // fields, are given DetailUniqueTypeEnum.STRING.
        result.put("accNo", DetailUniqueTypeEnum.STRING.getType()); // 账号
        result.put("tr_acdt", DetailUniqueTypeEnum.STRING.getType()); // 交易日期
        result.put("SEQ_NO", DetailUniqueTypeEnum.STRING.getType()); // 流水号
        result.put("cdFlag", DetailUniqueTypeEnum.STRING.getType()); // 借贷标识
        result.put("Amount", DetailUniqueTypeEnum.STRING.getType()); // 交易金额
        result.put("tranDate", DetailUniqueTypeEnum.STRING.getType()); // 交易时间戳
        return result;
    }

    @Override
    public Map<String, Map<String, String>> getDetailNoRule() {
        // Only a rule set named "default" is supplied. This is a plain HashMap, so unlike the
        // uniqueness rule it keeps no insertion order.
        Map<String, Map<String, String>> result = new HashMap<>(16);
        Map<String, String> ruleMap = new HashMap<>(16);
        ruleMap.put("accNo", "accNo"); // 本方账号
        // Two entries, oppAccNo and cdFlag, map to "e" rather than to a field name. Elsewhere,
        // Amount maps to "rAmount", and serialNo maps to "SEQ_NO", the same serial-number field
        // used in the uniqueness rule.
        ruleMap.put("oppAccNo", "e"); // default：对方账号
        ruleMap.put("transDate", "transDate"); // 明细上送查询日期
        ruleMap.put("Amount", "rAmount");
        ruleMap.put("cdFlag", "e"); // 收支标志
        ruleMap.put("serialNo", "SEQ_NO"); // default：流水号明细唯一编号
        result.put("default", ruleMap);
        return result;
    }
}
