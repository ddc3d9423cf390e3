/*
 * Treats a class_5481 as a stream of style and character pairs pushed to a sink, and builds
 * slicing, measuring, splitting and wrapping on top of it. Every helper counts characters itself
 * and ignores the index the sequence supplies, so positions are always 0-based offsets into the
 * stream. wrapLines combines length, findWidthLimit, lastIndexOfChar and slice to break text at
 * spaces within a width limit.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import net.minecraft.class_2583;
import net.minecraft.class_5481;

public class FormattedTextUtil {

    /**
     * Matches a section sign followed by one formatting code character, which is 0-9, A-F, K-O or
     * R, in either case.
     */
    public static final String PATTERN_STRING = "(?i)§[0-9A-FK-OR]";
    public static final Pattern PATTERN = Pattern.compile(PATTERN_STRING);

    /**
     * Copies the characters whose offsets fall in [start, end) into lists and returns a new
     * sequence that replays them indexed from 0. For example, slicing hello from 1 to 3 yields e
     * and l at indices 0 and 1. Bounds outside the text simply produce fewer characters.
     */
    public static class_5481 slice(class_5481 text, int start, int end) {
        final List<class_2583> styles = new ArrayList<>();
        final List<Integer> chars = new ArrayList<>();

        final AtomicInteger index = new AtomicInteger(0);
        text.accept((notTheIndex, style, charac) -> {
            int inlineIndex = index.get();

            if (inlineIndex >= start && inlineIndex < end) {
                styles.add(style);
                chars.add(charac);
            }

            index.getAndIncrement();

            return true;
        });

        return formattedCharSink -> {
            for (int i = 0; i < chars.size(); i++) {
                if (!formattedCharSink.accept(
                        i,
                        styles.get(i),
                        chars.get(i)
                )) {
                    return false;
                }
            }

            return true;
        };
    }

    public static int length(class_5481 text) {
        final AtomicInteger size = new AtomicInteger(0);
        text.accept((notTheIndex, style, charac) -> {
            size.getAndIncrement();
            return true;
        });

        return size.get();
    }

    /**
     * Measures each growing prefix until one reaches the width, then returns that prefix's length.
     * With characters 4 wide and a width of 10, the prefixes of width 0, 4 and 8 fit, and the
     * 3-character prefix at 12 stops the scan, giving 3. Returns -1 if no measured prefix reaches
     * the width; the last character's own width is never included.
     */
    public static int findWidthLimit(class_5481 text, int width) {
        final AtomicInteger pos = new AtomicInteger(0);
        final AtomicInteger result = new AtomicInteger(-1);

        text.accept((notTheIndex, style, charac) -> {
            int currentWidth = Fonts.sequenceWidth(slice(text, 0, pos.get()));

            boolean widthCheck = currentWidth < width;
            if (widthCheck) {
                pos.getAndAdd(1);
            } else {
                result.set(pos.get());
            }

            return widthCheck;
        });

        return result.get();
    }

    /**
     * pos is incremented before the check, so the result is the offset just after the match: in "a
     * b" the space at offset 1 gives 2. Only characters whose 1-based position is below end are
     * considered, and -1 means there was no match.
     */
    public static int lastIndexOfChar(class_5481 text, char ch, int end) {
        final AtomicInteger pos = new AtomicInteger(0);
        final AtomicInteger lastPos = new AtomicInteger(-1);

        text.accept((notTheIndex, style, charac) -> {
            pos.getAndIncrement();

            int current = pos.get();

            if (current < end && charac == ch) {
                lastPos.set(current);
            }

            return current < end;
        });

        return lastPos.get();
    }

    public static List<class_5481> wrapLines(class_5481 original, int width) {
        final List<class_5481> result = new ArrayList<>();
        int size = length(original);
        int maxPos = findWidthLimit(original, width);

        // maxPos is -1 when everything fits, so the text is returned as one line.
        boolean split = maxPos > -1 && maxPos < size;

        if (!split) {
            result.add(original);
        }

        // Limits the number of splits to 100.
        int maxIterations = 100;
        int iterations = 0;
        class_5481 target = original;
        while (split && iterations < maxIterations) {
            iterations++;

            // Breaking just after the last space keeps that space at the end of the head line.
            // When there is no space, the line is cut at the width limit.
            int splitPos = lastIndexOfChar(target, ' ', maxPos);
            if (splitPos == -1) {
                splitPos = maxPos;
            }

            final class_5481 root = slice(target, 0, splitPos);
            // A head made only of an empty slice is not added as a line.
            if (!toPlainString(root).isEmpty()) {
                result.add(root);
            }

            target = slice(target, splitPos, size);

            size = length(target);
            maxPos = findWidthLimit(target, width);

            // Unlike the first check, this one requires maxPos above 0. So a remainder whose first
            // character alone reaches the width is emitted whole instead of producing empty heads.
            split = maxPos > 0 && maxPos < size;

            if (!split) {
                result.add(target);
            }
        }

        return result;
    }

    public static String toPlainString(class_5481 text) {
        final StringBuilder builder = new StringBuilder();

        text.accept((notTheIndex, style, charac) -> {
            // Character.toChars turns each code point into one or two UTF-16 chars.
            builder.append(Character.toChars(charac));
            return true;
        });

        return builder.toString();
    }

    /**
     * Feeds one UTF-16 char at a time with the class_2583.field_24360 style, so a surrogate pair
     * arrives as two separate values.
     */
    public static class_5481 fromPlainString(String text) {
        return formattedCharSink -> {
            for (int i = 0; i < text.length(); i++) {
                if (!formattedCharSink.accept(
                        i, class_2583.field_24360,
                        text.charAt(i)
                )) {
                    return false;
                }
            }

            return true;
        };
    }

    /**
     * Positions are recorded 1-based, so each piece ends with its separator: splitting a,b on the
     * comma gives "a," and "b". A trailing separator adds no empty piece, and empty text gives an
     * empty list.
     */
    public static List<class_5481> splitOn(class_5481 text, char ch) {
        final AtomicInteger pos = new AtomicInteger(0);
        final List<Integer> positions = new ArrayList<>();

        text.accept((notTheIndex, style, charac) -> {
            pos.getAndIncrement();

            int current = pos.get();

            if (charac == ch) {
                positions.add(current);
            }

            return true;
        });

        final List<class_5481> sequences = new ArrayList<>();
        for (int i = 0; i < positions.size(); i++) {
            int begin;
            if (i == 0) {
                begin = 0;
            } else {
                begin = positions.get(i - 1);
            }

            int end = positions.get(i);

            sequences.add(slice(text, begin, end));
        }

        int last = positions.isEmpty() ? 0 : positions.get(positions.size() - 1);
        if (last < pos.get()) {
            sequences.add(slice(text, last, pos.get()));
        }

        return sequences;
    }
}
