package kd.ebg.aqap.proxy.swift.model.field;

import java.util.ArrayList;
import java.util.List;

/**
 * Field 86, information to the account owner (6*65x): one component per line.
 */
public class Field86 extends SwiftField {

    public Field86(String value) {
        if (value != null) {
            for (String line : value.split("\r?\n")) {
                components.add(line);
            }
        }
    }

    /** The lines of the field, in order. */
    public List<String> getComponents() {
        return new ArrayList<>(components);
    }
}
