/*
 * Describes the Huifu channel to the bank-adapter framework: display names and version ID,
 * front-end connection defaults, the merchant login fields, the service classes that do the work,
 * and the fields that make a detail record unique. baseConfigInit and metaDataInit fill inherited
 * template state (protocol, timeout, charset, URL labels, names). getBankFrontConfig later reads
 * that state back, so its defaults only hold after the init methods have run. Only balance and
 * detail services are registered, and no sequence ID creators.
 */
package kd.ebg.aqap.banks.huifu.dc;

import com.google.common.collect.Lists;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.huifu.dc.service.balance.BalanceImpl;
import kd.ebg.aqap.banks.huifu.dc.service.detail.DetailImpl;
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

public class HuifuMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

    /**
     * 汇付天下的签名验签密钥根据bankVersionID去查库获取平台证书
     */
    public static final String openPubKey = "open_pub_key";
    /**
     * Login field key for the uploaded merchant private key, used by the last entry of
     * getBankLoginBanksConfig.
     */
    public static final String customerPriKey = "customer_pri_key";
    /**
     * Login field key for the merchant number, the first login entry, whose default is empty.
     */
    public static final String HFID = "hfId";


    @Override
    public void baseConfigInit() {
        // These template fields become the defaults shown by getBankFrontConfig; the timeout is in
        // minutes, as that field's label says.
        setExchangeProtocol("HTTPS");
        setTimeOut(3);
        setCharSet("UTF-8");
        // Stores the URL field's multilingual name and description, which getBankFrontConfig reads
        // back through getMlIpName and getMlIpDesc.
        this.builder().ipName(new MultiLangEnumBridge("请求URL", "HuifuMetaDataImpl_0", "ebg-aqap-banks-huifu-dc"))
                .ipDesc(new MultiLangEnumBridge("汇付天下斗拱平台请求URL", "HuifuMetaDataImpl_1", "ebg-aqap-banks-huifu-dc"))
                .build();
    }

    @Override
    public void metaDataInit() {
        setBankName(ResManager.loadKDString("汇付天下", "HuifuMetaDataImpl_2", "ebg-aqap-banks-huifu-dc"));
        setBankVersionID("HUIFU_DC");
        setBankShortName("HUIFU");
        setBankVersionName(ResManager.loadKDString("汇付天下", "HuifuMetaDataImpl_2", "ebg-aqap-banks-huifu-dc"));
        setDescription(ResManager.loadKDString("汇付天下", "HuifuMetaDataImpl_2", "ebg-aqap-banks-huifu-dc"));
        setKeyNames(Lists.newArrayList());
    }

    @Override
    public List<BankLoginConfig> getBankFrontConfig() {
        // Four front-end fields in display order: URL, defaulting to the public API host with at
        // most 100 characters; protocol, whose read-only flag comes from the template; timeout,
        // restricted to an integer; and charset, passed true in the same position and so locked.
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig("ip", getMlIpName(), getMlIpDesc(),
                        "https://api.huifu.com", false, false)
                        .set2MaxLength(100),
                BankLoginConfigUtil.getMlBankLoginConfig("exchangeProtocol", getMlExProtocolName(), protocol.toUpperCase(), this.isProtocolReadonly, false),
                BankLoginConfigUtil.getMlBankLoginConfig("timeout", new MultiLangEnumBridge("超时设置(单位：分钟)", "HuifuMetaDataImpl_3", "ebg-aqap-banks-huifu-dc"), String.valueOf(timeout), false, false).set2Integer(),
                BankLoginConfigUtil.getMlBankLoginConfig("charset", new MultiLangEnumBridge("字符集", "HuifuMetaDataImpl_4", "ebg-aqap-banks-huifu-dc"), charset, true, false));
    }

    @Override
    public List<BankLoginConfig> getBankLoginBanksConfig() {
        // The merchant number is plain text with an empty default, while both key fields use the
        // upload type, so the key material is supplied as files.
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig(HFID, new MultiLangEnumBridge("商户号", "HuifuMetaDataImpl_5", "ebg-aqap-banks-huifu-dc")
                        , new MultiLangEnumBridge("汇付提供的商户号，需要汇付提供该信息。",
                                "HuifuMetaDataImpl_6", "ebg-aqap-banks-huifu-dc"), "")
                , BankLoginConfigUtil.getMlBankLoginConfig(openPubKey, new MultiLangEnumBridge("汇付公钥", "HuifuMetaDataImpl_7", "ebg-aqap-banks-huifu-dc")
                        , "", false, true, "upload")
                , BankLoginConfigUtil.getMlBankLoginConfig(customerPriKey, new MultiLangEnumBridge("商户私钥", "HuifuMetaDataImpl_8", "ebg-aqap-banks-huifu-dc"),
                        "", false, true, "upload")

        );
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Only balance and detail queries are served by this channel.
        return Lists.newArrayList(BalanceImpl.class, DetailImpl.class);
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
    	
    	// The unique key of a detail record is built from two string fields, account number then
    	// acct_log_id, and LinkedHashMap keeps that order.
    	LinkedHashMap< String, String> map = new LinkedHashMap<>(16);
    	map.put("accNo", DetailUniqueTypeEnum.STRING.getType());
    	map.put("acct_log_id", DetailUniqueTypeEnum.STRING.getType());
    	
        return map;
    }
}
