package kd.ebg.aqap.common.framework.info;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.ebg.aqap.common.framework.bank.meta.BankVersionMetaInfo;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.framework.frame.BankVersion;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

import org.springframework.stereotype.Component;

/**
 * Tells the registered banks: for each bank version its names, its bank login items and its
 * property items, under the bank version id.
 */
@Component
public class BankFrameworkInfoContributor implements FrameworkInfoContributor {

    @Override
    public void contribute(Info.Builder builder) {
        for (BankVersion bank : BankBundleManager.getInstance().getAllBankVersions()) {
            BankVersionMetaInfo meta = bank.getMetaInfo();
            Map<String, Object> detail = new LinkedHashMap<>(16);
            detail.put("bankVersionID", meta.getBankVersionID());
            detail.put("bankVersionName", meta.getBankVersionName());
            detail.put("bankName", meta.getBankName());
            detail.put("bankShortName", meta.getBankShortName());
            detail.put("description", meta.getDescription());
            detail.put("keyNames", meta.getKeyNames());
            List<Map<String, Object>> logins = new ArrayList<>(bank.getBankLoginConfigs().size());
            for (BankLoginConfig config : bank.getBankLoginConfigs()) {
                Map<String, Object> item = new LinkedHashMap<>(8);
                item.put("key", config.getKey());
                item.put("name", text(config.getName()));
                item.put("desc", text(config.getDesc()));
                item.put("defaultValue", config.getDefaultValue());
                item.put("type", config.getType());
                item.put("readOnly", config.isReadOnly());
                item.put("nullable", config.isNullable());
                item.put("password", config.isPassword());
                item.put("hidden", config.isHidden());
                item.put("sourceNames", texts(config.getSourceNames()));
                item.put("sourceValues", config.getSourceValues());
                item.put("maxLength", config.getMaxLength());
                item.put("minValueNum", config.getMinValueNum());
                item.put("maxValueNum", config.getMaxValueNum());
                item.put("port", config.isPort());
                item.put("showByFieldAndVal", config.getShowByFieldAndVal());
                logins.add(item);
            }
            detail.put("bankLoginConfigs", logins);
            List<Map<String, Object>> properties = new ArrayList<>(8);
            if (bank.getPropertyConfig() != null && bank.getPropertyConfig().getAllPropertyConfigItems() != null) {
                for (PropertyConfigItem config : bank.getPropertyConfig().getAllPropertyConfigItems()) {
                    Map<String, Object> item = new LinkedHashMap<>(8);
                    item.put("key", config.getKey());
                    item.put("name", text(config.getMlName()));
                    item.put("desc", texts(config.getMlDesc()));
                    item.put("type", config.getType());
                    item.put("inputType", config.getInputType());
                    item.put("sourceNames", config.getMlSourceNames().isEmpty() ? config.getSourceNames() : texts(config.getMlSourceNames()));
                    item.put("sourceValues", config.getSourceValues());
                    item.put("defaultValues", config.getDefaultValues());
                    item.put("mustInput", config.isMustInput());
                    item.put("isAccNo", config.isAccNo());
                    item.put("readonly", config.isReadonly());
                    item.put("hide", config.isHide());
                    item.put("nullable", config.isNullable());
                    item.put("minValueNum", config.getMinValueNum());
                    item.put("maxValueNum", config.getMaxValueNum());
                    item.put("maxLength", config.getMaxLength());
                    item.put("showByFieldAndVal", config.getShowByFieldAndVal());
                    item.put("checkers", config.getCheckers().size());
                    properties.add(item);
                }
            }
            detail.put("propertyConfigItems", properties);
            builder.withDetail(meta.getBankVersionID(), detail);
        }
    }

    private static List<String> texts(List<MultiLangEnumBridge> bridges) {
        List<String> texts = new ArrayList<>(bridges == null ? 0 : bridges.size());
        if (bridges != null) {
            for (MultiLangEnumBridge bridge : bridges) {
                texts.add(text(bridge));
            }
        }
        return texts;
    }

    private static String text(MultiLangEnumBridge bridge) {
        return bridge == null ? null : bridge.getDescription();
    }
}
