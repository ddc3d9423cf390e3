/*
 * Wraps a plain String as a TextSequence. substring and split return new StringText pieces, while
 * wrap and getStyle convert the text through toSequence into a StyledText; equality and hashing
 * depend only on the string contents.
 */
package net.selvotro.feather;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import net.minecraft.class_5481;

public final class StringText implements TextSequence {
    private final String text;

    StringText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }

    @Override
    public class_5481 toSequence() {
        return FormattedTextUtil.fromPlainString(text);
    }

    /**
     * Returns Fonts.stringWidth of the text rather than a count of code points; getLength gives
     * the char count.
     */
    @Override
    public int getCodePointCount() {
        return Fonts.stringWidth(this.text);
    }

    @Override
    public boolean isEmpty() {
        return text.isEmpty();
    }

    @Override
    public int getLength() {
        return text.length();
    }

    @Override
    public TextSequence substring(int startIndex, int endIndex) {
        // Indices are char indices with an exclusive end, and out-of-range values throw as
        // String.substring does.
        return new StringText(text.substring(startIndex, endIndex));
    }

    @Override
    public List<TextSequence> split(char character) {
        // The character is passed to String.split as a literal, quoted pattern. Trailing empty pieces
        // are dropped: "a,b,," gives [a, b], while ",a" gives ["", "a"].
        return Arrays
                .stream(text.split(Pattern.quote(String.valueOf(character))))
                .map(StringText::new)
                .collect(Collectors.toList());
    }

    @Override
    public List<TextSequence> wrap(int width) {
        StyledText formattedText = StyledText.fromFormatted(toSequence(), false);

        // Passes the width and a space as the break character, and each resulting line becomes a
        // FlowText, not a StringText.
        return formattedText.wrapToWidth(width, ' ')
                .stream()
                .map(FlowText::new)
                .collect(Collectors.toList());
    }

    @Override
    public StyledText getStyle() {
        // A new StyledText is built on every call; nothing is cached.
        StyledText formattedText = StyledText.fromFormatted(toSequence(), false);
        return formattedText;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof StringText)) return false;
        final StringText other = (StringText) o;
        final Object this$text = this.getText();
        final Object other$text = other.getText();
        if (!Objects.equals(this$text, other$text)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $text = this.getText();
        // Mirrors Objects.equals in equals: empty text hashes to 59 * 1 + 0 = 59, and a null text
        // would use 43.
        result = result * PRIME + ($text == null ? 43 : $text.hashCode());
        return result;
    }
}
