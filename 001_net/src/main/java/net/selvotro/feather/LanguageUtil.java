package net.selvotro.feather;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Which game languages the client's own strings are translated into.
 */
public final class LanguageUtil {
    /**
     * One lookup per language code; the bundled translation files don't change while the game runs.
     */
    private static final Map<String, Boolean> translated = new ConcurrentHashMap<>();

    private LanguageUtil() {
    }

    /**
     * True when the client ships a non-empty translation file for the language code.
     */
    public static boolean shouldShowIcon(String languageCode) {
        if (languageCode == null) return false;
        return translated.computeIfAbsent(languageCode, code -> !FeatureGate.load(code).getTranslations().isEmpty());
    }
}
