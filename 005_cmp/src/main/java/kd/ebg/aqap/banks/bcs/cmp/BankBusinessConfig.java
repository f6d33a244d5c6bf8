/*
 * Declares this bank version's salary-payment (PAY_FOR_SALARY_PARAM) property items and returns
 * them, after the inherited additional items, from getAllPropertyConfigItems. Each item is a
 * static constant built once with PropertyConfigItem.builder(), so every call hands out the same
 * four instances. Three of the four are read-only, and every label comes from a key in the
 * ebg-aqap-banks-bcs-cmp resource bundle.
 */
package kd.ebg.aqap.banks.bcs.cmp;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfigType;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public class BankBusinessConfig extends BankPropertyConfig {
	/**
	 * Batch payment 00003020104B0214 is the only interface offered. Its sourceValues and
	 * defaultValues load the same key as the display name (BankBusinessConfig_3), so the stored
	 * value equals the label as localized at class initialization. mustInput makes the choice
	 * required.
	 */
	public static final PropertyConfigItem BCS_CMP_SALARY_SELECT = PropertyConfigItem.builder()
			.key("SALARY_SELECT")
			.mlName(new MultiLangEnumBridge("关联接口", "BankBusinessConfig_0", "ebg-aqap-banks-bcs-cmp"))
			.mlDesc(Lists.newArrayList(new MultiLangEnumBridge("已对接的代发业务接口:", "BankBusinessConfig_1", "ebg-aqap-banks-bcs-cmp"),
					new MultiLangEnumBridge("1)批量代发(00003020104B0214);", "BankBusinessConfig_2", "ebg-aqap-banks-bcs-cmp")))
			.mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("批量代发(00003020104B0214)", "BankBusinessConfig_3", "ebg-aqap-banks-bcs-cmp")))
			.sourceValues(Lists.newArrayList(ResManager.loadKDString("批量代发(00003020104B0214)", "BankBusinessConfig_3", "ebg-aqap-banks-bcs-cmp")))
			.defaultValues(Lists.newArrayList(ResManager.loadKDString("批量代发(00003020104B0214)", "BankBusinessConfig_3", "ebg-aqap-banks-bcs-cmp")))
			.mustInput(true).type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
			.build();

	/**
	 * Offers the inherited true/false choices with defaultTrue, and read-only keeps same-bank
	 * salary payment switched on.
	 */
	public static final PropertyConfigItem BCS_CMP_SALARY_SAME_BANK = PropertyConfigItem.builder()
			.key("SALARY_SAME_BANK")
			.mlName(new MultiLangEnumBridge("是否支持同行代发工资", "BankBusinessConfig_4", "ebg-aqap-banks-bcs-cmp"))
			.mlDesc(Lists.newArrayList(
					new MultiLangEnumBridge("是否支持同行代发工资:", "BankBusinessConfig_5", "ebg-aqap-banks-bcs-cmp"),
					new MultiLangEnumBridge("1)是;", "BankBusinessConfig_6", "ebg-aqap-banks-bcs-cmp"),
					new MultiLangEnumBridge("2)否;", "BankBusinessConfig_7", "ebg-aqap-banks-bcs-cmp")))
			.mlSourceNames(mlTrueFalseCN).sourceValues(trueFalseEN).defaultValues(defaultTrue).readonly(true)
			.type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName()).build();

	/**
	 * Mirrors the same-bank item but defaults to defaultFalse, so cross-bank salary payment stays
	 * off. It reuses keys BankBusinessConfig_6 and _7 for the yes/no description lines.
	 */
	public static final PropertyConfigItem BCS_CMP_SALARY_OTHER_BANK = PropertyConfigItem.builder()
			.key("SALARY_OTHER_BANK")
			.mlName(new MultiLangEnumBridge("是否支持跨行代发工资", "BankBusinessConfig_8", "ebg-aqap-banks-bcs-cmp"))
			.mlDesc(Lists.newArrayList(
					new MultiLangEnumBridge("是否支持跨行代发工资:", "BankBusinessConfig_9", "ebg-aqap-banks-bcs-cmp"),
					new MultiLangEnumBridge("1)是;", "BankBusinessConfig_6", "ebg-aqap-banks-bcs-cmp"),
					new MultiLangEnumBridge("2)否;", "BankBusinessConfig_7", "ebg-aqap-banks-bcs-cmp")))
			.mlSourceNames(mlTrueFalseCN).sourceValues(trueFalseEN).defaultValues(defaultFalse).readonly(true)
			.type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
			.build();

	/**
	 * Pins the batch size at 300 records: the name, value and default lists each hold only "300",
	 * and the item is read-only.
	 */
	public static final PropertyConfigItem BCS_CMP_SALARY_BATCH_SIZE = PropertyConfigItem.builder()
			.key("SALARY_BATCH_SIZE")
			.mlName(new MultiLangEnumBridge("每批笔数", "BankBusinessConfig_10", "ebg-aqap-banks-bcs-cmp"))
			.mlDesc(new MultiLangEnumBridge("代发接口每个批次支持的笔数。", "BankBusinessConfig_11", "ebg-aqap-banks-bcs-cmp"))
			.sourceNames(Lists.newArrayList("300"))
			.sourceValues(Lists.newArrayList("300"))
			.defaultValues(Lists.newArrayList("300"))
			.readonly(true).type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
			.build();

	public List<PropertyConfigItem> getAllPropertyConfigItems() {
		// The add calls below require this inherited list to be modifiable; they append the four
		// salary items after it in declaration order.
		List<PropertyConfigItem> list = getBankAddtionalPropertyConfigItems(true, false);
		list.add(BCS_CMP_SALARY_SELECT);
		list.add(BCS_CMP_SALARY_SAME_BANK);
		list.add(BCS_CMP_SALARY_OTHER_BANK);
		list.add(BCS_CMP_SALARY_BATCH_SIZE);
		return list;
	}
}
