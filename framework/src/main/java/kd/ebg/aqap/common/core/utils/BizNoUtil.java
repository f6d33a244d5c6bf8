package kd.ebg.aqap.common.core.utils;

/**
 * The "KD" mark that links a bank record back to a gateway payment: an id joined to a remark,
 * and read back out of it.
 */
public class BizNoUtil {

    /** Put before an id sent alone. */
    public static final String PREFIX = "KD_";

    /** Between the remark and the id when both are sent. */
    public static final String SEPARATOR = "_KD_";

    private BizNoUtil() {
    }

    /** "KD_" + id */
    public static String prefix_cont(String id) {
        return PREFIX + id;
    }

    /** remark + "_KD_" + id (a null remark counts as ""). */
    public static String cont(String id, String msg) {
        return (msg == null ? "" : msg) + SEPARATOR + id;
    }

    /** The id after the last "_KD_" of text, or null when there is none. */
    public static String getId(String text) {
        int index = text == null ? -1 : text.lastIndexOf(SEPARATOR);
        return index < 0 ? null : text.substring(index + SEPARATOR.length());
    }

    /** The remark before the last "_KD_" of text, or the whole text when there is none. */
    public static String getMsg(String text) {
        int index = text == null ? -1 : text.lastIndexOf(SEPARATOR);
        return index < 0 ? text : text.substring(0, index);
    }
}
