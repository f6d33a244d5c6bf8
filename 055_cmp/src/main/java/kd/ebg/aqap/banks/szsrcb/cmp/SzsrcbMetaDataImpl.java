/*
 * Describes the SZSRCB cash-management connector: connection settings, localized names, the
 * service classes it offers, its business property config and the fields that make a detail line
 * unique. Each method hands one piece of setup to the template it extends. The unique-rule keys
 * are the same three keys DetailImpl.parse writes into each detail's JSON map.
 */
package kd.ebg.aqap.banks.szsrcb.cmp;

import com.google.common.collect.Lists;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.szsrcb.cmp.services.balance.BalanceImpl;
import kd.ebg.aqap.banks.szsrcb.cmp.services.detail.DetailImpl;
import kd.ebg.aqap.banks.szsrcb.cmp.services.payment.PretreatmentImpl;
import kd.ebg.aqap.banks.szsrcb.cmp.services.payment.otherbank.TransferOtherBankImpl;
import kd.ebg.aqap.banks.szsrcb.cmp.services.payment.samebank.TransferSameBankImpl;
import kd.ebg.aqap.common.constant.DetailUniqueTypeEnum;
import kd.ebg.aqap.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.aqap.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;

public class SzsrcbMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {


    /**************************必须实现部分********************************************/

    @Override
    public void baseConfigInit() {
        // Requests go over TCP as GBK text, the same charset Parser.parseRootElement uses to
        // decode XML replies.
        setExchangeProtocol("TCP");
        setTimeOut(3);
        setCharSet("GBK");
    }

    @Override
    public void metaDataInit() {
        setBankName(ResManager.loadKDString("深圳农村商业银行","SzsrcbMetaDataImpl_0","ebg-aqap-banks-szsrcb-cmp",new Object[0]));
        setBankVersionID("SZSRCB_CMP");
        setBankShortName("SZSRCB");
        setBankVersionName(ResManager.loadKDString("深圳农村商业银行推广版","SzsrcbMetaDataImpl_1","ebg-aqap-banks-szsrcb-cmp",new Object[0]));
        // The description reuses resource key SzsrcbMetaDataImpl_0, so it shows the same localized
        // text as the bank name.
        setDescription(ResManager.loadKDString("深圳农村商业银行","SzsrcbMetaDataImpl_0","ebg-aqap-banks-szsrcb-cmp",new Object[0]));
        // No key names are declared; an empty list is passed rather than null.
        setKeyNames(Lists.newArrayList());

    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Registers five service classes: balance, detail, other-bank transfer, same-bank transfer
        // and payment pretreatment.
        return Lists.newArrayList(
                BalanceImpl.class,
                DetailImpl.class,
                TransferOtherBankImpl.class,
                TransferSameBankImpl.class,
                PretreatmentImpl.class
        );
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // No custom batch sequence-ID creators are supplied, only an empty list.
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        // No custom detail sequence-ID creators are supplied either.
        return Lists.newArrayList();
    }

    /**************************必须实现部分********************************************/


    /**************************可选实现部分********************************************/
    /**
     * 自定义前置机业务参数配置
     */
    @Override
    public BankPropertyConfig getPropertyConfig() {
        // A new BankBusinessConfig is built on each call.
        return new BankBusinessConfig();
    }

    /**
     * 返回组成明细唯一性键值对（对应明细表字段名和表字段类型），组成业务系统做明细的唯一性判断值。
     * <B>注意</B>
     * <B>There is key corresponding to bos entity field text should be the same with JSON key value</B>
     * @return Map
     */
    public Map<String, String> getDetailUniqueRule() {
        // LinkedHashMap keeps the key order accNo, date, hostSerialNo, and all three are compared
        // as strings; they must match the keys DetailImpl.parse puts into each detail's JSON map.
        Map<String, String> result = new LinkedHashMap<>(16);
        result.put("accNo", DetailUniqueTypeEnum.STRING.getType());
        result.put("date", DetailUniqueTypeEnum.STRING.getType());
        result.put("hostSerialNo", DetailUniqueTypeEnum.STRING.getType());
        return result;
    }

}
