package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.Data;

import org.jetbrains.annotations.Nullable;

/**
 * Converts an HTML MOTD string into styled text runs that can be laid out line by line.
 *
 * <p>Line breaks come from {@code <br>} and block boundaries such as {@code <p>}/{@code <div>}.
 * Inline tags may set a colour through their {@code style} attribute ({@code color:#rrggbb} or
 * {@code rgb(...)}), and {@code <b>}/{@code <strong>}/{@code <i>}/{@code <em>} add emphasis.
 * Other attributes are ignored.
 *
 * <p>Legacy {@code §} formatting codes inside the text are honoured as well. The reset code
 * ({@code §r}) returns to the style in effect before the innermost open tag.
 */
@ProfileClass
final class MotdTextParser {

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private MotdTextParser() {
    }

    /** Pattern matching HTML-ish tags; group 1 = "/" for a closing tag, group 2 = tag name, group 3 = attributes. */
    private static final Pattern TAG_PATTERN = Pattern.compile("<(/?)([a-zA-Z0-9]+)([^>]*)>");

    /** Pattern matching a CSS colour property given either as {@code rgb(r, g, b)} or as {@code #rrggbb}. */
    static final Pattern COLOR_PATTERN = Pattern.compile(
            "color\\s*:\\s*(?:rgb\\(\\s*(\\d+)\\s*,\\s*(\\d+)\\s*,\\s*(\\d+)\\s*\\)|#([0-9a-fA-F]{6}))");

    /** Pattern extracting the inline {@code style} attribute value from a tag. */
    static final Pattern STYLE_ATTRIBUTE_PATTERN = Pattern.compile("style\\s*=\\s*\"([^\"]*)\"");

    /** The sixteen legacy Minecraft colour codes ({@code §0}..{@code §f}), without an alpha channel. */
    static final int[] LEGACY_COLOR_CODES = {
            0x000000, 0x0000AA, 0x00AA00, 0x00AAAA, // §0-§3  black, dark blue, dark green, dark aqua
            0xAA0000, 0xAA00AA, 0xFFAA00, 0xAAAAAA, // §4-§7  dark red, dark purple, gold, gray
            0x555555, 0x5555FF, 0x55FF55, 0x55FFFF, // §8-§b  dark gray, blue, green, aqua
            0xFF5555, 0xFF55FF, 0xFFFF55, 0xFFFFFF, // §c-§f  red, light purple, yellow, white
    };

    /** Style class added to the rendered MOTD text. */
    private static final String BASE_MOTD_CLASS = "motd-text";

    /** A single run of text sharing one resolved style. */
    @Data
    static final class TextRun {
        /** The text content of this run. */
        private final String text;
        /** The RGB colour, or {@code -1} when the MOTD does not specify one. */
        private final int color;
        private final boolean bold;
        private final boolean italic;

        @Override
        public String toString() {
            return "MotdText.Run(text=" + getText() + ", color=" + getColor() + ", bold=" + isBold()
                    + ", italic=" + isItalic() + ")";
        }
    }

    /** A text style: colour, bold and italic. */
    static final class StyleState {
        final int color;
        final boolean bold;
        final boolean italic;

        StyleState(int color, boolean bold, boolean italic) {
            this.color = color;
            this.bold = bold;
            this.italic = italic;
        }

        /** Returns the style for a tag layered on top of this one, interpreting its attributes. */
        StyleState applyTag(String tag, String attributes) {
            int nextColor = this.color;
            Matcher style = STYLE_ATTRIBUTE_PATTERN.matcher(attributes);
            if (style.find()) {
                Matcher color = COLOR_PATTERN.matcher(style.group(1));
                if (color.find()) {
                    if (color.group(4) != null) {
                        // The six hex digits become the RGB value directly, e.g. "#FF8800" gives
                        // 0xFF8800.
                        nextColor = Integer.parseInt(color.group(4), 16);
                    } else {
                        // Each channel is clamped to 0..255 before packing, e.g. rgb(300, 128, 0)
                        // gives 0xFF8000. The pattern only admits digits, so no channel is
                        // negative.
                        nextColor = (clampChannel(color.group(1)) << 16)
                                | (clampChannel(color.group(2)) << 8)
                                | clampChannel(color.group(3));
                    }
                }
            }
            // Emphasis only accumulates: a nested tag keeps the outer bold/italic, and only
            // popping the tag removes it.
            boolean bold = this.bold || tag.equals("b") || tag.equals("strong");
            boolean italic = this.italic || tag.equals("i") || tag.equals("em");
            return new StyleState(nextColor, bold, italic);
        }

        /** Returns the style for a legacy {@code §<code>} formatting code. */
        StyleState applyFormatCode(char code, StyleState openedAtTag) {
            // The caller lowercases the code, so §A and §a select the same colour.
            int index = "0123456789abcdef".indexOf(code);
            if (index >= 0) {
                // A colour code resets decoration and replaces the colour.
                return new StyleState(LEGACY_COLOR_CODES[index], false, false);
            }
            switch (code) {
                case 'l':
                    return new StyleState(this.color, true, this.italic);
                case 'o':
                    return new StyleState(this.color, this.bold, true);
                case 'r':
                    // Reset returns to the style in effect before the innermost open tag.
                    return openedAtTag;
                default:
                    // §k (obfuscated), §m (strikethrough), §n (underline) carry no displayable attributes we render.
                    return this;
            }
        }

        private static int clampChannel(String channel) {
            return Math.max(0, Math.min(255, Integer.parseInt(channel)));
        }
    }

    /**
     * Renders the parsed lines of an HTML MOTD string into the supplied container.
     *
     * @param container     target to add styled text to
     * @param html          raw MOTD html
     * @param defaultWeight CSS font weight applied to runs without an explicit bold style
     */
    static void renderMotd(Box container, String html, int defaultWeight) {
        // Cleared first, so input that yields no lines leaves the container empty.
        container.clearChildren();

        List<List<TextRun>> lines = parse(html);
        if (lines.isEmpty()) {
            return;
        }

        List<List<SpanText.Span>> spans = new ArrayList<>(lines.size());
        for (List<TextRun> line : lines) {
            List<SpanText.Span> mappedLine = new ArrayList<>(line.size());
            for (TextRun run : line) {
                mappedLine.add(toRenderRun(run, defaultWeight));
            }
            spans.add(mappedLine);
        }

        SpanText text = new SpanText("MOTD");
        text.getStyleSet().addName(BASE_MOTD_CLASS);
        text.setContent(spans);
        container.addChild(text);
    }

    /** Maps a parsed MOTD run onto the rendering span, defaulting to white. */
    static SpanText.Span toRenderRun(TextRun run, int defaultWeight) {
        // A colour of -1 means none was set. Set colours get a full alpha byte, e.g. 0x55FF55
        // becomes 0xFF55FF55. Bold runs use weight 700.
        return new SpanText.Span(
                run.getText(),
                run.getColor() >= 0 ? (0xFF000000 | run.getColor()) : 0xFFFFFF,
                run.isBold() ? 700 : defaultWeight,
                run.isItalic());
    }

    /**
     * Parses an HTML MOTD string into styled text runs grouped by line.
     *
     * <p>Block boundaries ({@code <br>}, {@code <p>}, {@code <div>}) start new lines. Inline
     * style spans and {@code §} codes update the active style; consecutive spans sharing a style
     * are merged into a single run.
     *
     * @param html raw MOTD html
     * @return one list of runs per line, never null but possibly empty
     */
    static List<List<TextRun>> parse(String html) {
        List<List<TextRun>> lines = new ArrayList<>();
        List<TextRun> currentLine = new ArrayList<>();

        Deque<StyleState> styleStack = new ArrayDeque<>();
        // Root style with no colour. Closing tags never pop it, so peek() always has a style.
        styleStack.push(new StyleState(-1, false, false));
        StringBuilder pendingText = new StringBuilder();
        // Whether the last <p>/<div> tag seen opened a paragraph.
        boolean paragraphPending = false;

        Matcher matcher = TAG_PATTERN.matcher(html);
        int cursor = 0;
        while (matcher.find()) {
            // Text between the previous tag and this one; entities are decoded before § codes and
            // whitespace are handled.
            String between = html.substring(cursor, matcher.start());
            appendText(currentLine, styleStack, pendingText, decodeEntities(between));
            cursor = matcher.end();

            // Group 1 matches the empty string for opening tags, so it is never null here.
            boolean closing = !matcher.group(1).isEmpty();
            // Locale.ROOT keeps tag matching independent of the default locale's case rules.
            String tag = matcher.group(2).toLowerCase(Locale.ROOT);

            switch (tag) {
                case "br":
                    flushPending(currentLine, styleStack.peek(), pendingText);
                    // Unlike a block tag, an empty line is kept here, so "a<br><br>b" gives a
                    // blank middle line.
                    lines.add(currentLine); // <br> always ends the current line
                    currentLine = new ArrayList<>();
                    break;
                case "p":
                case "div":
                    flushPending(currentLine, styleStack.peek(), pendingText);
                    // A block boundary ends a non-empty line; closing an open paragraph also ends an
                    // empty one, so an empty paragraph still yields a blank line.
                    if (!currentLine.isEmpty() || (closing && paragraphPending)) {
                        lines.add(currentLine);
                        currentLine = new ArrayList<>();
                    }
                    // Any opening <p>/<div> sets the flag and any closing one clears it, so
                    // nesting is not tracked.
                    paragraphPending = !closing;
                    break;
                case "span":
                case "b":
                case "strong":
                case "i":
                case "em":
                case "u":
                case "s":
                case "strike":
                case "del":
                case "font":
                    // Pending text is flushed before the style changes so it keeps the style it
                    // was written under.
                    flushPending(currentLine, styleStack.peek(), pendingText);
                    if (closing) {
                        // An unmatched closing tag is ignored rather than popping the root style.
                        if (styleStack.size() > 1) {
                            styleStack.pop();
                        }
                    } else {
                        // The new style is derived from the current top, so nested tags inherit
                        // colour and emphasis.
                        styleStack.push(styleStack.peek().applyTag(tag, matcher.group(3)));
                    }
                    break;
                default:
                    // Unknown tags (<img>, <noload>, ...) are ignored entirely.
                    break;
            }
        }

        // Text after the last tag, or the whole input when it has no tags.
        appendText(currentLine, styleStack, pendingText, decodeEntities(html.substring(cursor)));
        flushPending(currentLine, styleStack.peek(), pendingText);
        if (!currentLine.isEmpty()) {
            lines.add(currentLine);
        }

        trimLines(lines);
        return lines;
    }

    /**
     * Appends raw text, splitting out embedded {@code §} formatting codes and collapsing
     * whitespace. Newlines and tabs in the source render as a space, matching normal HTML
     * whitespace handling (only tags produce line breaks).
     */
    private static void appendText(
            List<TextRun> line, Deque<StyleState> styleStack, StringBuilder pending, String text) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // A § that ends a text segment has no code after it and is kept as a literal
            // character. Codes cannot span a tag, because each segment is handled separately.
            if (c == '\u00A7' && i + 1 < text.length()) {
                flushPending(line, styleStack.peek(), pending);
                // The top style is replaced, not stacked: a § code changes the innermost tag's
                // style, and closing that tag drops the change.
                StyleState opened = styleStack.pop();
                StyleState base = styleStack.isEmpty() ? new StyleState(-1, false, false) : styleStack.peek();
                // The pre-increment consumes the code character, so it is never emitted as text.
                StyleState updated = opened.applyFormatCode(Character.toLowerCase(text.charAt(++i)), base);
                styleStack.push(updated);
            } else if (Character.isWhitespace(c) || c == '\u00A0') {
                // Collapse runs of whitespace (and non-breaking spaces) into a single separating space.
                if (pending.length() == 0 || pending.charAt(pending.length() - 1) != ' ') {
                    pending.append(' ');
                }
            } else {
                pending.append(c);
            }
        }
    }

    /** Flushes any pending text into the current line under the supplied style. */
    private static void flushPending(List<TextRun> line, StyleState style, StringBuilder pending) {
        if (pending.length() == 0) {
            return;
        }
        String text = pending.toString();
        // Cleared before the merge checks, so pending text is consumed even when it reduces to
        // nothing.
        pending.setLength(0);

        // Avoid a doubled separator when a span boundary falls right after a collapsed space.
        if (!line.isEmpty()) {
            TextRun previous = line.get(line.size() - 1);
            if (previous.getText().endsWith(" ") && text.startsWith(" ")) {
                // E.g. a previous run "a " and new text " b" store "b", keeping one space at the
                // boundary.
                text = text.substring(1);
            }
            if (text.isEmpty()) {
                return;
            }
            // Merging keeps adjacent same-style text in one run, e.g. "<b>a</b><b>b</b>" gives a
            // single bold run "ab".
            if (previous.getColor() == style.color
                    && previous.isBold() == style.bold
                    && previous.isItalic() == style.italic) {
                // Merge with the preceding run that shares this exact style.
                line.set(line.size() - 1, new TextRun(
                        previous.getText() + text, style.color, style.bold, style.italic));
                return;
            }
        }

        line.add(new TextRun(text, style.color, style.bold, style.italic));
    }

    /** Strips leading/trailing whitespace-only runs from each line and drops blank boundary lines. */
    private static void trimLines(List<List<TextRun>> lines) {
        for (List<TextRun> line : lines) {
            // Drop whitespace-only runs at both ends and strip leading spaces from the first run.
            while (!line.isEmpty() && line.get(0).getText().trim().isEmpty()) {
                line.remove(0);
            }
            if (!line.isEmpty()) {
                TextRun first = line.get(0);
                // Only leading spaces are removed here; a trailing space inside the last non-blank
                // run stays.
                line.set(0, new TextRun(stripLeadingSpaces(first.getText()),
                        first.getColor(), first.isBold(), first.isItalic()));
            }
            while (!line.isEmpty() && line.get(line.size() - 1).getText().trim().isEmpty()) {
                line.remove(line.size() - 1);
            }
        }

        // Remove empty lines produced by leading/trailing or duplicate breaks.
        while (!lines.isEmpty() && lines.get(lines.size() - 1).isEmpty()) {
            lines.remove(lines.size() - 1);
        }
        while (!lines.isEmpty() && lines.get(0).isEmpty()) {
            lines.remove(0);
        }
    }

    private static String stripLeadingSpaces(String text) {
        int i = 0;
        while (i < text.length() && text.charAt(i) == ' ') {
            i++;
        }
        return text.substring(i);
    }

    /** Decodes the common named and numeric HTML entities found in MOTD text. */
    private static String decodeEntities(String text) {
        // Fast path: text without '&' is returned unchanged.
        if (text.indexOf('&') < 0) {
            return text;
        }
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '&') {
                int end = text.indexOf(';', i);
                // Limits an entity to nine characters between '&' and ';', e.g. "&amp;" has end -
                // i = 4. Anything longer is copied literally.
                if (end > i && end - i <= 10) {
                    String entity = text.substring(i + 1, end);
                    String decoded = decodeEntity(entity);
                    if (decoded != null) {
                        out.append(decoded);
                        // Jumps to the ';'; the loop increment then moves past it.
                        i = end;
                        continue;
                    }
                }
            }
            out.append(c);
        }
        return out.toString();
    }

    @Nullable
    private static String decodeEntity(String entity) {
        switch (entity) {
            case "amp":
                return "&";
            case "lt":
                return "<";
            case "gt":
                return ">";
            case "quot":
                return "\"";
            case "apos":
                return "'";
            case "nbsp":
                return " ";
            default:
                try {
                    if (entity.startsWith("#x") || entity.startsWith("#X")) {
                        // Covers both a non-numeric body and an out-of-range code point, which
                        // Character.toChars rejects. Supplementary code points decode to a
                        // surrogate pair.
                        return new String(Character.toChars(Integer.parseInt(entity.substring(2), 16)));
                    }
                    if (entity.startsWith("#")) {
                        return new String(Character.toChars(Integer.parseInt(entity.substring(1))));
                    }
                } catch (IllegalArgumentException ignored) {
                    // Malformed entity — fall through to null so the raw text is preserved.
                }
                return null;
        }
    }
}
