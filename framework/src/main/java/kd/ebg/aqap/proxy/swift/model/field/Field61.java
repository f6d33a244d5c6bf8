package kd.ebg.aqap.proxy.swift.model.field;

import java.math.BigDecimal;

/**
 * Field 61, statement line: 6!n[4!n]2a[1!a]15d1!a3!c16x[//16x] and an optional second line
 * [34x]. Components: 1 value date YYMMDD, 2 entry date MMDD, 3 debit/credit mark (C, D, RC, RD,
 * EC, ED), 4 funds code, 5 amount (comma decimal), 6 transaction type (e.g. NTRF), 7 reference
 * for the account owner, 8 reference of the account servicing institution, 9 supplementary
 * details.
 */
public class Field61 extends SwiftField {

    public Field61(String value) {
        String text = value == null ? "" : value;
        int nl = text.indexOf('\n');
        String line = (nl < 0 ? text : text.substring(0, nl)).trim();
        String second = nl < 0 ? null : text.substring(nl + 1).replace("\r", "").trim();

        int pos = 0;
        String valueDate = take(line, pos, 6);
        pos += valueDate == null ? 0 : valueDate.length();

        String entryDate = null;
        if (line.length() >= pos + 4 && isDigits(line.substring(pos, pos + 4))) {
            entryDate = line.substring(pos, pos + 4);
            pos += 4;
        }

        String mark = null;
        for (String candidate : new String[]{"RC", "RD", "EC", "ED", "C", "D"}) {
            if (line.startsWith(candidate, pos)) {
                mark = candidate;
                pos += candidate.length();
                break;
            }
        }

        String fundsCode = null;
        if (pos < line.length() && Character.isLetter(line.charAt(pos))) {
            fundsCode = line.substring(pos, pos + 1);
            pos++;
        }

        int amountEnd = pos;
        while (amountEnd < line.length() && (Character.isDigit(line.charAt(amountEnd)) || line.charAt(amountEnd) == ',')) {
            amountEnd++;
        }
        String amount = line.substring(pos, amountEnd);
        pos = amountEnd;

        String type = take(line, pos, 4);
        pos += type == null ? 0 : type.length();

        String rest = pos < line.length() ? line.substring(pos) : "";
        int slashes = rest.indexOf("//");
        String ownerRef = slashes < 0 ? rest : rest.substring(0, slashes);
        String bankRef = slashes < 0 ? null : rest.substring(slashes + 2);

        components.add(emptyToNull(valueDate));
        components.add(entryDate);
        components.add(mark);
        components.add(fundsCode);
        components.add(emptyToNull(amount));
        components.add(emptyToNull(type));
        components.add(emptyToNull(ownerRef));
        components.add(emptyToNull(bankRef));
        components.add(emptyToNull(second));
    }

    /** Entry date MMDD, or null. */
    public String getComponent2() {
        return getComponent(2);
    }

    /** Debit/credit mark. */
    public String getComponent3() {
        return getComponent(3);
    }

    /** The amount with "," read as the decimal point, or null when absent. */
    public BigDecimal getComponent5AsBigDecimal() {
        String amount = getComponent(5);
        if (amount == null) {
            return null;
        }
        String number = amount.replace(',', '.');
        return new BigDecimal(number.endsWith(".") ? number + "0" : number);
    }

    /** Transaction type identification code. */
    public String getComponent6() {
        return getComponent(6);
    }

    /** Reference for the account owner. */
    public String getComponent7() {
        return getComponent(7);
    }

    private static String take(String s, int from, int count) {
        if (from >= s.length()) {
            return null;
        }
        return s.substring(from, Math.min(s.length(), from + count));
    }

    private static boolean isDigits(String s) {
        return s.chars().allMatch(Character::isDigit);
    }
}
