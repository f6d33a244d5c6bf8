/*
 * Reads the bank's reply. parseRecvMsg strips the 12-character frame prefix to leave the XML, and
 * parseResponeCode turns the head of the parsed root into a BankResponse. The response code joins
 * succ_flag and ret_code with an underscore, and ret_info becomes the message.
 */
package kd.ebg.aqap.banks.zsb.dc.services;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.jdom2.Element;

/**
 * 响应报文：去掉 12 位报文头后为 ap/head + body；返回码为 succ_flag + "_" + ret_code，成功为 0_0000。
 */
public class ZSB_DC_Parser {

    public static BankResponse parseResponeCode(Element root) {
        Element head = root.getChild("head");
        if (head == null) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行响应报文缺少head节点。", "ZSB_DC_Parser_0", "ebg-aqap-banks-zsb-dc"));
        }
        BankResponse rsp = new BankResponse();
        // getChildTextTrim gives null for a missing child, so a head without succ_flag yields a
        // code that starts with "null_".
        rsp.setResponseCode(head.getChildTextTrim("succ_flag") + "_" + head.getChildTextTrim("ret_code"));
        rsp.setResponseMessage(head.getChildTextTrim("ret_info"));
        return rsp;
    }

    /**
     * 去掉 10 位长度和 2 位标志；空报文返回空串。
     */
    public static String parseRecvMsg(String msg) {
        if (StringUtils.isEmpty(msg)) {
            return "";
        }
        // The prefix is cut by characters, not bytes; it is all digits, so both counts agree. A
        // reply shorter than 12 characters is rejected and shown in the message.
        if (msg.length() < 12) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行响应报文长度不足：%s", "ZSB_DC_Parser_1", "ebg-aqap-banks-zsb-dc"), msg));
        }
        return msg.substring(12);
    }
}
