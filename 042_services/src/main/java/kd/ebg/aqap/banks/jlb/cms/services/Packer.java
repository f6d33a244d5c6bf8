/*
 * Builds request messages. createCommonHead returns an ap root whose head carries the transaction
 * code, the requester serial, the current date and time, channel "5" and the compression flag,
 * with the other header fields empty and an empty body. packRequestMsg joins a transaction code
 * and a payload with "|#", the same marker Parser.getRespXml splits replies on.
 */
package kd.ebg.aqap.banks.jlb.cms.services;

import java.util.Date;

import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class Packer {

    /**
     * 拼装公用请求报文头
     */
    public static Element createCommonHead(String tr_code, String req_no, String file_flag) {
        Element ap = JDomUtils.createRoot(Constants.XML_ap);
        Element head = JDomUtils.addChild(ap, Constants.XML_head);
        JDomUtils.addChild(head, Constants.XML_tr_code, tr_code);  //交易代码
        JDomUtils.addChild(head, Constants.XML_cms_corp_no, "");  //短流水号的企业代码
        JDomUtils.addChild(head, Constants.XML_user_no, "");  //操作员号 //空
        JDomUtils.addChild(head, Constants.XML_org_code, "");  //提交行号  //空
        JDomUtils.addChild(head, Constants.XML_serial_no, "");
        JDomUtils.addChild(head, Constants.XML_req_no, req_no); //请求方流水号
        // A single Date is used for both fields, so the date and time agree even when the clock
        // crosses midnight.
        Date d = new Date();
        JDomUtils.addChild(head, Constants.XML_tr_acdt, DateTimeUtils.format(d, Constants.Format_reqDate)); //请求方交易日期  yyyyMMdd
        JDomUtils.addChild(head, Constants.XML_tr_time, DateTimeUtils.format(d, Constants.Format_reqTime)); //请求方交易时间  HHmmss
        JDomUtils.addChild(head, Constants.XML_channel, "5");  //渠道标识
        JDomUtils.addChild(head, Constants.XML_sign, "");
        JDomUtils.addChild(head, Constants.XML_file_flag, file_flag);  //判断报文是否压缩 0-不压缩 1-压缩
        JDomUtils.addChild(head, Constants.XML_reserved, "");
        // The body element is left empty and is reached through the returned root to add business
        // fields.
        JDomUtils.addChild(ap, Constants.XML_body);

        return ap;
    }

    /**
     * For example, ("200108", "<ap>…</ap>") gives "200108|#<ap>…</ap>".
     */
    public static String packRequestMsg(String trans_code, String signData) {
        StringBuilder buffer = new StringBuilder();
        buffer.append(trans_code);
        buffer.append("|#");
        buffer.append(signData);
        return buffer.toString();
    }
}
