/*
 * Declares this bank's direct-connect settings: it marks the bank as foreign and adds two optional
 * account-level properties, a branch code and a GLSUBCD value, to the base additional property
 * list. Static getters let other code look up either value for a given account number. Both items'
 * names and descriptions fall back to keys from another bank's resource bundle.
 */
package kd.ebg.aqap.banks.smbcn.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public class SmbcnDcBankBusinessConfig extends BankPropertyConfig {
    @Override
    public boolean isForeignBank() {
        return true;
    }

    /**
     * Keyed per account (isAccNo) with no default and not required, so an account may have no
     * branch code configured; nothing in this class supplies a fallback.
     */
    private static final PropertyConfigItem SMBCN_DC_BRCHCODE = PropertyConfigItem.builder()
            .mlName(new MultiLangEnumBridge(ResManager.loadKDString("分行代码",
                    "SmbcnDcBankBusinessConfig_0","ebg-aqap-banks-smbcn-dc", new Object[0]),
                    "BankBusinessConfig_25", "ebg-aqap-banks-ccb-dc"))
            .key("SMBCN_DC_BRCHCODE")
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge(ResManager.loadKDString("分行代码配置", "SmbcnDcBankBusinessConfig_1",
                    "ebg-aqap-banks-smbcn-dc", new Object[0]), "BankBusinessConfig_26",
                    "ebg-aqap-banks-ccb-dc")))
            .isAccNo(true)
            .defaultValues(null)
            .mustInput(false)
            .build();
    private static final PropertyConfigItem SMBCN_DC_GLSUBCD = PropertyConfigItem.builder()
            .mlName(new MultiLangEnumBridge(ResManager.loadKDString("账号 GLSUBCD",
                    "SmbcnDcBankBusinessConfig_2","ebg-aqap-banks-smbcn-dc", new Object[0]),
                    "BankBusinessConfig_25", "ebg-aqap-banks-ccb-dc"))
            .key("SMBCN_DC_GLSUBCD")
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge(ResManager.loadKDString("账号 GLSUBCD配置", "SmbcnDcBankBusinessConfig_3",
                    "ebg-aqap-banks-smbcn-dc", new Object[0]), "BankBusinessConfig_26",
                    "ebg-aqap-banks-ccb-dc")))
            .isAccNo(true)
            .defaultValues(null)
            .mustInput(false)
            .build();


    /**
     * Looks the branch code up by the paying account number, since the item is stored per account
     * rather than once per bank.
     */
    public static String getbrchCode(String payAccNo){
        return SMBCN_DC_BRCHCODE.getCurrentValueWithObjectID(payAccNo);
    }

    public static String getGLSUBCD(String payAccNo){
        return SMBCN_DC_GLSUBCD.getCurrentValueWithObjectID(payAccNo);
    }

    /**
     * Identifier of this bank version, "SMBCN_DC".
     */
    public String getBankVersionID() {
        return "SMBCN_DC";
    }

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // Starts from the base additional items with all three flags false, then appends the
        // branch code and GLSUBCD items in that order.
        List<PropertyConfigItem> list = getBankAddtionalPropertyConfigItems(false, false,false);
        list.addAll(Lists.newArrayList(SMBCN_DC_BRCHCODE,SMBCN_DC_GLSUBCD));
        return list;
    }
}
