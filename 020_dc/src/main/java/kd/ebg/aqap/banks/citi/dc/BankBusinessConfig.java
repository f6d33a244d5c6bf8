/*
 * Declares this connector's configurable settings and the static readers used to fetch them at run
 * time. Four text items are per-account, so each getter looks up the value stored for the account
 * number it is given; the pay-state timeout is one global integer read without an account.
 * getAllPropertyConfigItems hands all five items, plus the framework's additional ones, to the
 * framework so they can be configured. isPayStateTimeout combines the timeout with a submit time
 * to decide whether a payment has waited past its deadline.
 */
package kd.ebg.aqap.banks.citi.dc;

import com.google.common.collect.Lists;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.List;

import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public class BankBusinessConfig extends BankPropertyConfig {

    @Override
    public boolean isForeignBank() {
        return true;
    }

    /**
     * isAccNo(true) makes this a per-account value, which is why its getter passes an account
     * number as the object ID; the next three items follow the same pattern.
     */
    public static final PropertyConfigItem CITI_DC_BICCODE = PropertyConfigItem.builder()
            .key("CITI_DC_BICCODE")
            .mlName(new MultiLangEnumBridge("付款银行BIC SWIFT CODE",
                    "BankBusinessConfig_0", "ebg-aqap-banks-citi-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge(
                    "付款银行BIC SWIFT CODE", "BankBusinessConfig_0", "ebg-aqap-banks-citi-dc")))
            .isAccNo(true)
            .build();

    public static final PropertyConfigItem CITI_DC_BANKCITY = PropertyConfigItem.builder()
            .key("CITI_DC_BANKCITY")
            .mlName(new MultiLangEnumBridge("付款银行城市（英文）",
                    "BankBusinessConfig_1", "ebg-aqap-banks-citi-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge(
                    "付款银行城市（英文）", "BankBusinessConfig_1", "ebg-aqap-banks-citi-dc")))
            .isAccNo(true)
            .build();

    public static final PropertyConfigItem CITI_DC_PAY_COMPANY_ACNT = PropertyConfigItem.builder()
            .key("CITI_DC_PAY_COMPANY_ACNT")
            .mlName(new MultiLangEnumBridge("付款公司名称（英文）",
                    "BankBusinessConfig_2", "ebg-aqap-banks-citi-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge(
                    "付款公司名称（英文）", "BankBusinessConfig_2", "ebg-aqap-banks-citi-dc")))
            .isAccNo(true)
            .build();

    public static final PropertyConfigItem CITI_DC_PAY_COMPANY_STREET_ACNT = PropertyConfigItem.builder()
            .key("CITI_DC_PAY_COMPANY_STREET_ACNT")
            .mlName(new MultiLangEnumBridge("付款公司街道名称（英文）",
                    "BankBusinessConfig_3", "ebg-aqap-banks-citi-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge(
                    "付款公司街道名称（英文）", "BankBusinessConfig_3", "ebg-aqap-banks-citi-dc")))
            .isAccNo(true)
            .build();

    /**
     * Private, so it is reached only through getPayStateTimeout and isPayStateTimeout; set2Integer
     * marks it as numeric, and isPayStateTimeout reads the number as hours.
     */
    private static final PropertyConfigItem CITI_DC_PAY_STATE_TIMEOUT = PropertyConfigItem.builder()
            .key("CITI_DC_PAY_STATE_TIMEOUT")
            .mlName(new MultiLangEnumBridge("付款状态超时时间。",
                    "BankBusinessConfig_7", "ebg-aqap-banks-citi-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge(
                    "付款提交超过配置的时间未得到银行响应，将付款状态置为交易未确认。配置大于0的数字，单位：小时。不设置则不修改交易状态。",
                    "BankBusinessConfig_8", "ebg-aqap-banks-citi-dc")))
            .set2Integer()
            .build();

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        List<PropertyConfigItem> propertyConfigItems = Lists
                .newArrayList(CITI_DC_BICCODE, CITI_DC_BANKCITY,
                        CITI_DC_PAY_COMPANY_ACNT, CITI_DC_PAY_COMPANY_STREET_ACNT,
                        CITI_DC_PAY_STATE_TIMEOUT);
        // Adds the framework's shared extra items after this bank's own five; the three false
        // flags are passed as they stand.
        propertyConfigItems.addAll(getBankAddtionalPropertyConfigItems(false,false,false));
        return propertyConfigItems;
    }

    /**
     * Returns whatever is stored for this account number, so each account can carry its own BIC
     * code.
     */
    public static String getBicCode(String accNo) {
        return CITI_DC_BICCODE.getCurrentValueWithObjectID(accNo);
    }

    public static String getBankCity(String accNo) {
        return CITI_DC_BANKCITY.getCurrentValueWithObjectID(accNo);
    }

    public static String getPayCompany(String accNo) {
        return CITI_DC_PAY_COMPANY_ACNT.getCurrentValueWithObjectID(accNo);
    }

    public static String getPayCompanyStreet(String accNo) {
        return CITI_DC_PAY_COMPANY_STREET_ACNT.getCurrentValueWithObjectID(accNo);
    }
    /**
     * Turns the raw setting into a usable hour count where 0 means disabled.
     */
    public static int getPayStateTimeout() {
        String timeOut = CITI_DC_PAY_STATE_TIMEOUT.getCurrentValue();
        int timeout = 0;
        // Null or empty settings skip parsing and keep 0.
        if (null != timeOut && timeOut.length() > 0) {
            try {
                // A first parse rejects zero and negatives, and a second parse stores the value;
                // "24" gives 24, while "0" and "-3" leave 0.
                if (Integer.parseInt(timeOut) > 0) {
                    timeout = Integer.parseInt(timeOut);
                }
            } catch (NumberFormatException e) {
                // Non-numeric text such as "abc", or text beyond int range, throws here and falls
                // back to 0 instead of failing the caller.
                timeout = 0;
            }
        }
        return timeout;
    }

    /**
     * Returns false whenever no positive timeout is configured, so an unset timeout never changes
     * a payment's state.
     */
    public static boolean isPayStateTimeout(LocalDateTime submitSuccessTime) {
        int payStateTimeout = getPayStateTimeout();
        if (payStateTimeout <= 0) {
            return false;
        }
        // Worked example: with a timeout of 24 and a submit time of 08:00 on day 1, the deadline
        // is 08:00 on day 2.
        LocalDateTime deadlineTime = submitSuccessTime.plus(payStateTimeout, ChronoUnit.HOURS);
        // Strictly before: at exactly the deadline this is still false, and it only turns true
        // after the deadline, judged by the local system clock.
        return deadlineTime.isBefore(LocalDateTime.now());
    }
}
