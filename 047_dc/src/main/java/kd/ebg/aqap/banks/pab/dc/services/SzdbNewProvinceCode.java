/*
 * Maps a payee province name to its two-digit code by prefix. The table is filled once in the
 * static block, and getprovinceCode trims the name and returns the code of the key it starts with.
 * For example, "广东省" gives 44 and "内蒙古自治区" gives 15.
 */
package kd.ebg.aqap.banks.pab.dc.services;

import java.util.HashMap;
import java.util.Map;

import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * 收款方省份代码：按行政区划代码的前两位，省份名称可带或不带“省”、“市”、“自治区”等后缀；无法识别时为空。
 */
public class SzdbNewProvinceCode {

    private static final Map<String, String> CODES = new HashMap<>(64);

    static {
        String[][] provinces = {
                {"北京", "11"}, {"天津", "12"}, {"河北", "13"}, {"山西", "14"}, {"内蒙古", "15"},
                {"辽宁", "21"}, {"吉林", "22"}, {"黑龙江", "23"}, {"上海", "31"}, {"江苏", "32"},
                {"浙江", "33"}, {"安徽", "34"}, {"福建", "35"}, {"江西", "36"}, {"山东", "37"},
                {"河南", "41"}, {"湖北", "42"}, {"湖南", "43"}, {"广东", "44"}, {"广西", "45"},
                {"海南", "46"}, {"重庆", "50"}, {"四川", "51"}, {"贵州", "52"}, {"云南", "53"},
                {"西藏", "54"}, {"陕西", "61"}, {"甘肃", "62"}, {"青海", "63"}, {"宁夏", "64"},
                {"新疆", "65"}, {"台湾", "71"}, {"香港", "81"}, {"澳门", "82"}};
        for (String[] p : provinces) {
            CODES.put(p[0], p[1]);
        }
    }

    public static String getprovinceCode(String province) {
        if (StringUtils.isEmpty(province)) {
            return "";
        }
        String name = province.trim();
        // No key is a prefix of another, so at most one entry can match and the HashMap's
        // iteration order cannot change the result. A name that starts with no listed province
        // returns an empty string.
        for (Map.Entry<String, String> entry : CODES.entrySet()) {
            if (name.startsWith(entry.getKey())) {
                return entry.getValue();
            }
        }
        return "";
    }
}
