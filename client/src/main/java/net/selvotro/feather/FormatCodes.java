/*
 * Parses section-sign formatting codes into runs, each a half-open character range with a color
 * code and style flags, so callers can look up the styling at any index. parse scans matches left
 * to right. A color, or a style the current run lacks, closes the current run and opens another,
 * and a reset closes it. FormattedString.segmentAt then searches the finished runs in order.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

public class FormatCodes {

    private static final char SECTION_SIGN = '\u00A7';
    /**
     * Case-insensitive: a section sign followed by 0-9, A-F, K-O or R; a section sign before any
     * other character is left as plain text.
     */
    private static final Pattern CODE_PATTERN = Pattern.compile("(?i)" + SECTION_SIGN + "[0-9A-FK-OR]");

    private static final char RESET_CODE = 'r';
    private static final char BOLD_CODE = 'l';
    private static final char OBFUSCATED_CODE = 'k';
    private static final char STRIKETHROUGH_CODE = 'm';
    private static final char UNDERLINE_CODE = 'n';
    private static final char ITALIC_CODE = 'o';

    private FormatCodes() {
        throw new java.lang.AssertionError();
    }

    public static FormattedString parse(String text) {
        Matcher matcher = CODE_PATTERN.matcher(text);
        List<FormatRun> segments = new ArrayList<>();
        FormatRun currentRun = null;
        // For §cHi§lX§rY the runs are [2, 4) with color c and [6, 7) with color c and bold; index
        // 9 and the code characters themselves belong to no run.
        while (matcher.find()) {
            int codeStart = matcher.start();
            char code = text.charAt(codeStart + 1);
            if (Character.toLowerCase(code) == RESET_CODE) {
                if (currentRun != null) {
                    currentRun.end = codeStart;
                    segments.add(currentRun);
                    currentRun = null;
                }
            } else if (isFormatCode(code)) {
                if (currentRun != null) {
                    // Repeating a style the run already has neither splits nor moves start, so in
                    // §l§lA the single run spans [2, 5) and covers the second code's characters.
                    if (!currentRun.hasFormat(code)) {
                        currentRun.end = codeStart;
                        segments.add(currentRun);
                        currentRun = FormatRun.copyOf(currentRun);
                        currentRun.start = codeStart + 2;
                    }
                } else {
                    currentRun = new FormatRun();
                    currentRun.start = codeStart + 2;
                }
                currentRun.applyFormat(code);
            } else {
                if (currentRun != null) {
                    currentRun.end = codeStart;
                    segments.add(currentRun);
                }
                // A color code closes any open run and starts a fresh one without the earlier
                // styles; adjacent codes such as §c§lA leave an empty run [2, 2) that segmentAt
                // never matches.
                currentRun = new FormatRun();
                currentRun.start = codeStart + 2;
                // Stored as written, so an uppercase color letter stays uppercase in toCodeString.
                currentRun.colorCode = code;
            }
        }
        // The last open run extends to the end of the text.
        if (currentRun != null) {
            currentRun.end = text.length();
            segments.add(currentRun);
        }
        return new FormattedString(segments);
    }

    private static boolean isFormatCode(char c) {
        return switch (Character.toLowerCase(c)) {
            case BOLD_CODE, ITALIC_CODE, UNDERLINE_CODE, STRIKETHROUGH_CODE, OBFUSCATED_CODE -> true;
            default -> false;
        };
    }

    public static class FormatRun {
        /**
         * Shared instance with no color and no styles, returned for any index outside every run.
         */
        static final FormatRun EMPTY = new FormatRun();

        /**
         * 0xFFFF marks no color; hasColor compares against it.
         */
        char colorCode = (char) 0xFFFF;
        private boolean bold;
        private boolean italic;
        private boolean underline;
        private boolean strikethrough;
        private boolean obfuscated;

        int start;
        int end;

        /**
         * Emits the color first, then styles in the fixed order l, o, n, m, k, always lowercase
         * regardless of input case.
         */
        public String toCodeString() {
            StringBuilder sb = new StringBuilder();

            if (hasColor()) {
                sb.append(SECTION_SIGN).append(colorCode);
            }
            if (bold) {
                sb.append(SECTION_SIGN).append(BOLD_CODE);
            }
            if (italic) {
                sb.append(SECTION_SIGN).append(ITALIC_CODE);
            }
            if (underline) {
                sb.append(SECTION_SIGN).append(UNDERLINE_CODE);
            }
            if (strikethrough) {
                sb.append(SECTION_SIGN).append(STRIKETHROUGH_CODE);
            }
            if (obfuscated) {
                sb.append(SECTION_SIGN).append(OBFUSCATED_CODE);
            }
            return sb.toString();
        }

        /**
         * Copies color and styles but not start or end, which the caller sets; a null argument
         * yields a run with no color and no styles.
         */
        static FormatRun copyOf(FormatRun r) {
            FormatRun copy = new FormatRun();
            if (r != null) {
                copy.colorCode = r.colorCode;
                copy.bold = r.bold;
                copy.italic = r.italic;
                copy.underline = r.underline;
                copy.strikethrough = r.strikethrough;
                copy.obfuscated = r.obfuscated;
            }
            return copy;
        }

        public boolean hasColor() {
            return colorCode != 0xFFFF;
        }

        boolean hasFormat(char code) {
            return switch (Character.toLowerCase(code)) {
                case BOLD_CODE -> bold;
                case ITALIC_CODE -> italic;
                case UNDERLINE_CODE -> underline;
                case STRIKETHROUGH_CODE -> strikethrough;
                case OBFUSCATED_CODE -> obfuscated;
                default -> false;
            };
        }

        void applyFormat(char code) {
            switch (Character.toLowerCase(code)) {
                case BOLD_CODE -> bold = true;
                case ITALIC_CODE -> italic = true;
                case UNDERLINE_CODE -> underline = true;
                case STRIKETHROUGH_CODE -> strikethrough = true;
                case OBFUSCATED_CODE -> obfuscated = true;
            }
        }

        public char getColorCode() {
            return colorCode;
        }
    }

    public static class FormattedString {
        private final List<FormatRun> segments;

        FormattedString(List<FormatRun> segments) {
            this.segments = segments;
        }

        /**
         * Linear scan returning the first run whose half-open range contains index.
         */
        public @NotNull FormatRun segmentAt(int index) {
            for (FormatRun segment : segments) {
                if (index >= segment.start && index < segment.end) {
                    return segment;
                }
            }
            return FormatRun.EMPTY;
        }
    }
}
