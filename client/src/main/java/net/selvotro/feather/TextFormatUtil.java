/*
 * Text helpers for section-sign color codes and trigger highlighting. They strip codes, test
 * containment without regard to case, and turn a trigger list into a pattern whose matches become
 * merged character ranges. isMeaningfulText rejects lines that are blank or made only of
 * separators.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TextFormatUtil
{
    /**
     * Matches the section sign followed by a digit or a letter from a-f, k-o, r or x, in either
     * case.
     */
    private static final Pattern COLOR_CODE_PATTERN = Pattern.compile("(?i)\u00A7[0-9A-FK-ORX]");

    private TextFormatUtil() {
    }

    public static String stripColorCodes(final String text) {
        // Text with no section sign is returned as the same instance, without running the regex.
        if (text.indexOf('\u00A7') < 0) {
            return text;
        }
        return COLOR_CODE_PATTERN.matcher(text).replaceAll("");
    }

    public static boolean containsIgnoreFormatting(final String text, final String search) {
        return TextFormatUtil.stripColorCodes(text).toLowerCase(Locale.ROOT)
                .contains(TextFormatUtil.stripColorCodes(search).toLowerCase(Locale.ROOT));
    }

    public static Pattern buildTriggerPattern(final List<String> triggers) {
        final List<String> ordered = new ArrayList<>(triggers);
        ordered.removeIf(String::isEmpty);
        // Puts the longest triggers first, so at a given position the alternation prefers "abc"
        // over "ab".
        ordered.sort(Comparator.comparingInt(String::length).reversed());

        final List<String> quoted = new ArrayList<>();
        for (final String trigger : ordered) {
            quoted.add(Pattern.quote(trigger));
        }

        // The lookahead makes each match zero-width, so the matcher tries every position and finds
        // overlapping triggers; group 1 holds the matched text. An empty list yields an empty
        // group, which findMatchRanges skips.
        return Pattern.compile("(?=(" + String.join("|", quoted) + "))", Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
    }

    public static List<int[]> findMatchRanges(final String text, final Pattern pattern) {
        final List<int[]> ranges = new ArrayList<>();
        final Matcher matcher = pattern.matcher(text);

        while (matcher.find()) {
            final int start = matcher.start(1);
            final int end = matcher.end(1);
            if (start == end) {
                continue;
            }

            // Overlapping or touching half-open ranges merge: for "abab" with triggers aba and
            // bab, [0,3] and [1,4] become [0,4].
            if (!ranges.isEmpty() && start <= ranges.get(ranges.size() - 1)[1]) {
                ranges.get(ranges.size() - 1)[1] = Math.max(end, ranges.get(ranges.size() - 1)[1]);
            } else {
                ranges.add(new int[] { start, end });
            }
        }

        return ranges;
    }

    public static boolean isMeaningfulText(final String text) {
        final String plain = TextFormatUtil.stripColorCodes(text).trim();
        return !plain.isEmpty() && !TextFormatUtil.isSeparatorLine(plain);
    }

    private static boolean isSeparatorLine(final String text) {
        for (int index = 0; index < text.length(); index++) {
            final char character = text.charAt(index);
            if (character != '-' && character != '=' && character != '_'
                    && character != '\u2500' && character != '\u2501') {
                return false;
            }
        }
        return true;
    }
}
