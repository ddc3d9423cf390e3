/*
 * Wraps an unstyled string as FormattedText, so the width, length, emptiness and slicing checks
 * act directly on that string. Substrings and split parts come back as new PlainText values.
 */
package net.selvotro.feather;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import net.minecraft.class_5481;

public final class PlainText implements FormattedText {

    private final String text;

    PlainText(final String text) {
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
    public class_5481 asOrderedText() {
        return FormattedTextUtils.fromPlainText(this.text);
    }

    @Override
    public int getWidth() {
        return TextRenderHelper.getTextWidth(this.text);
    }

    @Override
    public boolean isEmpty() {
        return this.text.isEmpty();
    }

    @Override
    public int length() {
        return this.text.length();
    }

    @Override
    public FormattedText substring(final int start, final int end) {
        // Indices follow String.substring, so bounds that are negative, reversed or past the
        // length throw.
        return new PlainText(this.text.substring(start, end));
    }

    /**
     * An empty text yields one empty part, because String.split returns the whole input when
     * nothing matches.
     */
    @Override
    public List<FormattedText> splitBy(final char c) {
        // The char is quoted, so '.' or '|' splits only at that char. Trailing empty parts are
        // dropped, so "a,b,," gives two parts.
        return Arrays.stream(this.text.split(Pattern.quote(String.valueOf(c)))).map(PlainText::new).collect(Collectors.toList());
    }

}
