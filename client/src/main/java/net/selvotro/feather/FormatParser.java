package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * Utility class for parsing formatting codes from chat messages.
 */
public class FormatParser {

    // '§' character
    private static final char SECTION_SIGN = (char) 167;
    /**
     * Case-insensitive. Matches the section sign followed by one of 0-9, a-f, k-o or r; any other
     * pair is left as text.
     */
    private static final Pattern FORMAT_PATTERN = Pattern.compile("(?i)" + SECTION_SIGN + "[0-9A-FK-OR]");

    private static final char RESET_CODE = 'r';
    private static final char BOLD_CODE = 'l';
    private static final char OBFUSCATED_CODE = 'k';
    private static final char STRIKETHROUGH_CODE = 'm';
    private static final char UNDERLINE_CODE = 'n';
    private static final char ITALIC_CODE = 'o';

    private FormatParser() {
        // Also blocks creation through reflection.
        throw new AssertionError();
    }

    /**
     * Parses a chat message and returns a {@link StyleRuns}.
     * @param input the chat message that may have formatting codes present
     * @return {@link StyleRuns}
     */
    public static StyleRuns parse(String input) {
        // A run starts just after a code and ends at the next code, so the two code characters
        // belong to no run. Example: "§ahi§lyo" gives color a over 2..4, then color a plus bold
        // over 6..8.
        Matcher matcher = FORMAT_PATTERN.matcher(input);
        List<FormatStyle> runs = new ArrayList<>();

        FormatStyle run = null;

        while (matcher.find()) {
            int pos = matcher.start();
            // pos + 1 is always in range because the pattern matched two characters.
            char code = input.charAt(pos + 1);

            // Reset closes the open run without opening a new one, so the text that follows gets
            // the default style.
            if (Character.toLowerCase(code) == RESET_CODE) {
                if (run != null) {
                    run.end = pos;
                    runs.add(run);
                    run = null;
                }

                continue;
            }

            if (isFormatCode(code)) {
                if (run != null) {
                    // Repeating a flag the run already has keeps the run going. A new flag closes
                    // the run and continues in a copy, so earlier characters keep their old style.
                    if (!run.hasFormat(code)) {
                        // Adjacent codes such as "§a§l" leave an empty run; styleAt never returns
                        // it because start equals end.
                        run.end = pos;
                        runs.add(run);

                        run = FormatStyle.copyOf(run);
                        run.start = pos + 2;
                    }
                } else {
                    // A format code with no open run starts a run without a color.
                    run = new FormatStyle();
                    run.start = pos + 2;
                }

                run.applyFormat(code);
            } else {
                if (run != null) {
                    run.end = pos;
                    runs.add(run);
                }

                // A color code starts a fresh run with no flags, dropping formats set before it.
                run = new FormatStyle();
                run.start = pos + 2;
                run.colorCode = code;
            }
        }

        if (run != null) {
            // The last run extends to the end of the input.
            run.end = input.length();
            runs.add(run);
        }

        return new StyleRuns(runs);
    }

    /**
     * Style states into a list to easily select a state for a character using {@link StyleRuns#styleAt(int)}.
     */
    public static class StyleRuns {
        private final List<FormatStyle> styles;

        StyleRuns(List<FormatStyle> styles) {
            this.styles = styles;
        }

        /**
         * Obtains the state for a given character. If no state is found,
         * {@link FormatStyle#DEFAULT_STYLE} will be returned.
         * 
         * @param charIndex the index of the character
         * @return {@link FormatStyle}
         */
        public @NotNull FormatStyle styleAt(int charIndex) {
            // Returns the first run that contains the index. Runs never overlap, because each one
            // starts after the previous one ends.
            for (FormatStyle state : styles) {
                if (charIndex >= state.start && charIndex < state.end) {
                    return state;
                }
            }

            return FormatStyle.DEFAULT_STYLE;
        }
    }

    /**
     * A style state hold the format flags that are applied for the characters found at the indexes start to end.
     */
    public static class FormatStyle {
        /**
         * Shared instance returned by styleAt when no run matches.
         */
        static final FormatStyle DEFAULT_STYLE = new FormatStyle();

        /**
         * Character.MAX_VALUE means no color.
         */
        char colorCode = Character.MAX_VALUE;
        private boolean bold;
        private boolean italic;
        private boolean underline;
        private boolean strikethrough;
        private boolean obfuscated;

        int start;
        int end;

        /**
         * Converts the current state into the associated escape codes placed in
         * a String.
         * @return {@link String}
         */
        public String toCodeString() {
            StringBuilder sb = new StringBuilder();

            // Color goes first because in Minecraft text a color code clears earlier formats, so
            // the flags must follow it.
            if (hasColor()) {
                sb.append(SECTION_SIGN);
                sb.append(colorCode);
            }

            if (bold) {
                sb.append(SECTION_SIGN);
                sb.append(BOLD_CODE);
            }

            if (italic) {
                sb.append(SECTION_SIGN);
                sb.append(ITALIC_CODE);
            }

            if (underline) {
                sb.append(SECTION_SIGN);
                sb.append(UNDERLINE_CODE);
            }

            if (strikethrough) {
                sb.append(SECTION_SIGN);
                sb.append(STRIKETHROUGH_CODE);
            }

            if (obfuscated) {
                sb.append(SECTION_SIGN);
                sb.append(OBFUSCATED_CODE);
            }

            return sb.toString();
        }

        /**
         * Returns whether there is color code in this state.
         * 
         * @return whether there is color code in this state
         */
        public boolean hasColor() {
            return this.colorCode != Character.MAX_VALUE;
        }

        /**
         * Returns the color code for this state.
         * 
         * @return the color code for this state
         */
        public char getColor() {
            return this.colorCode;
        }

        /**
         * Copies the color and flags only; start and end stay 0 for the caller to set. A null
         * input yields a default style.
         */
        static FormatStyle copyOf(FormatStyle state) {
            FormatStyle newState = new FormatStyle();

            if (state != null) {
                newState.colorCode = state.colorCode;
                newState.bold = state.bold;
                newState.italic = state.italic;
                newState.underline = state.underline;
                newState.strikethrough = state.strikethrough;
                newState.obfuscated = state.obfuscated;
            }

            return newState;
        }

        boolean hasFormat(char format) {
            // Lower-casing makes upper-case codes count the same.
            switch (Character.toLowerCase(format)) {
                case OBFUSCATED_CODE:
                    return obfuscated;
                case BOLD_CODE:
                    return bold;
                case STRIKETHROUGH_CODE:
                    return strikethrough;
                case UNDERLINE_CODE:
                    return underline;
                case ITALIC_CODE:
                    return italic;

                default:
                    return false;
            }
        }

        void applyFormat(char format) {
            // Color and reset codes fall through without changing anything.
            switch (Character.toLowerCase(format)) {
                case OBFUSCATED_CODE:
                    obfuscated = true;
                    break;
                case BOLD_CODE:
                    bold = true;
                    break;
                case STRIKETHROUGH_CODE:
                    strikethrough = true;
                    break;
                case UNDERLINE_CODE:
                    underline = true;
                    break;
                case ITALIC_CODE:
                    italic = true;
                    break;
            }
        }
    }

    private static boolean isFormatCode(char value) {
        // Only k to o count as format codes; parse handles reset before this check.
        switch (Character.toLowerCase(value)) {
            // Minecraft format codes
            case OBFUSCATED_CODE:
            case BOLD_CODE:
            case STRIKETHROUGH_CODE:
            case UNDERLINE_CODE:
            case ITALIC_CODE:
                return true;
            default:
                return false;
        }
    }
}
