/*
 * Describes a skin made of a required normal surface and optional hover, pressed, selected,
 * selected-hover and disabled surfaces, plus shared radius, opacity, timing and text settings.
 * resolve picks the surface for an interaction state. Whenever an optional surface is null, it
 * falls back along a chain that ends at normal. Surface is an immutable bundle of colours, border
 * and shadow whose with methods return modified copies.
 */
package net.selvotro.feather;

import lombok.RequiredArgsConstructor;
import lombok.Value;
import org.jetbrains.annotations.Nullable;

@Value
public class WishSkin {
    Surface normal;

    @Nullable
    Surface hover, pressed;

    @Nullable
    Surface selected, selectedHover, disabled;

    float radius;
    float disabledOpacity;
    int transitionMs;
    boolean uppercase;
    int fontWeight;

    public Surface resolveHover() {
        return hover != null ? hover : normal;
    }

    /**
     * Precedence is disabled, then selected, then pressed, then hovered. For example, selected and
     * pressed with selectedHover null falls to hover, and if hover is also null, to normal.
     */
    public Surface resolve(boolean hovered, boolean pressed, boolean selected, boolean disabled) {
        // Disabled overrides every other flag and never falls back to a hover or pressed surface.
        if (disabled) return this.disabled != null ? this.disabled : normal;
        // The selected branch applies only when a selected surface exists; otherwise the flags are
        // handled as if the skin were unselected.
        if (selected && this.selected != null) {
            if (hovered || pressed) return this.selectedHover != null ? this.selectedHover : resolveHover();
            return this.selected;
        }
        if (pressed) return resolvePressed();
        if (hovered) return resolveHover();
        return normal;
    }

    public Surface resolvePressed() {
        // Pressed falls back to hover before normal.
        return pressed != null ? pressed : resolveHover();
    }

    @Value
    @RequiredArgsConstructor
    public static class Surface {
        @Nullable
        Marker5 background;
        @Nullable
        Marker5 borderBackground;
        @Nullable
        Marker5 border;
        float borderWidth;
        @Nullable
        BoxShadow shadow;
        @Nullable
        Marker5 text;
        int iconTint;

        public static Surface create(@Nullable Marker5 background,
                                     @Nullable Marker5 text,
                                     int iconTint) {
            // Creates a surface with no border, border background or shadow and a zero border
            // width.
            return new Surface(background, null, null, 0, null, text, iconTint);
        }

        public Surface withShadow(@Nullable BoxShadow shadow) {
            return new Surface(background, borderBackground, border, borderWidth, shadow, text, iconTint);
        }

        public Surface withBackground(@Nullable Marker5 background) {
            return new Surface(background, borderBackground, border, borderWidth, shadow, text, iconTint);
        }

        /**
         * iconTint is replaced along with text, so callers must pass the current tint to keep it.
         */
        public Surface withText(@Nullable Marker5 text, int iconTint) {
            return new Surface(background, borderBackground, border, borderWidth, shadow, text, iconTint);
        }

        public Surface withBorder(@Nullable Marker5 border, float borderWidth) {
            return new Surface(background, borderBackground, border, borderWidth, shadow, text, iconTint);
        }
    }
}
