/*
 * Builds outgoing messages. createCommonHead returns an ap root that holds a filled head followed
 * by an empty body. packRequestMsg joins a transaction code and signed data into the string sent
 * to the bank.
 */
package kd.ebg.aqap.banks.jxnsb.cmp.services;

import java.util.Date;

import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 打包类：将请求变成银行专用结构
 */
public class Packer implements Constants {
    /**
     * 创建报文头部
     *
     * @param tr_code
     *            交易代码
     * @param req_no
     *            请求流水号
     * @param file_flag
     *            文件标识
     * @return 含报文头和空报文体的根节点
     */
    public static Element createCommonHead(String tr_code, String req_no, String file_flag) {
        Element ap = JDomUtils.createRoot(XML_ap);

        // 头信息
        Element head = JDomUtils.addChild(ap, XML_head);

        // tr_code and req_no come from the caller. The corporate, user, org, serial, sign and
        // reserved fields are written as empty strings.
        JDomUtils.addChild(head, XML_tr_code, tr_code);
        JDomUtils.addChild(head, XML_cms_corp_no, "");
        JDomUtils.addChild(head, XML_user_no, "");
        JDomUtils.addChild(head, XML_org_code, "");
        JDomUtils.addChild(head, XML_serial_no, "");
        JDomUtils.addChild(head, XML_req_no, req_no);

        // A single Date feeds both tr_acdt (yyyyMMdd) and tr_time (HHmmss), so the date and the
        // time come from the same moment, even across midnight.
        Date d = new Date();
        JDomUtils.addChild(head, XML_tr_acdt, DateTimeUtils.format(d, Format_reqDate));
        JDomUtils.addChild(head, XML_tr_time, DateTimeUtils.format(d, Format_reqTime));
        // 渠道
        JDomUtils.addChild(head, XML_channel, "5");
        JDomUtils.addChild(head, XML_sign, "");
        JDomUtils.addChild(head, XML_file_flag, file_flag);
        JDomUtils.addChild(head, XML_reserved, "");

        // 报文体
        JDomUtils.addChild(ap,XML_body);

        // Returns the root element, so callers reach the body as a child of ap.
        return ap;
    }
    /**
     * 组装请求报文：交易代码 + "|#" + 签名数据
     *
     * @param trans_code  交易代码
     * @param signData  签名
     * @return  签名组成的报文
     */
    public static String packRequestMsg(String trans_code,String signData){

        // For code 300001 and signed data S, the result is "300001|#S". Parser.getRespXml splits
        // replies on the same "|#" marker.
        StringBuilder buffer = new StringBuilder();

        buffer.append(trans_code);
        buffer.append("|#");
        buffer.append(signData);

        return buffer.toString();
    }
}
