/*
 * Holds the shared constants of the SPDB open-platform version. These cover the version ID and
 * short name, HTTP header names and signing content types, packet element names, paging parameter
 * names, the success return code, the debit and credit flags, and transaction codes.
 */
package kd.ebg.aqap.banks.spdb.opa.constants;

/**
 * 浦发开放平台版常量
 */
public class Constants {
    /**
     * Must equal the "SPDB_OPA" literal used in SpdbOPAMetaDataImpl, since BankBusinessConfig
     * reports this value.
     */
    public static final String bankVersionId = "SPDB_OPA";

    public static final String bankShortName = "SPDB";

    public static final String EXPLANATION_PREFIX = "_KD_";

    /**
     * Same key as the unified social credit code entry in the login config.
     */
    public static final String UNF_SOC_CRDT_NO = "unfSocCrdtNo";


    public static final String CONTENT_TYPE = "Content-Type";

    public static final String CONTENT_LENGTH = "Content-Length";

    public static final String EL_HEAD = "head";
    public static final String EL_BODY = "body";
    public static final String EL_SIGNATURE = "signature";
    public static final String EL_PACKET = "packet";

    public static final String ACCT_LIST = "acctList";

    public static final String LISTS = "lists";
    public static final String LIST = "list";

    public static final String NAME = "name";
    public static final String TRANS_CODE = "transCode";
    public static final String SIGN_FLAG = "signFlag";
    /**
     * Same key as the read-only masterID login config entry.
     */
    public static final String MASTER_ID = "masterID";
    public static final String PACKET_ID = "packetID";
    public static final String TIME_STAMP = "timeStamp";


    //分页查询
    public static final String ACCT_NO = "acctNo";
    public static final String BEGIN_DATE = "beginDate";
    public static final String END_DATE = "endDate";
    public static final String QUERY_NUMBER_KEY = "queryNumber";
    public static final String BEGIN_NUMBER = "beginNumber";

    public static final String CONTENT_TYPE_SIGN = "INFOSEC_SIGN/1.0";
    /**
     * Signing and signature verification use two distinct Content-Type values.
     */
    public static final String CONTENT_TYPE_VERIFY_SIGN = "INFOSEC_VERIFY_SIGN/1.0"; //验签用的Content-Type类型

    //浦发接口的返回编码
    public static final String RETURN_CODE_SUCC = "AAAAAAA";//成功


    /**
     * The bank's tranFlag values, which the detail number rule maps to cdFlag.
     */
    public static final String TRAN_FLAG_DEBIT = "0";//借
    public static final String TRAN_FLAG_Credit = "1";//贷

    public static final int QUERY_NUMBER = 20;
    /**
     * Groups the transaction codes, one for the balance query and one for the detail query.
     */
    public static class TransCode {
        public static final String BALANCE_EYC2 = "EYC2";//余额查询
        public static final String DETAILS_EYC4 = "EYC4";//明细查询
    }
}
