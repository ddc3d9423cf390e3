/*
 * Applies a simple case transform to text, using Locale.ROOT so results do not depend on the
 * user's language settings.
 */
package net.selvotro.feather;

import java.util.Locale;

public enum TextCase {
    NONE,
    UPPERCASE,
    LOWERCASE,
    CAPITALIZE;

    public String apply(String text) {
        switch (this) {
            case UPPERCASE:
                return text.toUpperCase(Locale.ROOT);
            case LOWERCASE:
                return text.toLowerCase(Locale.ROOT);
            case CAPITALIZE:
                return capitalize(text);
            default:
                return text;
        }
    }

    private static String capitalize(String text) {
        StringBuilder builder = new StringBuilder(text.length());
        boolean wordStart = true;
        for (int index = 0; index < text.length(); index++) {
            char ch = text.charAt(index);
            // Only the first character of each word is title-cased; others are left as they are,
            // so "hELLO world" becomes "HELLO World".
            builder.append(wordStart ? Character.toTitleCase(ch) : ch);
            // A word starts after any whitespace character, including tabs and newlines.
            wordStart = Character.isWhitespace(ch);
        }
        return builder.toString();
    }
}
