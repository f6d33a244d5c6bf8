/*
 * Holds shared protocol constants: the success code "0000", the version id, the GBK response
 * encoding, six transaction codes and the "@KD" mark. The packer and parser implement this
 * interface so they can use these names unqualified.
 */
package kd.ebg.aqap.banks.qlb.dc.service;

public interface QLB_Constants {


    //成功的code
    String BIZ_SUCCESS = "0000";
    //银行大版本号
    String BANK_VERSION = "QLB_DC";
    String ENCODING = "GBK";

    //企业余额查询交易代码
    String BALANCE_TRANCODE = "CBE001";
    //企业交易明细查询交易代码
    String DETAIL_TRANCODE = "CBE002";
    //企业内转账交易代码
    String PAY_INNER_TRANCODE = "CBE003";
    //企业行外转账交易代码
    String PAY_OUTER_TRANCODE = "CBE004";
    //企业支付交易状态查询代码
    String QUERY_PAY_TRANCODE = "CBE005";
    //企业新交易明细查询交易代码
    String DETAIL_TRANCODE_NEW = "CBE008";

    //银企确认标识 KD
    String KDFLAG = "@KD";

}
