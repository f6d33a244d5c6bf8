package kd.ebg.aqap.proxy.swift.model.field;

/**
 * Field 25, account identification: component 1 the account (first line), component 2 a BIC on
 * a second line (25P) if present.
 */
public class Field25 extends SwiftField {

    public Field25(String value) {
        String[] lines = value == null ? new String[0] : value.split("\r?\n");
        components.add(lines.length > 0 ? emptyToNull(lines[0].trim()) : null);
        components.add(lines.length > 1 ? emptyToNull(lines[1].trim()) : null);
    }

    public String getComponent1() {
        return getComponent(1);
    }
}
