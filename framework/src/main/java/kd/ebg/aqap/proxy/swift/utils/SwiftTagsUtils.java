package kd.ebg.aqap.proxy.swift.utils;

import java.util.List;
import java.util.stream.IntStream;

import kd.ebg.aqap.proxy.swift.model.Tag;

/**
 * Finding tags in the tag list of a SWIFT text block.
 */
public class SwiftTagsUtils {

    private SwiftTagsUtils() {
    }

    /** The positions in tags of every tag of that name, in order; none gives an empty array. */
    public static int[] getTagsIndex(List<Tag> tags, String name) {
        return IntStream.range(0, tags == null ? 0 : tags.size())
                .filter(i -> tags.get(i).getName().equalsIgnoreCase(name))
                .toArray();
    }

    /**
     * The first tag of that name at a position from start to end (both included, clamped to the
     * list), or null. With start = the index of a :61: and end = start + 1 it is the :86: right
     * after that statement line.
     */
    public static Tag getTagBetween(List<Tag> tags, String name, int start, int end) {
        if (tags == null) {
            return null;
        }
        for (int i = Math.max(0, start); i <= Math.min(end, tags.size() - 1); i++) {
            if (tags.get(i).getName().equalsIgnoreCase(name)) {
                return tags.get(i);
            }
        }
        return null;
    }
}
