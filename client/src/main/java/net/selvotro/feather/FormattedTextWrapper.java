package net.selvotro.feather;

import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.class_5481;

/**
 * Wraps an OrderedText as a FormattedText.
 */
public final class FormattedTextWrapper implements FormattedText {
    protected final class_5481 orderedText;

    FormattedTextWrapper(class_5481 orderedText) {
        this.orderedText = orderedText;
    }

    public class_5481 getOrderedText() {
        return orderedText;
    }

    @Override
    public String toString() {
        return FormattedTextUtils.toPlainText(this.orderedText);
    }

    @Override
    public class_5481 asOrderedText() {
        return this.orderedText;
    }

    @Override
    public int getWidth() {
        return TextRenderer.getFontRenderer().method_30880(this.orderedText);
    }

    @Override
    public boolean isEmpty() {
        // Empty means zero length, so width and style play no part.
        return this.length() == 0;
    }

    @Override
    public int length() {
        return FormattedTextUtils.length(this.orderedText);
    }

    @Override
    public FormattedText substring(int start, int end) {
        // The start and end indices go straight to subSequence, and the result is wrapped again so
        // it stays a FormattedText.
        return new FormattedTextWrapper(FormattedTextUtils.subSequence(this.orderedText, start, end));
    }

    @Override
    public List<FormattedText> splitBy(char separator) {
        // Each piece that splitByChar returns is wrapped, so the result holds one FormattedText
        // per separated part.
        return FormattedTextUtils.splitByChar(this.orderedText, separator).stream()
                .map(FormattedTextWrapper::new).collect(Collectors.toList());
    }

}
