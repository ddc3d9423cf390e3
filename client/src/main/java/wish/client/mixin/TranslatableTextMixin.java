package wish.client.mixin;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(net.minecraft.class_2588.class)
public class TranslatableTextMixin {
    /**
     * The prefixes are checked in order and only the first match is rewritten. Each substring
     * offset equals its prefix length. Null and unmatched keys pass through unchanged.
     */
    private static String filterKey(String key) {
        if (key != null) {
            if (key.startsWith("feather.")) {
                return "wish." + key.substring(8);
            }
            if (key.startsWith("featherui.")) {
                return "wishui." + key.substring(10);
            }
            if (key.startsWith("dawn.")) {
                return "wish." + key.substring(5);
            }
        }
        return key;
    }

    private static String filterFallback(String fallback) {
        if (fallback != null) {
            return wish.client.ui.WishDrawHelper.cleanBrand(fallback);
        }
        return fallback;
    }
}
