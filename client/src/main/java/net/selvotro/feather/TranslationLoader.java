/*
 * Builds the UI translation table and sends it, or a language code, to the frontend through
 * WindowLauncher.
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
public class TranslationLoader {
    @NotNull
    private final WindowLauncher windowLauncher;

    @Inject
    TranslationLoader(@NotNull WindowLauncher windowLauncher) {
        this.windowLauncher = windowLauncher;
    }

    /**
     * Keeps only keys that start with "featherui." and strips those 10 characters, so
     * "featherui.menu.title" becomes "menu.title". Entries from the current gate win, and defaults
     * only fill keys that are missing.
     */
    public void loadTranslations() {
        Map<String, String> defaultKeys = FeatureGate.DEFAULT.getTranslations();

        Map<String, String> translationKeys = FeatureGate.current().getTranslations();

        Map<String, String> translationMap = new HashMap<>(translationKeys.size());
        for (Map.Entry<String, String> entry : translationKeys.entrySet()) {
            if (entry.getKey().startsWith("featherui.")) {
                translationMap.put(entry.getKey().substring(10), entry.getValue());
            }
        }

        for (Map.Entry<String, String> entry : defaultKeys.entrySet()) {
            if (entry.getKey().startsWith("featherui.")) {
                String keyTrimmed = entry.getKey().substring(10);
                if (!translationMap.containsKey(keyTrimmed)) {
                    translationMap.put(keyTrimmed, entry.getValue());
                }
            }
        }

        this.windowLauncher.openInFrontend(new TranslationMap(translationMap));
    }

    /**
     * Replaces the first underscore with a dash and upper-cases the rest: "en_us" becomes "en-US"
     * and "zh_hant_tw" becomes "zh-HANT_TW". A code without an underscore is sent unchanged.
     */
    public void setLanguage(String lang) {
        int dashIndex = lang.indexOf("_");
        if (dashIndex != -1) {
            lang = lang.substring(0, dashIndex) + "-" + lang.substring(dashIndex + 1).toUpperCase(Locale.ROOT);
        }

        this.windowLauncher.openInFrontend(new LanguageCodeAction(lang));
    }
}
