package kd.ebg.aqap.proxy.swift.model;

/**
 * One tag of a SWIFT text block: its name (e.g. "61", "34F") and its value, whose continuation
 * lines are joined with "\n".
 */
public class Tag {

    private final String name;
    private String tagValue;

    public Tag(String name, String tagValue) {
        this.name = name;
        this.tagValue = tagValue;
    }

    public String getName() {
        return name;
    }

    public String getTagValue() {
        return tagValue;
    }

    void appendLine(String line) {
        tagValue = tagValue + "\n" + line;
    }

    @Override
    public String toString() {
        return ":" + name + ":" + tagValue;
    }
}
