package kd.ebg.aqap.proxy.swift.model.field;

import java.util.ArrayList;
import java.util.List;

/**
 * The components of a parsed tag value; component n is number n from 1. A component the value
 * does not carry is null.
 */
abstract class SwiftField {

    protected final List<String> components = new ArrayList<>();

    protected String getComponent(int number) {
        return number >= 1 && number <= components.size() ? components.get(number - 1) : null;
    }

    /** "[c1, c2, ...]" with an absent component written as "". */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < components.size(); i++) {
            if (i > 0) {
                sb.append(", ");
            }
            String c = components.get(i);
            sb.append(c == null ? "" : c);
        }
        return sb.append(']').toString();
    }

    static String emptyToNull(String s) {
        return s == null || s.isEmpty() ? null : s;
    }
}
