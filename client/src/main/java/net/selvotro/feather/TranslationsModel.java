/*
 * Holds the UI strings for one language. create reads raw language maps: it keeps only keys that
 * start with "wishui.", removes that prefix, takes current-language values first, lets English
 * fill the gaps and finally applies fixed overrides for four friend-list keys. translate fills
 * "$1"-style placeholders by position. Instances built by create hold unmodifiable maps.
 */
package net.selvotro.feather;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Nullable;

public final class TranslationsModel {
    /**
     * The captured digits are a 1-based parameter position.
     */
    private static final Pattern PLACEHOLDER_PATTERN = Pattern.compile("\\$(\\d+)");
    private static final Map<String, String> OVERRIDES;
    public static final String PREFIX = "wishui.";
    public static final TranslationsModel ENGLISH;
    private final String languageCode;
    private final String webLanguageCode;
    private final Map<String, String> strings;

    public static TranslationsModel create(String languageCode, Map<String, String> current, Map<String, String> english) {
        Map<String, String> filtered = filterStrings(current, english);
        // The overrides are applied last, so they replace values from both languages.
        filtered.putAll(OVERRIDES);

        return new TranslationsModel(languageCode, toWebLanguageCode(languageCode), Collections.unmodifiableMap(filtered));
    }

    public static Map<String, String> filterStrings(Map<String, String> current, Map<String, String> english) {
        Map<String, String> filtered = new HashMap<>(current.size());

        for(Entry<String, String> entry : current.entrySet()) {
            // Keys without the prefix are dropped; for example, "wishui.menu.title" is stored as
            // "menu.title".
            if (entry.getKey().startsWith("wishui.")) {
                filtered.put(entry.getKey().substring("wishui.".length()), entry.getValue());
            }
        }

        for(Entry<String, String> entry : english.entrySet()) {
            if (entry.getKey().startsWith("wishui.")) {
                // putIfAbsent means English only supplies keys that the current language lacks.
                filtered.putIfAbsent(entry.getKey().substring("wishui.".length()), entry.getValue());
            }
        }

        return filtered;
    }

    public static String toWebLanguageCode(String code) {
        // 95 is '_': "en_us" becomes "en-US", and a code with no underscore is returned unchanged.
        int underscoreIndex = code.indexOf(95);
        if (underscoreIndex == -1) {
            return code;
        } else {
            return code.substring(0, underscoreIndex) + "-" + code.substring(underscoreIndex + 1).toUpperCase(Locale.ROOT);
        }
    }

    public String translate(String key, Object... params) {
        String template = this.strings.get(key);
        // A missing key returns the key itself, so ENGLISH, which holds no strings, echoes every
        // key.
        if (template == null) {
            return key;
        } else {
            return fillParams(template, params);
        }
    }

    @Nullable
    public String find(String key) {
        return this.strings.get(key);
    }

    public static String fillParams(String template, Object... params) {
        // 36 is '$'; the regex is skipped when there is nothing to substitute or no marker in the
        // template.
        if (params.length != 0 && template.indexOf(36) != -1) {
            Matcher matcher = PLACEHOLDER_PATTERN.matcher(template);
            StringBuffer out = new StringBuffer(template.length() + 16);

            while(matcher.find()) {
                int index = Integer.parseInt(matcher.group(1)) - 1;
                // "$0", an out-of-range position or a null argument leaves the placeholder text as
                // it is. For example, "Hi $1, $3" with ("Bob") gives "Hi Bob, $3".
                Object param = index >= 0 && index < params.length ? params[index] : null;
                String replacement = param == null ? matcher.group() : String.valueOf(param);
                // Quoting stops a '$' or '\' inside a parameter from being read as a group
                // reference.
                matcher.appendReplacement(out, Matcher.quoteReplacement(replacement));
            }

            matcher.appendTail(out);
            return out.toString();
        } else {
            return template;
        }
    }

    /**
     * The map is stored as given; only create wraps it as unmodifiable.
     */
    public TranslationsModel(final String languageCode, final String webLanguageCode, final Map<String, String> strings) {
        this.languageCode = languageCode;
        this.webLanguageCode = webLanguageCode;
        this.strings = strings;
    }

    public String getLanguageCode() {
        return this.languageCode;
    }

    public String getWebLanguageCode() {
        return this.webLanguageCode;
    }

    public Map<String, String> getStrings() {
        return this.strings;
    }

    @Override
    public boolean equals(final Object o) {
        // Two models are equal when the language code, web code and string map all match, with
        // null treated as equal to null.
        if (o == this) {
            return true;
        } else if (!(o instanceof TranslationsModel)) {
            return false;
        } else {
            TranslationsModel other = (TranslationsModel)o;
            Object this$languageCode = this.getLanguageCode();
            Object other$languageCode = other.getLanguageCode();
            if (this$languageCode == null) {
                if (other$languageCode != null) {
                    return false;
                }
            } else if (!this$languageCode.equals(other$languageCode)) {
                return false;
            }

            Object this$webLanguageCode = this.getWebLanguageCode();
            Object other$webLanguageCode = other.getWebLanguageCode();
            if (this$webLanguageCode == null) {
                if (other$webLanguageCode != null) {
                    return false;
                }
            } else if (!this$webLanguageCode.equals(other$webLanguageCode)) {
                return false;
            }

            Object this$strings = this.getStrings();
            Object other$strings = other.getStrings();
            if (this$strings == null) {
                return other$strings == null;
            } else return this$strings.equals(other$strings);
        }
    }

    @Override
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $languageCode = this.getLanguageCode();
        // Each field is folded in with a multiplier of 59, and 43 stands in for null, which keeps
        // the hash consistent with equals.
        result = result * 59 + ($languageCode == null ? 43 : $languageCode.hashCode());
        Object $webLanguageCode = this.getWebLanguageCode();
        result = result * 59 + ($webLanguageCode == null ? 43 : $webLanguageCode.hashCode());
        Object $strings = this.getStrings();
        result = result * 59 + ($strings == null ? 43 : $strings.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "TranslationsModel(languageCode=" + this.getLanguageCode() + ", webLanguageCode=" + this.getWebLanguageCode() + ", strings=" + this.getStrings() + ")";
    }

    static {
        Map<String, String> overrides = new HashMap<>();
        overrides.put("friend.friendListTitle", "Friends");
        overrides.put("friend.pendingListTitle", "Pending");
        overrides.put("friend.list.yourFriends", "Friends");
        overrides.put("friend.list.pendingRequests", "Pending");
        OVERRIDES = Collections.unmodifiableMap(overrides);
        ENGLISH = new TranslationsModel("en_us", "en-US", Collections.emptyMap());
    }
}
