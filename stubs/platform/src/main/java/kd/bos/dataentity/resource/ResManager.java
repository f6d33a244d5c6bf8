// Stand-in for the platform's API that the program calls; not the platform itself.
package kd.bos.dataentity.resource;

/** Returns the given text; formats it only when arguments are given. */
public final class ResManager {
    private ResManager() {
    }

    public static String loadKDString(String text, String key, String project, Object... args) {
        if (text == null || args == null || args.length == 0) {
            return text;
        }
        return String.format(text, args);
    }
}
