package kd.ebg.aqap.banks.ceb.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * Bank properties of the CEB direct link: per payer account, the exclusive payroll protocol number
 * and the account's own CIF number.
 */
public class BankBusinessConfig extends BankPropertyConfig {

    @Override
    public String getBankVersionID() {
        // Same ID as setBankVersionID in CebDcMetaDataImpl.
        return "CEB_DC";
    }

    public static final PropertyConfigItem CEB_DC_PROTOCOL_NUM = PropertyConfigItem.builder()
            .key("CEB_DC_PROTOCOL_NUM")
            .mlName(new MultiLangEnumBridge("专属代发协议号", "BankBusinessConfig_0", "ebg-aqap-banks-ceb-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("付款账号签约专属代发时银行提供的协议号", "BankBusinessConfig_1", "ebg-aqap-banks-ceb-dc")))
            .isAccNo(true)
            .build();

    public static final PropertyConfigItem CEB_DC_EXCLUSIVE_CIFNO = PropertyConfigItem.builder()
            .key("CEB_DC_EXCLUSIVE_CIFNO")
            .mlName(new MultiLangEnumBridge("账号专属客户号", "BankBusinessConfig_2", "ebg-aqap-banks-ceb-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("为空时使用银行登录的客户号CifNo", "BankBusinessConfig_3", "ebg-aqap-banks-ceb-dc")))
            .isAccNo(true)
            .build();

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        List<PropertyConfigItem> items = getBankAddtionalPropertyConfigItems(Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE);
        items.addAll(Lists.newArrayList(CEB_DC_PROTOCOL_NUM, CEB_DC_EXCLUSIVE_CIFNO));
        return items;
    }

    /**
     * The payer account's payroll protocol number; payment cannot go on without it.
     */
    public static String getProtocolNum(String accNo) {
        String protocolNum = CEB_DC_PROTOCOL_NUM.getCurrentValueWithObjectID(accNo);
        if (StringUtils.isEmpty(protocolNum)) {
            throw new EBServiceException(String.format(ResManager.loadKDString("账号%s未维护专属代发协议号。", "BankBusinessConfig_4", "ebg-aqap-banks-ceb-dc"), accNo));
        }
        return protocolNum;
    }

    /**
     * The account's own CIF number, or null/empty when the login's CifNo applies.
     */
    public static String getExclusiveCifNo(String accNo) {
        return CEB_DC_EXCLUSIVE_CIFNO.getCurrentValueWithObjectID(accNo);
    }
}
