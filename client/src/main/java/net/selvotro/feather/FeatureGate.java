package net.selvotro.feather;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.jetbrains.annotations.Nullable;

/**
 * A loaded language: its translation strings keyed by full translation key, read from
 * "/assets/wish/lang/<code>.json" on the classpath. DEFAULT is English and also the fallback; the
 * current language starts as English too.
 */
public final class FeatureGate implements Supplier<Map<String, String>> {
    private static final String LANG_PATH = "/assets/wish/lang/";

    public static final FeatureGate DEFAULT = load("en_us");
    public static FeatureGate fallback = DEFAULT;
    public static FeatureGate instance = DEFAULT;

    private final Map<String, String> translations;

    private FeatureGate(Map<String, String> translations) {
        this.translations = Collections.unmodifiableMap(translations);
    }

    public static FeatureGate current() {
        return instance;
    }

    public static FeatureGate getInstance() {
        return instance;
    }

    /**
     * A missing or unreadable file yields a language without strings.
     */
    public static FeatureGate load(String code) {
        Map<String, String> strings = new HashMap<>();
        try (InputStream in = FeatureGate.class.getResourceAsStream(LANG_PATH + code + ".json")) {
            if (in != null) {
                Map<String, String> read = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), new TypeToken<Map<String, String>>() {}.getType());
                if (read != null) strings.putAll(read);
            }
        } catch (Exception ignored) {
        }
        return new FeatureGate(strings);
    }

    public Map<String, String> getTranslations() {
        return translations;
    }

    @Override
    public Map<String, String> get() {
        return translations;
    }

    @Nullable
    public String translate(String key) {
        return translations.get(key);
    }
}
