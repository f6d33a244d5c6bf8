/*
 * Validates a payment before it is sent and returns Rule objects, each pairing a pass flag with a
 * localized message. Payments handled by RTGSPayment skip the checks. All others get four rules:
 * the SWIFT code, address and account name must be non-empty and free of Chinese text, and the
 * explanation may be empty but must not contain Chinese. isNotContainChinese performs the
 * character test.
 */
package kd.ebg.aqap.banks.dbs.dc.services;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.dbs.dc.services.payment.outer.RTGSPayment;
import kd.ebg.aqap.business.payment.atomic.AbstractCheckImpl;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.model.Rule;
import kd.ebg.egf.common.utils.string.StringUtils;

public class DBSCheck extends AbstractCheckImpl {
    @Override
    public List<Rule> rule(PaymentInfo paymentInfo) {
        //RTGS支付方式不做中文检查
        if (paymentInfo.getImplClassName().equalsIgnoreCase(RTGSPayment.class.getName())) {
            // One passing rule stands in for all four checks, so RTGS payments are never rejected
            // here.
            return Lists.newArrayList(new Rule(true, "PASS"));
        }

        //收款银行SwiftCode、收款方地址、收款方户名不能为空且不能包含中文；附言不能包含中文

        String incomeSwiftCode = paymentInfo.getIncomeSwiftCode();
        String incomeAddress = paymentInfo.getIncomeAddress();
        String incomeAccName = paymentInfo.getIncomeAccName();
        String explanation = paymentInfo.getExplanation();

        Rule r1 = new Rule(!StringUtils.isEmpty(incomeSwiftCode) && isNotContainChinese(incomeSwiftCode),
                ResManager.loadKDString("收款银行SwiftCode为空或包含中文、中文符号。", "DBSCheck_0", "ebg-aqap-banks-dbs-dc"));
        Rule r2 = new Rule(!StringUtils.isEmpty(incomeAddress) && isNotContainChinese(incomeAddress),
                ResManager.loadKDString("收款方地址为空或包含中文、中文符号。", "DBSCheck_1", "ebg-aqap-banks-dbs-dc"));
        Rule r3 = new Rule(!StringUtils.isEmpty(incomeAccName) && isNotContainChinese(incomeAccName),
                ResManager.loadKDString("收款方户名为空或包含中文、中文符号。", "DBSCheck_2", "ebg-aqap-banks-dbs-dc"));
        // The empty test is inverted compared with r1 to r3, so a blank explanation passes.
        Rule r4 = new Rule(StringUtils.isEmpty(explanation) || isNotContainChinese(explanation),
                ResManager.loadKDString("附言包含中文、中文符号。", "DBSCheck_3", "ebg-aqap-banks-dbs-dc"));

        return Lists.newArrayList(r1, r2, r3, r4);
    }

    public static boolean isNotContainChinese(String str) {

        // The class covers the CJK ideograph range plus the listed full-width punctuation, and one
        // match anywhere fails the string. For example, "ABC，" fails on the full-width comma,
        // while "ABC," passes.
        String regex = "[\\u4e00-\\u9fa5！，。（）《》“”？：；【】]";
        Pattern p = Pattern.compile(regex);
        // The string goes straight to the matcher, so rule() checks for emptiness before calling
        // this.
        Matcher m = p.matcher(str);
        if (m.find()) {
            return false;
        }
        return true;
    }
}
