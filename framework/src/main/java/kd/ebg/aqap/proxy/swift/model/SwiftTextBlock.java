package kd.ebg.aqap.proxy.swift.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The text block (block 4) of a SWIFT message such as MT940 or MT942:
 * <pre>
 * {4:
 * :20:REF
 * :86:first line
 * second line
 * -}
 * </pre>
 * {@link #parserText()} reads the text set by {@link #setUnParserText(String)} into tags, in
 * order. A line ":nn:" or ":nna:" (two digits and an optional letter) starts a tag; any other
 * line continues the value of the tag before it. The "{4:" opening and the "-}" closing are
 * optional; lines before the first tag are ignored.
 */
public class SwiftTextBlock {

    private static final Pattern TAG_LINE = Pattern.compile("^:(\\d{2}[A-Za-z]?):(.*)$");

    private String unParserText;
    private final List<Tag> tags = new ArrayList<>();

    public void setUnParserText(String unParserText) {
        this.unParserText = unParserText;
    }

    /** Parses the text into tags, replacing those of an earlier parse. */
    public void parserText() {
        tags.clear();
        if (unParserText == null) {
            return;
        }
        Tag current = null;
        for (String raw : unParserText.split("\r?\n|\r")) {
            String line = raw;
            if (line.startsWith("{4:")) {
                line = line.substring(3);
                if (line.isEmpty()) {
                    continue;
                }
            }
            if ("-}".equals(line.trim()) || "-".equals(line.trim())) {
                break;
            }
            Matcher m = TAG_LINE.matcher(line);
            if (m.matches()) {
                current = new Tag(m.group(1).toUpperCase(), m.group(2));
                tags.add(current);
            } else if (current != null) {
                current.appendLine(line);
            }
        }
    }

    /** The tags in their order in the block. */
    public List<Tag> getTags() {
        return Collections.unmodifiableList(tags);
    }

    /** The value of the first tag of that name, or null. */
    public String getTagValue(String name) {
        for (Tag tag : tags) {
            if (tag.getName().equalsIgnoreCase(name)) {
                return tag.getTagValue();
            }
        }
        return null;
    }
}
