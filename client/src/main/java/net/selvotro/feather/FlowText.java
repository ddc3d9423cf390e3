/*
 * Adapts a StyledText to the TextSequence interface. Each query is delegated to the wrapped text,
 * and any piece it returns, whether a slice, a split part or a wrapped line, is wrapped in a new
 * FlowText. A formatted sequence can be converted in and out through StyledText.
 */
package net.selvotro.feather;

import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.class_5481;

/**
 * A {@link TextSequence} backed by a {@link StyledText}
 */
public final class FlowText implements TextSequence {

    /**
     * Never reassigned, so equality and hashing stay stable for the life of the object.
     */
    protected final StyledText text;

    FlowText(StyledText text) {
        this.text = text;
    }

    /**
     * Converts the formatted sequence with StyledText.fromFormatted, passing false as its flag.
     */
    FlowText(class_5481 sequence) {
        this(StyledText.fromFormatted(sequence, false));
    }

    public class_5481 getOrderedText() {
        return StyledText.toFormatted(text);
    }

    @Override
    public String toString() {
        return text.getText();
    }

    @Override
    public class_5481 toSequence() {
        return getOrderedText();
    }

    @Override
    public int getCodePointCount() {
        // Reports the styled text's total width as the code point count.
        return text.getTotalWidth();
    }

    @Override
    public boolean isEmpty() {
        return getLength() == 0;
    }

    @Override
    public int getLength() {
        return text.length();
    }

    @Override
    public TextSequence substring(int start, int end) {
        return new FlowText(text.slice(start, end));
    }

    @Override
    public List<TextSequence> split(char ch) {
        // The cast gives the stream the element type TextSequence, so the result can be collected
        // straight into a List<TextSequence>.
        return text.splitOn(ch).stream().map(t -> (TextSequence) new FlowText(t)).collect(Collectors.toList());
    }

    @Override
    public List<TextSequence> wrap(int width) {
        // Wraps at spaces; each resulting line becomes its own FlowText.
        return text.wrapToWidth(width, ' ').stream().map(FlowText::new).collect(Collectors.toList());
    }

    @Override
    public StyledText getStyle() {
        return this.text;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof FlowText)) return false;
        final FlowText other = (FlowText) o;
        final Object this$text = this.text;
        final Object other$text = other.text;
        if (this$text == null ? other$text != null : !this$text.equals(other$text)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $text = this.text;
        // A null text hashes as 43; otherwise the result is 59 plus the text's hash.
        result = result * PRIME + ($text == null ? 43 : $text.hashCode());
        return result;
    }
}
