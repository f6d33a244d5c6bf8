package kd.ebg.aqap.banks.abc.ecny.service.payment;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The clearing (CNAPS) code of a payee's bank head office, found from the bank's name: the
 * digital-currency withdrawal to another bank (CMRB28) names the receiving bank by this code.
 */
public class BranchUtil {

    private static volatile Map<String, String> codes;

    /** Loads the table once. */
    public static void instance() {
        if (codes == null) {
            synchronized (BranchUtil.class) {
                if (codes == null) {
                    Map<String, String> map = new LinkedHashMap<>(64);
                    put(map, "102100099996", "工商银行", "工行", "ICBC");
                    put(map, "103100000026", "农业银行", "农行", "ABC");
                    put(map, "104100000004", "中国银行", "中行", "BOC");
                    put(map, "105100000017", "建设银行", "建行", "CCB");
                    put(map, "301290000007", "交通银行", "交行", "BOCOM");
                    put(map, "302100011000", "中信银行", "CITIC");
                    put(map, "303100000006", "光大银行", "CEB");
                    put(map, "304100040000", "华夏银行", "HXB");
                    put(map, "305100000013", "民生银行", "CMBC");
                    put(map, "306581000003", "广发银行", "CGB");
                    put(map, "307584007998", "平安银行", "PAB");
                    put(map, "308584000013", "招商银行", "招行", "CMB");
                    put(map, "309391000011", "兴业银行", "CIB");
                    put(map, "310290000013", "浦东发展银行", "浦发银行", "SPDB");
                    put(map, "403100000004", "邮政储蓄银行", "邮储银行", "PSBC");
                    codes = map;
                }
            }
        }
    }

    private static void put(Map<String, String> map, String code, String... names) {
        for (String name : names) {
            map.put(name, code);
        }
    }

    /** The code of the first known bank whose name the given name contains; "" when none. */
    public static String getCode(String bankName) {
        instance();
        if (bankName == null) {
            return "";
        }
        String upper = bankName.toUpperCase();
        for (Map.Entry<String, String> entry : codes.entrySet()) {
            if (upper.contains(entry.getKey())) {
                return entry.getValue();
            }
        }
        return "";
    }
}
