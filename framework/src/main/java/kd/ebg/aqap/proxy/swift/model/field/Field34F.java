package kd.ebg.aqap.proxy.swift.model.field;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Field 34F, floor limit indicator (3!a[1!a]15d): component 1 the currency, 2 the optional
 * debit/credit mark, 3 the amount (comma decimal).
 */
public class Field34F extends SwiftField {

    private static final Pattern FORMAT = Pattern.compile("^([A-Za-z]{3})([DC])?([0-9,]*)$");

    public Field34F(String value) {
        Matcher m = FORMAT.matcher(value == null ? "" : value.trim());
        if (m.matches()) {
            components.add(m.group(1));
            components.add(m.group(2));
            components.add(emptyToNull(m.group(3)));
        } else {
            components.add(emptyToNull(value == null ? null : value.trim()));
        }
    }

    public String getComponent1() {
        return getComponent(1);
    }
}
