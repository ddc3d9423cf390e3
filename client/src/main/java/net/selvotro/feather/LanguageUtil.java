package net.selvotro.feather;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1076;
import net.minecraft.class_310;

import org.jetbrains.annotations.Nullable;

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

    /**
     * The language code selected in the game, or null while the game or its language manager is
     * not there yet.
     */
    @Nullable
    public static String getSystemLanguage() {
        class_310 client = class_310.method_1551();
        if (client == null) return null;
        class_1076 languages = client.method_1526();
        return languages == null ? null : languages.method_4669();
    }

    /**
     * Makes the language the current one for the client's own strings.
     */
    public static void setLanguage(String languageCode) {
        FeatureGate.instance = FeatureGate.load(languageCode);
    }
}
