/*
 * Wraps a plain String as FormattedText so it can be measured, cut and split like other text.
 * Every method works on the stored string, and substring and splitBy return new TextWrapper
 * instances instead of changing this one. Ordered text comes from TextUtil.of and width from
 * ItemRenderUtil.getStringWidth.
 */
package net.selvotro.feather;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import net.minecraft.class_5481;

public final class TextWrapper implements FormattedText {
    private final String text;

    TextWrapper(String text) {
        this.text = text;
    }

    public String getText() {
        return this.text;
    }

    @Override
    public String toString() {
        return this.text;
    }

    @Override
    public class_5481 getOrderedText() {
        return TextUtil.of(this.text);
    }

    @Override
    public int getWidth() {
        return ItemRenderUtil.getStringWidth(this.text);
    }

    @Override
    public boolean isEmpty() {
        return this.text.isEmpty();
    }

    @Override
    public int getLength() {
        return this.text.length();
    }

    @Override
    public FormattedText substring(int startIndex, int endIndex) {
        // Indices follow String.substring: the end index is exclusive, and out-of-range or
        // reversed indices throw StringIndexOutOfBoundsException.
        return new TextWrapper(this.text.substring(startIndex, endIndex));
    }

    @Override
    public List<FormattedText> splitBy(char delimeter) {
        // The delimiter is matched literally, and String.split drops trailing empty
        // pieces. For example, "a,b,," split on ',' gives ["a", "b"].
        return Arrays.stream(this.text.split(Pattern.quote(delimeter + "")))
                .map(TextWrapper::new)
                .collect(Collectors.toList());
    }

    @Override
    public List<FormattedText> splitAt(int width) {
        throw new UnsupportedOperationException("Unimplemented method 'splitToWidthWithWhitespace'");
    }
}
