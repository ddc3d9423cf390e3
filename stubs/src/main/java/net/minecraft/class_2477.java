// Stand-in for the game class net.minecraft.class_2477 (intermediary name), a language: a plain stand-in holding the
// translations the language manager's reload read (class_1076.method_14491; none before it); no game logic.
package net.minecraft;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class class_2477 {
    // The language in use.
    private static class_2477 instance = new class_2477(Map.of());
    private final Map<String, String> translations;
    class_2477(Map<String, String> translations) { this.translations = translations; }
    public static class_2477 method_10517() { return instance; }
    static void use(class_2477 language) { instance = language; }
    // A key's text: its translation (the key itself where there is none) with the arguments put in for its %s and %N$s, as
    // the game's translatable contents format it (a text argument by its string).
    String translate(String key, Object[] args) {
        Matcher placeholder = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])").matcher(translations.getOrDefault(key, key));
        StringBuilder text = new StringBuilder();
        int next = 0;
        while (placeholder.find()) {
            Object arg = "%";
            if (!placeholder.group(2).equals("%")) {
                int index = placeholder.group(1) != null ? Integer.parseInt(placeholder.group(1)) - 1 : next++;
                arg = index < args.length ? args[index] : "";
            }
            placeholder.appendReplacement(text, Matcher.quoteReplacement(arg instanceof class_2561 argText ? argText.getString() : String.valueOf(arg)));
        }
        return placeholder.appendTail(text).toString();
    }
}
