/*
 * Redirects texture identifiers whose path looks like a glass PNG to one shared glass.png
 * identifier. Coloured variants keep their own texture while the cached blur option is off.
 */
package net.selvotro.feather;

import net.minecraft.class_2960;

import org.jetbrains.annotations.NotNull;

public class GlassTextureReplacer {

    private static final ValueHolder<GraphicsModule> optionsProvider = ModuleRegistry2.lazy(GraphicsModule.class);

    private static final String[] colorNames = new String[]{
            "white", // Minecraft colors
            "orange",
            "magenta",
            "light_blue",
            "yellow",
            "lime",
            "pink",
            "gray",
            "light",
            "cyan",
            "purple",
            "blue",
            "brown",
            "green",
            "red",
            "black"
    };

    @NotNull
    public static class_2960 resolveGlassTexture(@NotNull class_2960 texture) {
        GraphicsModule module = optionsProvider.getValue();
        // When no GraphicsModule is available, the texture passes through unchanged.
        if (module == null) return texture;

        String s = texture.method_12832();
        if (!s.contains("glass")
                || !s.contains(".png")
                || s.contains("spyglass")
                || s.contains("bottle")
        ) return texture; // This isn't a glass.
        // Colour names match as substrings, so "light" also catches light_blue and light_gray. For
        // example, red_stained_glass.png is kept with blur off but replaced with blur on.
        if (!module.getConfig().cachedBlurOption) {
            for (String color : colorNames) {
                if (s.contains(color)) { // The glass has a custom color.
                    return texture; // Let that shine through. (Pun unintentional).
                }
            }
        }
        return Identifiers.wishId("textures/block/glass.png");
    }

}
