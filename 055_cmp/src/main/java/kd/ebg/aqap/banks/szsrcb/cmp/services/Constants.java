package kd.ebg.aqap.banks.szsrcb.cmp.services;

/**
 * Codes and element names of the SZSRCB_CMP messages; Parser implements this interface to use them
 * without a prefix.
 */
public interface Constants {

    /** succ_flag + "_" + ret_code of a successful answer. */
    String SUCCESS_CODE = "0_0000";

    String ENCODING = "GBK";

    /** 实时余额 */
    String CODE_BALANCE = "03020101A0008";
    /** 账户明细 */
    String CODE_DETAIL = "03020101A0007";
    /** 行内转账 */
    String CODE_SAME_BANK_PAY = "03020104B0210";
    /** 跨行转账 */
    String CODE_OTHER_BANK_PAY = "03020104B0211";
    /** 交易查证 */
    String CODE_PAY_QUERY = "03020104A0239";

    String XML_ap = "ap";
    String XML_head = "head";
    String XML_body = "body";

    /** Length of the frame head: 10 digits of length and the two-character "00" flag. */
    int FRAME_HEAD_LENGTH = 12;
}
