package kd.ebg.aqap.banks.bcs.dc.util;

/**
 * Transaction codes and fixed values of the BCS direct-connection front ("code|#xml" requests,
 * "code|message|#xml" replies, GBK).
 */
public interface Constants {
    /** Reply code of an accepted request. */
    String SUCCESS_CODE = "0000";
    /** Charset of the front's messages. */
    String CHARSET = "GBK";
    /** Field separator of the record lists (serial_record and downloaded files). */
    String FIELD_SEPARATOR = "|";

    /** 账户余额查询 */
    String TODAY_BALANCE = "200108";
    /** 账户交易明细查询 */
    String DETAIL = "200110";
    /** 单笔转账 */
    String COMPANY_PAY = "200001";
    /** 单笔转账结果查询 */
    String COMPANY_QUERY_PAY = "200003";
    /** 代发工资 (the salary interface the bank business configuration names) */
    String SALARY_PAY = "300002";
    /** 代发工资结果查询 */
    String SALARY_QUERY_PAY = "300003";

    /** Result states of a transfer or a salary record: 9 success, 6 failure, 3 in process. */
    String STAT_SUCCESS = "9";
    String STAT_FAIL = "6";
    String STAT_DOING = "3";
}
