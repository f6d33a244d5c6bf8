/*
 * Supplies helpers for the ICBC CMP deposit conversions: bank text is wrapped in Check tags, and
 * status codes are looked up in a table of localized messages that is filled once when the class
 * initializes. A blank explanation falls back to a fixed remark. The deposit term check tells the
 * current-to-fixed packer which terms to reject before anything is sent.
 */
package kd.ebg.aqap.banks.icbc.cmp.service.curandfixed;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.utils.string.StringUtils;

public class PriCafUtil {

    /**
     * Holds twelve entries keyed by the strings "0" to "11", so the initial capacity of 12 matches
     * the table.
     */
    private static Map<String, String> staMap = new HashMap<>(12);

    static {
        staMap.put("0", ResManager.loadKDString("提交成功，等待银行答复。", "PriCafUtil_0", "ebg-aqap-banks-icbc-cmp"));
        staMap.put("1", ResManager.loadKDString("授权成功等待银行答复。", "PriCafUtil_1", "ebg-aqap-banks-icbc-cmp"));// 授权成功等待银行答复
        staMap.put("2", ResManager.loadKDString("等待授权", "PriCafUtil_2", "ebg-aqap-banks-icbc-cmp"));
        staMap.put("3", ResManager.loadKDString("等待二次授权", "PriCafUtil_3", "ebg-aqap-banks-icbc-cmp"));
        staMap.put("4", ResManager.loadKDString("等待银行答复", "PriCafUtil_4", "ebg-aqap-banks-icbc-cmp"));
        staMap.put("5", ResManager.loadKDString("主机返回待处理。", "PriCafUtil_5", "ebg-aqap-banks-icbc-cmp"));
        staMap.put("6", ResManager.loadKDString("被银行拒绝", "PriCafUtil_6", "ebg-aqap-banks-icbc-cmp"));
        staMap.put("7", ResManager.loadKDString("处理成功", "PriCafUtil_7", "ebg-aqap-banks-icbc-cmp"));
        staMap.put("8", ResManager.loadKDString("指令被授权拒绝。", "PriCafUtil_8", "ebg-aqap-banks-icbc-cmp"));
        staMap.put("9", ResManager.loadKDString("银行正在处理", "PriCafUtil_9", "ebg-aqap-banks-icbc-cmp"));
        staMap.put("10", ResManager.loadKDString("预约指令", "PriCafUtil_10", "ebg-aqap-banks-icbc-cmp"));
        staMap.put("11", ResManager.loadKDString("预约取消", "PriCafUtil_11", "ebg-aqap-banks-icbc-cmp"));


    }

    /**
     * A code outside the table, or null, gives a null lookup, which string concatenation renders
     * as "<Check>null</Check>".
     */
    public static String getStaMsg(String sta) {
        return "<Check>" + staMap.get(sta) + "</Check>";
    }

    public static String getBankMsg(String msg) {
        return "<Check>" + msg + "</Check>";
    }

    /**
     * When StringUtils.isEmpty treats the explanation as empty, the literal "Remark" is sent, so
     * the Remark field is never left blank.
     */
    public static String getRemark(String Exp) {
        if (StringUtils.isEmpty(Exp))
            return "Remark";
        return Exp;
    }

    /**
     * The result is inverted: true means the term is not allowed. For example, "6" gives false and
     * passes, while "24" or null gives true, and the caller then throws.
     */
    public static boolean checkTermVal(String termVal){
      if("3".equalsIgnoreCase(termVal)||"6".equalsIgnoreCase(termVal)||"12".equalsIgnoreCase(termVal)){
          return false;
      }
      return true;
    }

}
