// Stand-in for the platform's API that the program calls; not the platform itself.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.Values;

/**
 * A query condition "field op value"; further conditions joined with and().
 * Operators: =, !=, <>, >, >=, <, <=, in, like (with % and _).
 */
public class QFilter {
    private static final Pattern TERM = Pattern.compile(
            "^\\s*([\\w.]+)\\s*(>=|<=|!=|<>|=|>|<|\\bin\\b|\\blike\\b)\\s*(.*?)\\s*$",
            Pattern.CASE_INSENSITIVE);

    private final String field;
    private final String op;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String field, String op, Object value) {
        this.field = field;
        this.op = op.trim().toLowerCase();
        this.value = value;
        // Only these nine operators are accepted here, and any other throws
        // IllegalArgumentException. The platform's QFilter also takes operators such as not in,
        // not like and is null, so a condition written with them fails in this stub.
        if (!this.op.matches(">=|<=|!=|<>|=|>|<|in|like")) {
            throw new IllegalArgumentException("unsupported operator: " + op);
        }
    }

    /** Parses "a = ? and b >= ? and c = 'x'": terms joined by "and", each "?" taking the next parameter. */
    public static QFilter of(String expression, Object... params) {
        QFilter first = null;
        int next = 0;
        for (String term : expression.split("(?i)\\s+and\\s+")) {
            Matcher m = TERM.matcher(term);
            if (!m.matches()) {
                throw new IllegalArgumentException("cannot read condition: " + term);
            }
            String text = m.group(3);
            Object value;
            if ("?".equals(text)) {
                value = params[next++];
            } else if (text.length() >= 2 && text.startsWith("'") && text.endsWith("'")) {
                value = text.substring(1, text.length() - 1).replace("''", "'");
            } else {
                value = text;
            }
            QFilter filter = new QFilter(m.group(1), m.group(2), value);
            if (first == null) {
                first = filter;
            } else {
                first.and(filter);
            }
        }
        return first;
    }

    /**
     * Conditions can only be joined with and, which evaluates each joined filter in turn. This
     * stub has no or, which the platform's QFilter also offers.
     */
    public QFilter and(QFilter other) {
        ands.add(other);
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    /** Whether the entity meets this condition and every condition joined to it. */
    public boolean test(DynamicObject row) {
        if (!testSelf(row.get(field))) {
            return false;
        }
        for (QFilter f : ands) {
            if (!f.test(row)) {
                return false;
            }
        }
        return true;
    }

    private boolean testSelf(Object v) {
        switch (op) {
            case "=":
                return Values.same(v, value);
            case "!=":
            case "<>":
                return !Values.same(v, value);
            case "in":
                for (Object x : items(value)) {
                    if (Values.same(v, x)) {
                        return true;
                    }
                }
                return false;
            case "like":
                return v != null && value != null && like(Values.text(v), Values.text(value));
            default:
                if (v == null || value == null) {
                    return false;
                }
                int c = Values.compare(v, value);
                return ">".equals(op) ? c > 0 : ">=".equals(op) ? c >= 0 : "<".equals(op) ? c < 0 : c <= 0;
        }
    }

    private static Collection<?> items(Object value) {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        return Arrays.asList(value);
    }

    private static boolean like(String text, String pattern) {
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(text).matches();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(field + " " + op + " " + value);
        for (QFilter f : ands) {
            sb.append(" and ").append(f);
        }
        return sb.toString();
    }
}
