/*
 * Shared string constants for this bank channel. They cover the transaction codes placed in the
 * request header, the XML element names Packer builds the header from, and the date and time
 * patterns for the header fields. They also fix the GBK encoding that JLBUtils counts byte lengths
 * in and that Parser reads XML with, and the pipe that Parser splits response status on.
 */
package kd.ebg.aqap.banks.jlb.cms.services;

public interface Constants {

    String BIZ_SUCCESS = "0000";
    String BANK_VERSION = "JLB_CMS";
    String ENCODING = "GBK";
    String CODE_QueryBalance = "200108";
    String CODE_QueryDetail = "200110";
    String CODE_Payment = "300001";
    String CODE_PaymentState = "200205";
    String CODE_Batch_Payment = "300006";
    String CODE_Batch_PaymentState = "200202";
    String CODE_Salary = "300002";
    String CODE_SalaryDetail = "200201";
    String ORG_CODE = "90000";  //默认值--90000
    //短流水号的企业代码
    String CMS_CORP_NO = "10000546";  //默认值

    String XML_ap = "ap";
    String XML_head = "head";
    String XML_body = "body";
    String XML_tr_code = "tr_code";
    String XML_cms_corp_no = "cms_corp_no";
    String XML_user_no = "user_no";
    String XML_org_code = "org_code";
    String XML_serial_no = "serial_no";
    String XML_req_no = "req_no";
    String XML_tr_acdt = "tr_acdt";
    String XML_tr_time = "tr_time";
    String XML_channel = "channel";
    String XML_sign = "sign";
    String XML_file_flag = "file_flag";
    String XML_reserved = "reserved";
    String XML_session_id = "session_id";
    String XML_local_ip = "local_ip";
    String XML_mac_addr = "mac_addr";
    String XML_internet_ip = "internet_ip";
    String XML_record_num = "record_num";
    String XML_field_num = "field_num";
    String XML_serial_record = "serial_record";
    String XML_file_name = "file_name";
    /**
     * Packer formats tr_acdt with the yyyyMMdd pattern and tr_time with the HHmmss pattern, both
     * from the same Date.
     */
    String Format_reqDate = "yyyyMMdd";
    String Format_reqTime = "HHmmss";
    String Format_reqDateTime = "yyyyMMddHHmmss";
    String MSG_IsEncrypt = "0";//报文是否加密 0-未加密
    String MSG_Reserved = "0";
    /**
     * This is a single pipe, on which Parser.parserCommonHead splits the response code from the
     * message. The XML part is instead split off on the two-character "|#" marker that
     * Packer.packRequestMsg writes.
     */
    String separator = "|";
}
