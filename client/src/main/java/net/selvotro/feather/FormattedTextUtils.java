/*
 * Helpers for class_5481 text. The text is walked by passing it a visitor that receives a
 * position, a class_2583 style and a code point for each character. Counting, slicing, searching
 * and width measuring all walk the text this way. AtomicInteger counters are used because the
 * visitor lambdas cannot reassign local variables. Results are rebuilt as new visitor-driven
 * class_5481 values.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import net.minecraft.class_2583;
import net.minecraft.class_5481;

public class FormattedTextUtils {

    /**
     * Matches a section sign followed by one of 0-9, A-F, K-O or R, in either case.
     */
    public static final String STYLE_CODE_PATTERN_STRING = "(?i)§[0-9A-FK-OR]";
    public static final Pattern STYLE_CODE_PATTERN = Pattern.compile(STYLE_CODE_PATTERN_STRING);


    public static class_5481 subSequence(class_5481 text, int start, int end) {
        List<class_2583> styles = new ArrayList<>();
        List<Integer> codePoints = new ArrayList<>();

        // Positions are counted by visits, not taken from the visitor's i argument.
        AtomicInteger index = new AtomicInteger(0);

        // Keeps entries whose visit count lies in the half-open range [start, end); for example,
        // start 1 and end 3 on "abcd" keeps "bc". Out-of-range or reversed bounds give fewer
        // entries or none.
        text.accept((i, style, codePoint) -> {
            if (index.get() >= start && index.get() < end) {
                styles.add(style);
                codePoints.add(codePoint);
            }

            index.getAndIncrement();

            return true;
        });

        // The kept entries are copied now, so the result replays a snapshot numbered from 0 and
        // never walks the original text again.
        return visitor -> {
            for (int i = 0; i < codePoints.size(); i++) {
                visitor.accept(i, styles.get(i), codePoints.get(i));
            }

            return true;
        };
    }

    /**
     * Counts one per visit of the text.
     */
    public static int length(class_5481 text) {
        AtomicInteger index = new AtomicInteger(0);

        text.accept((i, style, codePoint) -> {
            index.getAndIncrement();
            return true;
        });

        return index.get();
    }

    /**
     * Finds a width break at max width
     * @param text Text to measure
     * @param maxWidth Max width to find a width break at
     * @return The index where the width reaches the max width, -1 if the whole text fits
     */
    public static int findWidthBreak(class_5481 text, int maxWidth) {
        AtomicInteger index = new AtomicInteger(0);
        AtomicInteger brokenAt = new AtomicInteger(-1);

        text.accept((i, style, codePoint) -> {
            // Each visit re-slices and measures only the characters before the current one, so the
            // break index equals the number of characters already accepted. For example, if the
            // first three characters reach maxWidth, the fourth visit measures them, fails the
            // test and returns 3.
            class_5481 sub = subSequence(text, 0, index.get());

            int fontWidth = BaseMatrixTransform.getTextRenderer().method_30880(sub);

            if (fontWidth < maxWidth) {
                index.getAndAdd(1);
                return true;
            }

            brokenAt.set(index.get());

            return false;
        });

        return brokenAt.get();
    }

    public static int indexOfChar(class_5481 text, char c, int end) {
        AtomicInteger index = new AtomicInteger(0);
        AtomicInteger found = new AtomicInteger(-1);

        text.accept((i, style, codePoint) -> {
            index.getAndIncrement();

            if (index.get() < end && codePoint == c) {
                found.set(index.get());
            }

            return (index.get()) < end;
        });

        return found.get();
    }

    public static String toPlainText(class_5481 text) {
        StringBuilder builder = new StringBuilder();

        text.accept((i, style, codePoint) -> {
            // Character.toChars gives a surrogate pair for code points above the Basic
            // Multilingual Plane, so such characters are kept whole in the String.
            builder.append(Character.toChars(codePoint));
            return true;
        });

        return builder.toString();
    }

    public static class_5481 fromPlainText(String text) {
        return visitor -> {
            for (int i = 0; i < text.length(); i++) {
                // Every char gets style class_2583.field_24360 and its position in the string.
                visitor.accept(i, class_2583.field_24360, text.charAt(i));
            }

            return true;
        };
    }

    /**
     * Walks the text once to record separator positions, then slices with subSequence, which walks
     * the whole text again for every segment.
     */
    public static List<class_5481> splitByChar(class_5481 str, char c) {
        AtomicInteger index = new AtomicInteger(0);
        List<Integer> indexList = new ArrayList<>();

        str.accept((i, style, codePoint) -> {
            index.getAndIncrement();

            if (codePoint == c) {
                indexList.add(index.get());
            }

            return true;
        });

        List<class_5481> subSequences = new ArrayList<>();

        for (int i = 0; i < indexList.size(); i++) {
            int lastIndex = 0;

            if (i != 0) {
                lastIndex = indexList.get(i - 1);
            }

            subSequences.add(subSequence(str, lastIndex, indexList.get(i)));
        }

        return subSequences;
    }
}
