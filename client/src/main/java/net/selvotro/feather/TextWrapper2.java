/*
 * Adapts a class_2561 to FormattedText. Width comes from ItemRenderUtil, and length is counted on
 * the ordered text from method_30937. substring, splitBy and splitAt rebuild a StyledString from
 * that ordered text on every call and wrap each piece in WrappedText, so they never return a
 * TextWrapper2.
 */
package net.selvotro.feather;

import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.class_2561;
import net.minecraft.class_5481;

public final class TextWrapper2 implements FormattedText {

    private final class_2561 text;

    TextWrapper2(class_2561 text) {
        this.text = text;
    }

    public class_2561 getText() {
        return text;
    }

    @Override
    public int getWidth() {
        return ItemRenderUtil.getTextWidth(text);
    }

    @Override
    public String toString() {
        return text.getString();
    }

    @Override
    public class_5481 asOrderedText() {
        return text.method_30937();
    }

    @Override
    public boolean isEmpty() {
        // Goes through length(), so it builds and counts the ordered text rather than checking the
        // plain string.
        return length() == 0;
    }

    @Override
    public int length() {
        return FormattedTextUtils.length(text.method_30937());
    }

    @Override
    public FormattedText substring(int start, int end) {
        return new WrappedText(StyledString
                .fromOrderedText(this.text.method_30937(), false)
                .substring(start, end));
    }

    @Override
    public List<FormattedText> splitBy(char c) {
        return StyledString.fromOrderedText(this.text.method_30937(), false)
                .split(c).stream()
                .map(WrappedText::new)
                .collect(Collectors.toList());
    }

    /**
     * The index goes to StyledString.wrap with a space as the break character, not to substring,
     * and the result is a list of pieces.
     */
    public List<FormattedText> splitAt(int index) {
        return StyledString.fromOrderedText(this.text.method_30937(), false)
                .wrap(index, ' ').stream()
                .map(WrappedText::new)
                .collect(Collectors.toList());
    }
}
