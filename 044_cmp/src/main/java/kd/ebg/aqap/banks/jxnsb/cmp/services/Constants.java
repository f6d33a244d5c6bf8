/*
 * Holds the constants shared by Packer and Parser, which implement this interface so they can use
 * the names without qualifying them. It covers the transaction codes, the success code, the
 * message element names, the date formats and the message flags.
 */
package kd.ebg.aqap.banks.jxnsb.cmp.services;

public interface Constants {

    // 业务成功代码
    String BIZ_SUCCESS = "0000";

    // 行内协议版本号 QLB_CMS
    String BANK_VERSION = "QLB_CMS";

    // 都为GBK编码，所有包，所有节点
    String ENCODING = "GBK";

    // 交易代码
    // 余额查询
    String CODE_QueryBalance = "200108";
    // 明细查询
    String CODE_QueryDetail = "200110";
    // 即时单笔付款
    String CODE_Payment = "300001";
    // 即时单笔付款状态查询请求发送
    String CODE_PaymentState = "200205";
    // 即时批量付款
    String CODE_Batch_Payment = "300006";
    // 即时批量付款状态查询请求发送
    String CODE_Batch_PaymentState = "200202";
    // 代发工资请求发送
    String CODE_Salary = "300002";
    // 代发工资明细查询
    String CODE_SalaryDetail = "200201";

    // 机构号
    String ORG_CODE = "90000";
    // 客户号
    String CMS_CORP_NO = "10000546";

    // 以下为XML元素，每个报文都有
    // 根节点
    String XML_ap = "ap";
    // 头节点
    String XML_head = "head";
    // 报文体
    String XML_body = "body";

    /**
     * Head element names, which Packer.createCommonHead writes in this order.
     */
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

    /**
     * Element names for the session and client network fields.
     */
    String XML_session_id = "session_id";//AP  请求返回标识
    String XML_local_ip = "local_ip";//本地IP
    String XML_mac_addr = "mac_addr";//MAC地址
    String XML_internet_ip = "internet_ip";//接入IP地址


    /**
     * Body element names for list replies: the record count, the field count, the record table and
     * the file name.
     */
    String XML_record_num = "record_num"; //记录数
    String XML_field_num = "field_num"; //字段个数
    String XML_serial_record = "serial_record"; //返回报文体表单名称
    String XML_file_name = "file_name"; //文件名称



    // 请求日期(格式：YYYYMMDD)
    String Format_reqDate = "yyyyMMdd";
    // 请求时间(格式：HHMMSS)
    String Format_reqTime = "HHmmss";
    // 请求日期时间(格式：yyyyMMddHHmmss)
    String Format_reqDateTime = "yyyyMMddHHmmss";

    // 穿透式报文，不加密
    String MSG_IsEncrypt = "0";
    // 穿透式报文，不保留
    String MSG_Reserved = "0";
    // 分隔符
    String separator = "|";

    String JXNSBSERIALNO = "JXNSBSerialNo";
}
