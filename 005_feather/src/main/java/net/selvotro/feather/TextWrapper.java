/*
 * Wraps one piece of text, held as a plain string, a class_2561 or a class_5481, behind width,
 * length, substring and split operations. of, fromText and fromOrdered choose the implementation.
 * ofPlain, ofComponent and ofOrderedText forward to those three, and EMPTY wraps an empty string.
 */
package net.selvotro.feather;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_5481;

public interface TextWrapper {

    public static final TextWrapper EMPTY = TextWrapper.of("");

    @Override
    String toString();

    class_5481 toOrdered();

    int getWidth();

    boolean isEmpty();

    int getLength();

    TextWrapper substring(int start, int end);

    List<TextWrapper> splitAt(char separator);

    static TextWrapper of(String text) {
        return new LiteralTextContent(text);
    }

    static TextWrapper fromText(class_2561 text) {
        return new TranslatableTextContent(text);
    }

    static TextWrapper fromOrdered(class_5481 text) {
        return new KeybindTextContent(text);
    }

    static TextWrapper ofPlain(String text) {
        return of(text);
    }

    static TextWrapper ofComponent(class_2561 text) {
        return fromText(text);
    }

    static TextWrapper ofOrderedText(class_5481 text) {
        return fromOrdered(text);
    }
}
