/*
 * Parses a SWIFT MT942 text block into tags, folding lines that continue a tag's value into that
 * tag, and checks that the field classes split tag values into components. It then uses
 * SwiftTagsUtils to find each :61: statement line and the :86: that may follow it.
 */
package kd.ebg.aqap.proxy.swift.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.ebg.aqap.proxy.swift.model.SwiftTextBlock;
import kd.ebg.aqap.proxy.swift.model.Tag;
import kd.ebg.aqap.proxy.swift.model.field.Field25;
import kd.ebg.aqap.proxy.swift.model.field.Field34F;
import kd.ebg.aqap.proxy.swift.model.field.Field61;
import kd.ebg.aqap.proxy.swift.model.field.Field86;

class SwiftTagsUtilsTest {

    /**
     * Nine tags: 20, 25, 28C, 34F, 13D, 61, 86, 61, 90D. The "SUPPLEMENTARY" and "LTD/..." lines
     * begin without a colon and continue the tag before them, and "-}" closes block 4.
     */
    private static final String MT942 = "{4:\n"
            + ":20:STMT0001\n"
            + ":25:12345678\n"
            + ":28C:1/1\n"
            + ":34F:USD0,\n"
            + ":13D:2403151200+0800\n"
            + ":61:2403150315D1250,5NTRFPAY000123//BREF9\n"
            + "SUPPLEMENTARY\n"
            + ":86:/BI/987654/BN/ACME\n"
            + "LTD/AB/SOME BANK/\n"
            + ":61:240315RC10,NMSCNONREF\n"
            + ":90D:1USD1250,5\n"
            + "-}";

    @Test
    void parsesTagsWithContinuationLinesAndFields() {
        SwiftTextBlock block = new SwiftTextBlock();
        block.setUnParserText(MT942);
        block.parserText();
        List<Tag> tags = block.getTags();

        // The two continuation lines add no tags of their own.
        assertEquals(9, tags.size());
        assertEquals("12345678", new Field25(block.getTagValue("25")).getComponent1());
        assertEquals("USD", new Field34F(block.getTagValue("34F")).getComponent1());
        // The continuation is joined to the tag value with its newline kept.
        assertEquals("/BI/987654/BN/ACME\nLTD/AB/SOME BANK/", block.getTagValue("86"));
        // An absent tag yields null rather than an exception.
        assertNull(block.getTagValue("62F"));

        int[] index = SwiftTagsUtils.getTagsIndex(tags, "61");
        // The indexes are zero-based: 20=0, 25=1, 28C=2, 34F=3, 13D=4, 61=5, 86=6, 61=7, 90D=8.
        assertArrayEquals(new int[]{5, 7}, index);
        Field61 first = new Field61(tags.get(index[0]).getTagValue());
        assertEquals("0315", first.getComponent2());
        assertEquals("D", first.getComponent3());
        // The SWIFT decimal comma in "1250,5" becomes 1250.5.
        assertEquals(new BigDecimal("1250.5"), first.getComponent5AsBigDecimal());
        assertEquals("NTRF", first.getComponent6());
        assertEquals("PAY000123", first.getComponent7());
        // The split, traced: 240315 | 0315 | D | empty | 1250,5 | NTRF | PAY000123 | BREF9 after
        // "//" | the continuation line.
        assertEquals("[240315, 0315, D, , 1250,5, NTRF, PAY000123, BREF9, SUPPLEMENTARY]", first.toString());

        Field61 second = new Field61(tags.get(index[1]).getTagValue());
        // Here the 6-digit date is followed directly by "RC", so there is no second date.
        assertNull(second.getComponent2());
        assertEquals("RC", second.getComponent3());
        // BigDecimal equality compares scale too, so "10," must come out as 10.0 with one decimal
        // place; 10 would fail.
        assertEquals(new BigDecimal("10.0"), second.getComponent5AsBigDecimal());
        assertEquals("NONREF", second.getComponent7());

        // only the tag right after a :61: is its :86:
        Tag info = SwiftTagsUtils.getTagBetween(tags, "86", index[0], index[0] + 1);
        // The :86: at index 6 sits just after the :61: at 5, and its first component is only the
        // first line of the value.
        assertEquals("/BI/987654/BN/ACME", new Field86(info.getTagValue()).getComponents().get(0));
        // After the :61: at 7 comes :90D:, so nothing is found.
        assertNull(SwiftTagsUtils.getTagBetween(tags, "86", index[1], index[1] + 1));
    }
}
