/*
 * Shared constants for this bank's messages: response codes, the body element name and date and
 * time formatters.
 */
package kd.ebg.aqap.banks.bcs.cmp.utils;

import java.time.format.DateTimeFormatter;

public class Constant {
    /**
     * Parser.payResponse compares this with the "succ_flag_ret_code" string that Parser.parser
     * builds, so it means succ_flag "0" and ret_code "0000".
     */
    public static final String SUCCESS_CODE = "0_0000";
    public static final String SUCCESS_CODE_1 = "S_000000000000";
    public static final String DETAIL_SIZE = "10";

    public static final String BODY = "body";

    public static final DateTimeFormatter dateFormat = DateTimeFormatter.ofPattern("yyyyMMdd");
    public static final DateTimeFormatter timeFormat = DateTimeFormatter.ofPattern("HHmmss");
    public static final DateTimeFormatter dateTimeFormat = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
}
