package kd.ebg.aqap.banks.hxb.dc.utils;

/**
 * Message constants of the HXB front: fields are joined by '#', loop records by '|', and every
 * request ends with "@@@@".
 */
public interface HXB_DC_Constants {

    String SEPARATOR = "#";

    String CIRCLE_SEPARATOR = "|";

    String END = "@@@@";

    String SUCCESS_CODE = "000000";

    /** Marks the KD detail number inside a payment's remark. */
    String KD_FLAG = "_KD_";
}
