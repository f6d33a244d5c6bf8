// Stand-in for the shaded parquet Strings utility that 056_dc (UOBUtil) imports: no Maven Central
// artifact found here holds this relocated class. Only the member the first commit calls.
package shaded.org.apache.parquet;

public final class Strings {

    private Strings() {
    }

    /** Joins the parts with the separator between them, e.g. join({"a", "b"}, ".") gives "a.b". */
    public static String join(String[] parts, String on) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                sb.append(on);
            }
            sb.append(parts[i]);
        }
        return sb.toString();
    }
}
