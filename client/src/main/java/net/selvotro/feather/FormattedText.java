/*
 * Abstracts over plain strings, class_2561 and class_5481 text. plain wraps a String in PlainText,
 * fromComponent wraps in TextWrapper and fromOrdered wraps in FormattedTextWrapper. fromString,
 * ofComponent and ofOrdered simply delegate to those three, and EMPTY is one shared instance built
 * by plain("").
 */
package net.selvotro.feather;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_5481;

public interface FormattedText {

    FormattedText EMPTY = plain("");

    @Override
    String toString();

    class_5481 asOrderedText();

    int getWidth();

    boolean isEmpty();

    int length();

    FormattedText substring(int begin, int end);

    List<FormattedText> splitBy(char character);


    static FormattedText plain(String text) {
        return new PlainText(text);
    }

    static FormattedText fromComponent(class_2561 text) {
        return new TextWrapper(text);
    }

    static FormattedText fromOrdered(class_5481 text) {
        return new FormattedTextWrapper(text);
    }

    static FormattedText fromString(String text) {
        return plain(text);
    }

    static FormattedText ofComponent(class_2561 text) {
        return fromComponent(text);
    }

    static FormattedText ofOrdered(class_5481 text) {
        return fromOrdered(text);
    }

}
