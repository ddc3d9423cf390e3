/*
 * Builds the front end's translation map and locale string and sends both through a MessageSender.
 * syncTranslations keeps only keys starting with "featherui.", removes that prefix and fills gaps
 * from the fallback config. sendLocale reformats a locale code before sending it.
 */
package net.selvotro.feather;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;

@Singleton
public class TranslationService {

    @NotNull
    private final MessageSender sink;

    @Inject
    TranslationService(@NotNull MessageSender sink) {
        this.sink = sink;
    }

    public void syncTranslations() {
        Map<String, String> fallback = ConfigUtil.FALLBACK.getTranslations();
        Map<String, String> translations = ConfigUtil.getCurrent().getTranslations();

        Map<String, String> result = new HashMap<>(translations.size());
        for (Map.Entry<String, String> entry : translations.entrySet()) {
            if (entry.getKey().startsWith("featherui.")) {
                // substring(10) removes the 10-character "featherui." prefix, so
                // "featherui.menu.play" becomes "menu.play".
                result.put(entry.getKey().substring(10), entry.getValue());
            }
        }

        for (Map.Entry<String, String> entry : fallback.entrySet()) {
            if (entry.getKey().startsWith("featherui.")) {
                String key = entry.getKey().substring(10);
                // Current translations win; the fallback only adds keys the result still lacks.
                if (!result.containsKey(key)) {
                    result.put(key, entry.getValue());
                }
            }
        }

        sink.sendToFrontend(new TranslationsMessage(result));
    }

    public void sendLocale(String currentLocale) {
        // Only the first underscore is replaced and the rest is upper-cased. So "en_us" becomes
        // "en-US", and a code with no underscore passes through unchanged.
        int index = currentLocale.indexOf("_");
        if (index != -1) {
            currentLocale = currentLocale.substring(0, index) + "-" + currentLocale.substring(index + 1).toUpperCase(Locale.ROOT);
        }

        sink.sendToFrontend(new SetLanguageAction(currentLocale));
    }
}
