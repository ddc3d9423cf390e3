/*
 * Static helpers that resolve keys to strings and wrap strings as game text components. translate
 * routes keys by prefix, either to the feature tables or to the game's own translations, and
 * wrapLines delegates to class_341 with field_1772 of the client instance.
 */
package net.selvotro.feather;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_341;
import net.minecraft.class_5250;
import net.minecraft.class_5481;

public class TextUtil {

    /**
     * Keys starting with "feather." try the current table, then FALLBACK, and come back unchanged
     * if neither has them. Other keys go through the game's translatable text.
     */
    public static String translate(String text) {
        // Only the prefix decides the route, so a "feather." key never reaches the game's
        // translatable text, even when both tables lack it.
        if (text.startsWith(("feather."))) {
            String translation = FeatureGate.current().translate(text);
            if (translation == null) {
                translation = FeatureGate.fallback.translate(text);
                if (translation == null) {
                    return text;
                }
                return translation;
            }
            return translation;
        }
        // Other keys build a translatable component with no arguments and return its string form.
        return translatable(text).getString();
    }

    public static class_2561 emptyText() {
        return class_2561.method_43473();
    }

    public static class_5250 literal(String text) {
        return class_2561.method_43470(text);
    }

    public static class_5250 translatable(String text, Object... args) {
        return class_2561.method_43469(text, args);
    }

    public static List<class_5481> wrapLines(class_2561 component, int width) {
        return class_341.method_1850(component, width, class_310.method_1551().field_1772);
    }
}
