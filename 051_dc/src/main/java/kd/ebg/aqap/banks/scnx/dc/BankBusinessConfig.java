/*
 * Declares the bank-specific settings for this channel: a click-text item for choosing the detail
 * note value, and a per-account true/false flag that marks group child accounts. Both are added
 * after the shared base items. isGroupChildAcnt reads that flag for one account number, and the
 * link-pay list limits linked payment to allocation and pay.
 */
package kd.ebg.aqap.banks.scnx.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.LinkPayConfig;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.egf.common.constant.ConfigInputType;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public class BankBusinessConfig extends BankPropertyConfig {
    private static final PropertyConfigItem SCNX_DC_DetailDesc = PropertyConfigItem.builder()
            .key("detail_note_select")
            .mlName(new MultiLangEnumBridge("交易明细摘要取值","BankBusinessConfig_1","ebg-aqap-banks-scnx-dc"))
            .mlDesc(new MultiLangEnumBridge("交易明细摘要取值","BankBusinessConfig_1","ebg-aqap-banks-scnx-dc"))
            .inputType(ConfigInputType.CLICK_TEXT.getInputType())
            .build();

    /**
     * Set per account (isAccNo), chosen from the shared false/true source values, and defaulting
     * to false.
     */
    public static final PropertyConfigItem SCNX_DC_isGroupChildAcnt = PropertyConfigItem.builder()
            .key("SCNX_DC_isGroupChildAcnt")
            .mlName(new MultiLangEnumBridge("是否集团子公司账户","BankBusinessConfig_2","ebg-aqap-banks-scnx-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("是否集团子公司账户，是指跟银行签定协议子公司挂靠集团母公司账户；集团公司需签约集团关系，子公司向母公司进行相应对外付款功能的委托授权。","BankBusinessConfig_3","ebg-aqap-banks-scnx-dc"),new MultiLangEnumBridge("默认值为否；可空，为空时不属于集团子公司账户。","BankBusinessConfig_4","ebg-aqap-banks-scnx-dc")))
            .mlSourceNames(mlFalseTrueCN)
            .sourceValues(falseTrueEN)
            .defaultValues(defaultFalse)
            .isAccNo(true)
            .build();

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        List<PropertyConfigItem> lists = getBankAddtionalPropertyConfigItems(false, false, false);
        // The two items are appended after the base items, so they come last and in this order.
        lists.addAll(Lists.newArrayList(SCNX_DC_DetailDesc,SCNX_DC_isGroupChildAcnt));
        return lists;
    }

    public static boolean isGroupChildAcnt(String accNo){
        // Only a stored value of true, in any letter case, counts; null, empty or false all give
        // false.
        return "true".equalsIgnoreCase(SCNX_DC_isGroupChildAcnt.getCurrentValueWithObjectID(accNo));
    }

    @Override
    public List<LinkPayConfig> getLinkPayConfigs() {
        return Lists.newArrayList(LinkPayConfig.ALLOCATION_AND_PAY);
    }

}
