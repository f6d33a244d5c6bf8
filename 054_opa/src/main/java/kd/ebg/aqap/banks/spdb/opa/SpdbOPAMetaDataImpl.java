/*
 * Registers the SPDB open-platform bank version with the framework's metadata collector. It
 * supplies the bank's display names and search keywords, the login settings users fill in, the two
 * business services (today's balance and transaction detail), the property config, and the rules
 * for numbering and deduplicating detail records. The framework reads everything through the
 * BankMetaDataCollector overrides. No state is kept, and every method builds new objects on each
 * call. Login defaults are picked per call from EBEnviromentUtil.isProduct(), so production and
 * other environments see different prefilled values.
 */
package kd.ebg.aqap.banks.spdb.opa;

import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.spdb.opa.service.balance.TodayBalanceImpl;
import kd.ebg.aqap.banks.spdb.opa.service.detail.DetailImpl;
import kd.ebg.aqap.common.constant.DetailUniqueTypeEnum;
import kd.ebg.aqap.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.aqap.common.framework.bank.meta.BankVersionMetaInfo;
import kd.ebg.aqap.common.framework.biz.BizName;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.BankPropertyFunItem;
import kd.ebg.aqap.common.utils.EBEnviromentUtil;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

public class SpdbOPAMetaDataImpl implements BankMetaDataCollector {

    @Override
    public BankVersionMetaInfo getBankVersionMetaInfo() {
        // Name and description share resource key SpdbOPAMetaDataImpl_0 and so resolve to the same
        // localized text. The keyNames list lets the bank be matched by several Chinese forms of
        // its name. The literal "SPDB_OPA" equals Constants.bankVersionId, which
        // BankBusinessConfig reports, so both must change together.
        return BankVersionMetaInfo
                .builder()
                .bankShortName("SPDB")
                .bankName(ResManager.loadKDString("浦发银行", "SpdbOPAMetaDataImpl_0", "ebg-aqap-banks-spdb-opa", new Object[0]))
                .bankVersionID("SPDB_OPA")
                .bankVersionName(ResManager.loadKDString("浦发银行开放平台版", "SpdbOPAMetaDataImpl_1", "ebg-aqap-banks-spdb-opa", new Object[0]))
                .description(ResManager.loadKDString("浦发银行","SpdbOPAMetaDataImpl_0", "ebg-aqap-banks-spdb-opa", new Object[0]))
                .keyNames(Lists.newArrayList(
                        ResManager.loadKDString("浦东发展银行","SpdbOPAMetaDataImpl_2", "ebg-aqap-banks-spdb-opa", new Object[0]),
                        ResManager.loadKDString("浦发","SpdbOPAMetaDataImpl_3", "ebg-aqap-banks-spdb-opa", new Object[0]),
                        ResManager.loadKDString("上海浦东发展银行","SpdbOPAMetaDataImpl_4", "ebg-aqap-banks-spdb-opa", new Object[0]),
                        ResManager.loadKDString("浦发银行","SpdbOPAMetaDataImpl_0", "ebg-aqap-banks-spdb-opa", new Object[0])
                )).build();
    }

    @Override
    public List<BankLoginConfig> getBankLoginConfig() {
        String host;
        String exchangePort;
        String signPort;
        String masterId;
        // The environment check only decides the default host, the two ports and the customer
        // number. These seed the ip, exchangePort, signPort and masterID entries built below.
        if (EBEnviromentUtil.isProduct()) {
            host = "10.190.2.47";
            exchangePort = "6777";
            signPort = "4438";
            masterId = "MASTER_ID_PLACEHOLDER";
        } else {//非生产环境
            host = "172.20.184.73";
            exchangePort = "4206";
            signPort = "4207";
            masterId = "TEST_MASTER_ID_PLACEHOLDER";
        }
        // Each entry takes a key, a localized label and a default value. The masterID and
        // unfSocCrdtNo keys are the same strings as Constants.MASTER_ID and
        // Constants.UNF_SOC_CRDT_NO. unfSocCrdtNo starts empty, so the user must supply it.
        // Timeout defaults to 3 and is labelled in minutes. Both protocols default to "http", and
        // charset defaults to GBK.
        return Lists.newArrayList(
                BankLoginConfigUtil.getBankLoginConfig("ip", ResManager.loadKDString("部署NCSafeClient的服务器的IP地址", "SpdbOPAMetaDataImpl_5", "ebg-aqap-banks-spdb-opa", new Object[0]), host, false, false),
                BankLoginConfigUtil.getBankLoginConfig("exchangePort", ResManager.loadKDString("安全HTTP服务端口号,通常是5775", "SpdbOPAMetaDataImpl_6", "ebg-aqap-banks-spdb-opa", new Object[0]), exchangePort, false, false).set2IntegerPort(),
                BankLoginConfigUtil.getBankLoginConfig("signPort", ResManager.loadKDString("签名服务端口号,通常是4437", "SpdbOPAMetaDataImpl_7", "ebg-aqap-banks-spdb-opa", new Object[0]), signPort, false, false).set2IntegerPort(),
                BankLoginConfigUtil.getBankLoginConfig("unfSocCrdtNo", ResManager.loadKDString("统一社会信用代码", "SpdbOPAMetaDataImpl_8", "ebg-aqap-banks-spdb-opa", new Object[0]), "").set2InputType("text"),
                BankLoginConfigUtil.getBankLoginConfig("masterID", ResManager.loadKDString("企业客户号", "SpdbOPAMetaDataImpl_9", "ebg-aqap-banks-spdb-opa", new Object[0]), masterId).set2ReadOnly(),
                BankLoginConfigUtil.getBankLoginConfig("exchangeProtocol", ResManager.loadKDString("通讯协议", "SpdbOPAMetaDataImpl_10", "ebg-aqap-banks-spdb-opa", new Object[0]), "http").set2ReadOnly(),
                BankLoginConfigUtil.getBankLoginConfig("signProtocol", ResManager.loadKDString("签名协议", "SpdbOPAMetaDataImpl_11", "ebg-aqap-banks-spdb-opa", new Object[0]), "http").set2ReadOnly(),
                BankLoginConfigUtil.getBankLoginConfig("timeout", ResManager.loadKDString("超时设置（分钟）", "SpdbOPAMetaDataImpl_12", "ebg-aqap-banks-spdb-opa", new Object[0]), "3").set2Integer(),
                BankLoginConfigUtil.getBankLoginConfig("charset", ResManager.loadKDString("字符集", "SpdbOPAMetaDataImpl_13", "ebg-aqap-banks-spdb-opa", new Object[0]), "GBK").set2ReadOnly()
        );
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Just these two services are registered, matching the two function items listed in
        // getBankPropertyFunItems.
        return Lists.newArrayList(
                TodayBalanceImpl.class,
                DetailImpl.class
        );
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // Empty list: this version registers no batch sequence-ID creator.
        return Lists.newArrayList(
        );
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        // Empty list: this version registers no detail sequence-ID creator either.
        return Lists.newArrayList(
        );
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        // A fresh BankBusinessConfig is returned each time, so callers do not share one instance.
        return new BankBusinessConfig();
    }

    @Override
    public Map<String, Map<String, String>> getDetailNoRule() {
        // A single rule set is stored under "default", pairing each key with a response field
        // name. For example, "Amount" pairs with "txAmount" and "cdFlag" with "tranFlag", whose
        // values are the Constants flags "0" (debit) and "1" (credit). The map is a HashMap, so
        // entry order is not kept.
        Map<String, Map<String, String>> result = new HashMap<>();
        Map<String, String> ruleMap = new HashMap<>();
        ruleMap.put("accNo", "accNo");
        ruleMap.put("oppAccNo", "payeeAcctNo");
        ruleMap.put("transDate", "transDate");
        ruleMap.put("Amount", "txAmount");
        ruleMap.put("cdFlag", "tranFlag");
        ruleMap.put("serialNo", "seqNo");
        result.put("default", ruleMap);
        return result;
    }

    @Override
    public List<BankPropertyFunItem> getBankPropertyFunItems() {
        // Item keys are BizName enum names, so the DETAIL and BALANCE entries line up with
        // DetailImpl and TodayBalanceImpl registered in getBizImplClasses. Each item carries its
        // own funStr code.
        return Lists.newArrayList(
                BankPropertyFunItem
                        .builder()
                        .key(BizName.DETAIL.name())
                        .name(ResManager.loadKDString("查询交易明细", "SpdbOPAMetaDataImpl_14", "ebg-aqap-banks-spdb-opa", new Object[0]))
                        .desc(ResManager.loadKDString("交易明细相关的接口，包括历史明细，当日明细", "SpdbOPAMetaDataImpl_15", "ebg-aqap-banks-spdb-opa", new Object[0]))
                        .funStr("DCTRSINF")
                        .build(),
                BankPropertyFunItem
                        .builder()
                        .key(BizName.BALANCE.name())
                        .name(ResManager.loadKDString("查询余额", "SpdbOPAMetaDataImpl_16", "ebg-aqap-banks-spdb-opa", new Object[0]))
                        .desc(ResManager.loadKDString("实时余额接口", "SpdbOPAMetaDataImpl_17", "ebg-aqap-banks-spdb-opa", new Object[0]))
                        .funStr("NTQACINF")
                        .build()
        );
    }

    @Override
    public boolean showInJdy() {
        return true;
    }

    @Override
    public Map<String, String> getDetailUniqueRule() {
        // LinkedHashMap keeps the insertion order accNo, transDate, seqNo, seqNum, and every field
        // is compared as a STRING type. The value 16 is only the starting capacity. seqNo is also
        // the field the detail number rule reads for serialNo.
        Map<String, String> result = new LinkedHashMap<String, String>(16);
        result.put("accNo", DetailUniqueTypeEnum.STRING.getType());
        result.put("transDate", DetailUniqueTypeEnum.STRING.getType());
        result.put("seqNo", DetailUniqueTypeEnum.STRING.getType());
        result.put("seqNum", DetailUniqueTypeEnum.STRING.getType());
        return result;
    }
}
