/*
 * Static helpers that draw frosted-glass buttons through WishRenderEngine and test whether the
 * pointer is over one. Callers pass the result of isHovered into render as its hovered flag. Both
 * render and renderPill draw in the same layer order: shadow, filled rounded rect, inset 1px
 * outline, outer outline, then centred text. They also share one text-fitting rule that shrinks
 * the label scale when the text is wider than the button minus 8 px of padding.
 */
package wish.client.ui.component;

import wish.client.gui.WishRenderEngine;
import wish.client.ui.theme.WishTheme;

/**
 * Button komponent - frosted glass, rounded (radius-sm), hover state.
 */
public class WishButton {

    /**
     * Sprawdza czy kursor jest nad przyciskiem.
     */
    public static boolean isHovered(float mx, float my, float x, float y, float w, float h) {
        // Edges are inclusive, so a cursor lying exactly on x + w or y + h still counts as
        // hovering.
        return mx >= x && mx <= x + w && my >= y && my <= y + h;
    }

    /**
     * Renderuje przycisk glass frosted z tekstem.
     */
    public static void render(WishRenderEngine engine, String text,
                             float x, float y, float w, float h,
                             boolean hovered, boolean active, WishTheme theme) {
        // Zero or negative sizes and a null engine or theme draw nothing at all, so the caller
        // never gets a partial button.
        if (engine == null || w <= 0 || h <= 0) return;
        if (theme == null) return;

        float r = theme.getRadiusSm();
        int bgColor;
        // Active takes priority over hovered, so a pressed button under the cursor keeps the
        // active surface colour.
        if (active) {
            bgColor = theme.getSurfaceActive();
        } else if (hovered) {
            bgColor = theme.getSurfaceHover();
        } else {
            bgColor = theme.getSurfaceSecondary();
        }
        int borderColor = theme.getBorderSubtle();
        int textColor = 0xFFFFFFFF;

        // Cień współgrający
        engine.drawShadow(x, y, w, h, r, 10f, 0x38000000);

        // Surface + rounded
        engine.drawRoundedRect(x, y, w, h, r, bgColor);

        // Wewnętrzny kontur (1px) — z hover accent
        engine.drawRoundedOutline(x + 0.5f, y + 0.5f, w - 1, h - 1, r - 0.5f, 1,
                hovered ? 0x68FFFFFF : 0x42FFFFFF);

        // Outline baza
        engine.drawRoundedOutline(x, y, w, h, r, 1, borderColor);

        // Tekst
        if (text != null && !text.isEmpty()) {
            float scale = 0.55f;
            float tw = engine.getTextWidth(text, scale);
            // If the engine reports no width, the width is estimated at 5.5 px per character; a
            // 10-character label counts as 55.
            if (tw <= 0.0f) tw = text.length() * 5.5f;
            // Padding na tekscie
            if (tw > w - 8) {
                // The scale shrinks in proportion to the overflow. With w = 100 and a measured
                // width of 115 at 0.55, the scale becomes 0.55 * 92 / 115 = 0.44. The width is
                // then measured again at that scale, so centring uses the real value.
                scale *= (w - 8) / tw;
                tw = engine.getTextWidth(text, scale);
            }
            float tx = x + (w - tw) / 2f;
            float ty = y + (h - 10f) / 2f; // 10px text line height
            engine.drawText(text, tx, ty, scale, textColor, false);
        }
    }

    /**
     * Renderuje button "pill" (pill shape).
     */
    public static void renderPill(WishRenderEngine engine, String text,
                                 float x, float y, float w, float h,
                                 boolean active, WishTheme theme) {
        if (engine == null || w <= 0 || h <= 0) return;
        if (theme == null) return;

        // The radius is half the height, which makes the ends full semicircles; the theme radius
        // is not used for pills.
        float r = h / 2f;
        int bgColor;
        if (active) {
            // The active pill uses a fixed colour instead of a theme value; the inactive pill
            // takes the theme's primary surface.
            bgColor = 0xC8141824;
        } else {
            bgColor = theme.getSurfacePrimary();
        }
        int textColor = 0xFFFFFFFF;
        int borderColor = theme.getBorderSubtle();

        // Cień frosted
        engine.drawShadow(x, y, w, h, r, 12f, 0x3C000000);

        engine.drawRoundedRect(x, y, w, h, r, bgColor);
        engine.drawRoundedOutline(x + 0.5f, y + 0.5f, w - 1, h - 1, r - 0.5f, 1,
                active ? 0x72FFFFFF : 0x44FFFFFF);
        engine.drawRoundedOutline(x, y, w, h, r, 1, borderColor);

        if (text != null && !text.isEmpty()) {
            float scale = 0.55f;
            float tw = engine.getTextWidth(text, scale);
            if (tw <= 0.0f) tw = text.length() * 5.5f;
            if (tw > w - 8) {
                scale *= (w - 8) / tw;
                tw = engine.getTextWidth(text, scale);
            }
            float tx = x + (w - tw) / 2f;
            float ty = y + (h - 10f) / 2f;
            engine.drawText(text, tx, ty, scale, textColor, false);
        }
    }
}
