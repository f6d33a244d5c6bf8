/*
 * Offers text helpers for building Citi bank files. addressSplit cuts a free-text address at
 * spaces into up to four postal address parts and adds them as child elements in namespace ns1 to
 * a JDOM element. formatStringByLength truncates a string, and the static getStrList and substring
 * chop text into fixed-width pieces. Only addressSplit uses the per-instance logger.
 */
package kd.ebg.aqap.banks.citi.dc.utils;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;
import org.jdom2.Namespace;

public class Helper {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(Helper.class);

    /**
     * 地址按BldgNb-StrtNm-TwnNm-CtrySubDvsn的顺序切分填充
     */
    public void addressSplit(Element Cdtr_PstlAdr, String address, Namespace ns1) {

        String strtName = ""; //70
        String BldgNumber = ""; //16
        String twnName = "";//35
        String ctrySubDvsn = ""; //35

        int count = 1; //字段计数
        int addressLength;
        // An empty or null address only logs an error, and no child element is added.
        if (StringUtils.isEmpty(address)) {
            logger.error("地址信息为空！");
            return;
        }
        addressLength = address.length();
        // The four stages run in order within one pass. Each either takes the rest of the address
        // and sets the length to 0, or cuts a piece at the last space inside its width and hands
        // the remainder, leading space included, to the next stage, so the loop body never needs a
        // second pass.
        while (addressLength > 0) {
            if (count == 1) {
                // An address under 40 characters goes whole into StrtNm with no building number.
                // For a 50-character address whose last space within the first 16 is at index 14,
                // BldgNb gets 14 characters and StrtNm the remaining 36.
                if (addressLength >= 40) {
                    String bldgNb = address.substring(0, 16);
                    int cut = bldgNb.lastIndexOf(" ") < 0 ? 16 : bldgNb.lastIndexOf(" ");
                    BldgNumber = bldgNb.substring(0, cut);
                    address = address.substring(cut, addressLength);
                    addressLength = addressLength - cut;
                    count++;
                } else {
                    strtName = address;
                    addressLength = 0;
                }
            }
            if (count == 2) {
                if (addressLength >= 70) {
                    String strtNm = address.substring(0, 70);
                    int cut = strtNm.lastIndexOf(" ") < 0 ? 70 : strtNm.lastIndexOf(" ");
                    strtName = strtNm.substring(0, cut);
                    address = address.substring(cut, addressLength);
                    addressLength = addressLength - cut;
                    count++;
                } else {
                    strtName = address;
                    addressLength = 0;
                }
            }
            if (count == 3) {
                if (addressLength >= 35) {
                    String twnNm = address.substring(0, 35);
                    int cut = twnNm.lastIndexOf(" ") < 0 ? 35 : twnNm.lastIndexOf(" ");
                    twnName = twnNm.substring(0, cut);
                    address = address.substring(cut, addressLength);
                    addressLength = addressLength - cut;
                    count++;
                } else {
                    twnName = address.substring(0, addressLength);
                    addressLength = 0;
                }
            }
            if (count == 4) {
                // Whatever is left after the town stage must be under 35 characters, otherwise the
                // whole call fails with 地址超长.
                if (addressLength < 35) {
                    ctrySubDvsn = address.substring(0, addressLength);
                    addressLength = 0;
                } else {
                    throw EBExceiptionUtil.serviceException(ResManager.loadKDString("地址超长", "Helper_0",
                            "ebg-aqap-banks-citi-dc", new Object[0]));
                }
            }
        }
        // Children are added in the order StrtNm, BldgNb, TwnNm, CtrySubDvsn, and empty parts are
        // left out.
        if (!StringUtils.isEmpty(strtName)) {
            JDomUtils.addChild(Cdtr_PstlAdr, "StrtNm", strtName).setNamespace(ns1);
        }
        if (!StringUtils.isEmpty(BldgNumber)) {
            JDomUtils.addChild(Cdtr_PstlAdr, "BldgNb", BldgNumber).setNamespace(ns1);
        }
        if (!StringUtils.isEmpty(twnName)) {
            JDomUtils.addChild(Cdtr_PstlAdr, "TwnNm", twnName).setNamespace(ns1);
        }
        if (!StringUtils.isEmpty(ctrySubDvsn)) {
            JDomUtils.addChild(Cdtr_PstlAdr, "CtrySubDvsn", ctrySubDvsn).setNamespace(ns1);
        }
    }

    /**
     * 格式化字符串长度
     */
    public String formatStringByLength(String message, Integer length) {
        //截取前N位
        if (!StringUtils.isEmpty(message) && length != null && length >= 0 && message.length() > length) {
            // Cuts only when message is non-empty and longer than a non-null, non-negative length,
            // so ABCDEF with 4 gives ABCD; otherwise message is returned as is.
            message = message.substring(0, length);
        }
        return message;
    }

    /**
     * 按固定长度拆分文本
     *
     * @param inputString 文本内容
     * @param length      子字符串的长度
     * @return 子字符串列表。
     */
    public static List<String> getStrList(String inputString, int length) {
        // The piece count rounds up: ABCDEFG with length 3 gives 2, plus 1 for the remainder, so
        // ABC, DEF, G. An empty string gives an empty list, and length must be positive or the
        // division fails.
        int size = inputString.length() / length;
        if (inputString.length() % length != 0) {
            //如果不能整除，说明除不盡，余数重新放一列
            size += 1;
            return getStrList(inputString, length, size);
        }
        return getStrList(inputString, length, size);
    }

    /**
     * 按固定长度拆分文本
     *
     * @param inputString 文本内容
     * @param length      子字符串的长度
     * @param size        子字符串的个数
     * @return 子字符串列表。
     */
    public static List<String> getStrList(String inputString, int length, int size) {
        List<String> list = new ArrayList<>(10);
        for (int index = 0; index < size; index++) {
            //每隔length个添加到一个list中
            String childStr = substring(inputString, index * length, (index + 1) * length);
            list.add(childStr);
        }
        return list;
    }

    /**
     * 按需裁剪字符串
     *
     * @param str 字符串
     * @param f   开始位置
     * @param t   结束位置
     * @return 裁剪后的新字符串
     */
    public static String substring(String str, int f, int t) {
        // A start beyond the end gives null, a start equal to the length gives an empty string,
        // and an end past the text is clamped to its length.
        if (f > str.length()) {
            return null;
        }
        if (t > str.length()) {
            return str.substring(f, str.length());
        } else {
            return str.substring(f, t);
        }
    }

}
