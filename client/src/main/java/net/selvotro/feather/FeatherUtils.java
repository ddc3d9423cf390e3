/*
 * Computes autocomplete suffixes for "="-prefixed math input and eased progress values for the
 * custom chat. Both helpers read settings or suggestions held elsewhere and keep no state of their
 * own.
 */
package net.selvotro.feather;

import java.util.Locale;
import java.util.regex.Matcher;

public final class FeatherUtils {
    private FeatherUtils() {}

    /**
     * Returns the suffix that completes the typed token to the first longer suggestion.
     */
    public static String suggestionSuffix(String input) {
        if (!input.startsWith("=")) return "";
        Matcher m = MathExpressions.IDENTIFIER_PATTERN.matcher(input);
        if (!m.find()) return "";
        // Uses group 1 of the first identifier match, lowercased, and returns the rest of the
        // first suggestion that extends it. For example, token "si" and suggestion "sin" give "n";
        // an exact match is skipped.
        String token = m.group(1).toLowerCase(Locale.ROOT);
        for (String s : MathExpressions.getSuggestions()) {
            if (s.startsWith(token) && !s.equals(token)) {
                return s.substring(token.length());
            }
        }
        return "";
    }

    public static float applyEasing(CustomChatModule.CustomChatSettings config, float t) {
        float clamped = Math.max(0f, Math.min(1f, t));

        if (config.inputEasing == CustomChatModule.CustomChatSettings.EasingType2.BOUNCE) {
            // With r = 1 - t, the result is 1 - (2.70158r³ - 1.70158r²), so t=0 gives 0 and t=1
            // gives 1.
            float remaining = 1f - clamped;
            return 1f - (2.70158f * remaining * remaining * remaining - 1.70158f * remaining * remaining);
        }

        return 1f - config.otherEasing.calculate(1f - clamped);
    }
}
