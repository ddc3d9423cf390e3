package net.selvotro.feather;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_5481;

/**
 * Text that may carry styling, made from a plain string, a component or a formatted
 * character sequence.
 */
public interface TextSequence {

    /**
     * The empty sequence.
     */
    TextSequence EMPTY = of("");

    /**
     * Returns the string representation of the sequence.
     *
     * @return the inner string value
     */
    @Override
    String toString();

    class_5481 toSequence();

    /**
     * Returns the style of the sequence.
     *
     * @return the style instance
     */
    StyledText getStyle();

    /**
     * Returns the code point count of the sequence.
     *
     * @return the number of code points
     */
    int getCodePointCount();

    /**
     * Returns true if the sequence is empty.
     *
     * @return true if empty
     */
    boolean isEmpty();

    /**
     * Returns the character count of the sequence.
     *
     * @return the number of characters
     */
    int getLength();

    /**
     * Returns a sub sequence of this sequence.
     *
     * @param startIndex the start index
     * @param endIndex   the end index
     * @return the sequence part
     */
    TextSequence substring(int startIndex, int endIndex);

    /**
     * Splits this text sequence into multiple sequences.
     *
     * @param delimiter the delimiter character
     * @return the list of sequences
     */
    List<TextSequence> split(char delimiter);

    /**
     * Wraps the sequence into lines.
     *
     * @param maxCharacters the line limit
     * @return the list of wrapped text sequences
     */
    List<TextSequence> wrap(int maxCharacters);

    /**
     * of, ofComponent and ofSequence are the real factories. The ofText and from names below only
     * delegate to them.
     */
    static TextSequence of(String text) {
        return new StringText(text);
    }

    static TextSequence ofComponent(class_2561 text) {
        return new ComponentText(text);
    }

    static TextSequence ofSequence(class_5481 sequence) {
        return new FlowText(sequence);
    }

    /**
     * Same result as of(text).
     */
    static TextSequence ofText(final String text) {
        return of(text);
    }

    static TextSequence fromComponent(final class_2561 text) {
        return ofComponent(text);
    }

    static TextSequence fromSequence(final class_5481 sequence) {
        return ofSequence(sequence);
    }

}
