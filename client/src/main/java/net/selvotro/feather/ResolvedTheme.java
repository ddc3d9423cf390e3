/*
 * Holds a resolved theme as Lombok value objects with final fields, getters and an all-args
 * constructor: named colors, typography, container and button surfaces keyed by role, an optional
 * page background, and icon, scrollbar and logo settings. Callers look up roles by string.
 * Container and button lookups return null for unknown roles, while colors go through hasColor or
 * getColorOrDefault. Surface combines Fill, Border and Shadow values, and ButtonSurfaces holds one
 * Surface per interaction state.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Value;
import org.jetbrains.annotations.Nullable;

@Value
@AllArgsConstructor
public class ResolvedTheme {
    /**
     * List.of gives unmodifiable lists without nulls. Nothing in this class checks that the
     * colors, containers or buttons maps use these names as keys.
     */
    public static final List<String> colorRoles = List.of("background", "surface", "surfaceAlt",
        "surfaceRaised", "text", "textMuted", "textOnAccent", "accent", "accentAlt", "mcpvpAccent",
        "success", "warning", "danger", "gems", "link", "divider", "selection", "focusRing",
        "scrim", "scrollbarThumb");

    /**
     * Container and button role names are separate namespaces, so "default" here and "default" in
     * buttonRoles look up different maps.
     */
    public static final List<String> containerRoles = List.of("default", "panel", "card", "listRow",
        "modal", "popover", "tooltip", "sidebar", "topBar", "input", "chip", "badge", "newsCard",
        "heroCard");

    public static final List<String> buttonRoles = List.of("default", "primary", "secondary",
        "neutral", "danger", "success", "play", "tab", "tabSelected");

    String base;
    Object2IntMap<String> colors;
    Typography typography;
    Map<String, Surface> containers;
    Map<String, ButtonSurfaces> buttons;
    @Nullable Background background;
    @Nullable Integer iconTint;
    @Nullable Integer iconActiveTint;

    @Nullable String scrollbarThumb;
    @Nullable String scrollbarTrack;
    @Nullable Fill logo;

    public boolean hasColor(String key) {
        return colors.containsKey(key);
    }

    /**
     * The containsKey check matters because getInt on a missing key returns the map's default
     * return value, which is itself a usable color. With the key absent and a fallback of
     * 0xFFFFFFFF, this returns white instead of that default.
     */
    public int getColorOrDefault(String key, int fallback) {
        return colors.containsKey(key) ? colors.getInt(key) : fallback;
    }

    /**
     * Only an exact role match is returned. An absent role gives null, with no fallback to the
     * "default" entry.
     */
    public @Nullable Surface getContainer(String role) {
        return containers.get(role);
    }

    public @Nullable ButtonSurfaces getButton(String role) {
        return buttons.get(role);
    }

    @Value
    @AllArgsConstructor
    public static class Typography {
        float scale;
        int headingWeight;
        @Nullable String headingCase;
        float letterSpacing;
        @Nullable Shadow textShadow;
        @Nullable Shadow headingShadow;
        String buttonFont;
    }

    @Value
    @AllArgsConstructor
    public static class Surface {
        @Nullable Fill fill;
        @Nullable Border border;
        float radius;
        List<Shadow> shadows;
        @Nullable Shadow innerShadow;
        @Nullable Shadow glow;
        @Nullable Shadow bevel;
        float opacity;
        @Nullable Integer textColor;
        @Nullable Integer textGradientTop;

        // A negative radius means no radius was set
        public boolean hasRadius() {
            return radius >= 0f;
        }
    }

    @Value
    @AllArgsConstructor
    public static class Fill {
        FillType type;
        int color;
        float angle;
        int[] colors;
        float[] stops;
        String asset;
        boolean tile;
        float opacity;
        float scale;

        /**
         * The color is repeated as a one-entry colors array with a single stop at 0, so code
         * reading colors or stops on any fill still gets data.
         */
        public static Fill solid(int color) {
            return new Fill(FillType.SOLID, color, 0f, new int[]{color},
                new float[]{0f}, "", false, 1f, 1f);
        }

        /**
         * The color field takes colors[0], so an empty array throws
         * ArrayIndexOutOfBoundsException. The stops length is not compared with colors.
         */
        public static Fill linear(float angle, int[] colors, float[] stops) {
            return new Fill(FillType.LINEAR, colors[0], angle, colors,
                stops, "", false, 1f, 1f);
        }

        /**
         * Stripes carry no stops, only the colors and the angle.
         */
        public static Fill stripes(float angle, int[] colors) {
            return new Fill(FillType.STRIPES, colors[0], angle, colors,
                new float[]{}, "", false, 1f, 1f);
        }

        /**
         * The sha256 string is stored in asset. Color is 0 and both arrays are empty.
         */
        public static Fill image(String sha256, boolean tile, float opacity) {
            return new Fill(FillType.IMAGE, 0, 0f, new int[]{},
                new float[]{}, sha256, tile, opacity, 1f);
        }

        /**
         * asset holds the texture id here, and this factory is the only one that sets a scale
         * other than 1.
         */
        public static Fill nineSlice(String textureId, float scale) {
            return new Fill(FillType.NINE_SLICE, 0, 0f, new int[]{},
                new float[]{}, textureId, false, 1f, scale);
        }

        /**
         * Matches the two fill types whose factories store a string in asset.
         */
        public boolean hasAsset() {
            return type == FillType.IMAGE || type == FillType.NINE_SLICE;
        }

        public enum FillType {
            SOLID,
            LINEAR,
            STRIPES,
            IMAGE,
            NINE_SLICE
        }
    }

    @Value
    @AllArgsConstructor
    public static class Shadow {
        float x;
        float y;
        float blur;
        float spread;
        int color;
    }

    @Value
    @AllArgsConstructor
    public static class Border {
        float width;
        @Nullable Fill fill;
        String style;
    }

    @Value
    @AllArgsConstructor
    public static class Background {
        @Nullable Fill fill;
        @Nullable String patternType;
        int patternColor;
        float patternSize;
        float patternOpacity;
        @Nullable String image;
        String imageFit;
        float imageOpacity;
        float imageBlur;
        float vignette;
    }

    @Value
    @AllArgsConstructor
    public static class ButtonSurfaces {
        /**
         * Each state may be null independently. This class picks no fallback surface when one is
         * missing.
         */
        @Nullable Surface normal;
        @Nullable Surface hover;
        @Nullable Surface pressed;
        @Nullable Surface disabled;
        @Nullable Shadow textShadow;
    }
}
