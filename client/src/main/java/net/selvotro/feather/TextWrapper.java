/*
 * Wraps a class_2561 so other code can treat it as FormattedText. getWidth measures through
 * TextRenderHelper, while toString and getText return the wrapped value's own forms, and the
 * remaining operations delegate to FormattedTextUtils.
 */
package net.selvotro.feather;

import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.class_2561;
import net.minecraft.class_5481;

/**
 * Adapts a class_2561 to FormattedText. Length, substring and split all work on its method_30937
 * form, so indices count positions there.
 */
public final class TextWrapper implements FormattedText {
    private final class_2561 text;

    TextWrapper(class_2561 text) {
        this.text = text;
    }

    public class_2561 getText() {
        return this.text;
    }

    @Override
    public int getWidth() {
        // Width comes from TextRenderHelper, not from length().
        return TextRenderHelper.getTextWidth(this.text);
    }

    @Override
    public String toString() {
        return this.text.getString();
    }

    @Override
    public class_5481 asOrderedText() {
        return this.text.method_30937();
    }

    @Override
    public boolean isEmpty() {
        return this.length() == 0;
    }

    @Override
    public int length() {
        // method_30937 is called again on every use, so length, substring and splitBy each build
        // the ordered form afresh.
        return FormattedTextUtils.length(this.text.method_30937());
    }

    @Override
    public FormattedText substring(int start, int end) {
        // The result comes from FormattedText.fromOrdered on the cut sequence rather than from a
        // new TextWrapper.
        return FormattedText.fromOrdered(FormattedTextUtils.subSequence(this.text.method_30937(), start, end));
    }

    @Override
    public List<FormattedText> splitBy(char separator) {
        return FormattedTextUtils.splitByChar(this.text.method_30937(), separator).stream().map(FormattedText::fromOrdered).collect(Collectors.toList());
    }
}
