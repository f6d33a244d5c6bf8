/*
 * Declares this bank connection's per-account settings and static helpers that read a setting's
 * current value for a given payer account number. getAllPropertyConfigItems builds the list shown
 * to users from the parent's additional items plus the four static items declared here, and
 * registers a single account type with the value "normal". Each helper passes the account number
 * to getCurrentValueWithObjectID on one static item. The CDB_CCIP_CPHYH and CDB_CCIP_JBJGBH
 * helpers throw a localized service exception when the value is empty, so a caller gets either a
 * value or a failure.
 */
package kd.ebg.aqap.banks.cdb.ccip;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.egf.common.constant.ConfigInputType;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.utils.string.StringUtils;

public class BankBusinessConfig extends BankPropertyConfig {

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // Starts from the parent's additional items and appends the four static items below;
        // static finals are set when the class loads, so they are never null here.
        List<PropertyConfigItem> list = getBankAddtionalPropertyConfigItems(true, false);
        list.addAll(Lists.newArrayList(CDB_CCIP_JGAC, CDB_CCIP_CPHYH, CDB_CCIP_XXHTBH, CDB_CCIP_JBJGBH));
        // One display label is paired with the stored value "normal"; when another account type is
        // added, keep the label list and the value list in step.
        specialAccNoTypeMl(list, Lists.newArrayList(new MultiLangEnumBridge("普通类", "BankBusinessConfig_0", "ebg-aqap-banks-cdb-ccip")),
                Lists.newArrayList("normal"));
        return list;
    }

    /**
     * Yes/no item stored per account: its choices and stored values come from the parent's
     * true/false constants, it defaults to false, and isJGAcc reads it.
     */
    public static final PropertyConfigItem CDB_CCIP_JGAC = PropertyConfigItem.builder()
            .key("CDB_CCIP_JGAC")
            .mlName(new MultiLangEnumBridge("是否监管账户", "BankBusinessConfig_1", "ebg-aqap-banks-cdb-ccip"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("不修改", "BankBusinessConfig_13", "ebg-aqap-banks-cdb-ccip"),
                    new MultiLangEnumBridge("1)是", "BankBusinessConfig_14", "ebg-aqap-banks-cdb-ccip"),
                    new MultiLangEnumBridge("2)否 ", "BankBusinessConfig_4", "ebg-aqap-banks-cdb-ccip")
            ))
            .mlSourceNames(BankPropertyConfig.mlTrueFalseCN)
            .sourceValues(BankPropertyConfig.trueFalseEN)
            .defaultValues(BankPropertyConfig.defaultFalse)
            .isAccNo(true)
            .build();

    /**
     * Free-text value stored per account; getCPHYHFromAccNo refuses to return it empty.
     */
    public static final PropertyConfigItem CDB_CCIP_CPHYH = PropertyConfigItem.builder()
            .key("CDB_CCIP_CPHYH")
            .mlName(new MultiLangEnumBridge("产品合约号", "BankBusinessConfig_5", "ebg-aqap-banks-cdb-ccip"))
            .mlDesc(new MultiLangEnumBridge("产品合约号", "BankBusinessConfig_5", "ebg-aqap-banks-cdb-ccip"))
            .inputType(ConfigInputType.TEXT.getInputType())
            .isAccNo(true)
            .build();

    /**
     * Free-text value stored per account; its getter has no empty check, so callers may get an
     * empty value.
     */
    public static final PropertyConfigItem CDB_CCIP_XXHTBH = PropertyConfigItem.builder()
            .key("CDB_CCIP_XXHTBH")
            .mlName(new MultiLangEnumBridge("项下合同编号", "BankBusinessConfig_7", "ebg-aqap-banks-cdb-ccip"))
            .mlDesc(new MultiLangEnumBridge("项下合同编号", "BankBusinessConfig_7", "ebg-aqap-banks-cdb-ccip"))
            .inputType(ConfigInputType.TEXT.getInputType())
            .isAccNo(true)
            .build();

    /**
     * Free-text value stored per account; getJBJGBHFromAcntNo refuses to return it empty.
     */
    public static final PropertyConfigItem CDB_CCIP_JBJGBH = PropertyConfigItem.builder()
            .key("CDB_CCIP_JBJGBH")//经办机构编号
            .mlName(new MultiLangEnumBridge("经办机构编号", "BankBusinessConfig_9", "ebg-aqap-banks-cdb-ccip"))
            .mlDesc(new MultiLangEnumBridge("经办机构编号", "BankBusinessConfig_9", "ebg-aqap-banks-cdb-ccip"))
            .inputType(ConfigInputType.TEXT.getInputType())
            .isAccNo(true)
            .build();

    /**
     * Boolean.parseBoolean gives true only for "true" in any letter case, so an unset value, null
     * or other text counts as false; for example "TRUE" gives true and "yes" gives false.
     */
    public static Boolean isJGAcc(String payAccNo) {
        return Boolean.parseBoolean(BankBusinessConfig.CDB_CCIP_JGAC.getCurrentValueWithObjectID(payAccNo));
    }

    /**
     * Fails with a service exception whose localized text points the user to account management,
     * so a payment cannot go on without this value.
     */
    public static String getCPHYHFromAccNo(String payAccNo) {
        String cphyh = BankBusinessConfig.CDB_CCIP_CPHYH.getCurrentValueWithObjectID(payAccNo);
        if (StringUtils.isEmpty(cphyh)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("产品合约号为空，无法完成支付，请到'账号管理-->产品合约号'中维护."
                    , "BankBusinessConfig_11", "ebg-aqap-banks-cdb-ccip"));
        }
        return cphyh;
    }

    /**
     * Returns the stored value unchecked, whether or not it is empty.
     */
    public static String getXXHTBHFromAcntNo(String payAccNo) {
        return BankBusinessConfig.CDB_CCIP_XXHTBH.getCurrentValueWithObjectID(payAccNo);
    }

    /**
     * Same empty check as getCPHYHFromAccNo, with its own message key.
     */
    public static String getJBJGBHFromAcntNo(String payAccNo) {
        String jbjgbh = BankBusinessConfig.CDB_CCIP_JBJGBH.getCurrentValueWithObjectID(payAccNo);
        if (StringUtils.isEmpty(jbjgbh)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("经办机构编号为空，无法完成支付.请到'账号管理-->经办机构编号'中维护."
                    , "BankBusinessConfig_12", "ebg-aqap-banks-cdb-ccip"));
        }
        return jbjgbh;
    }
}
