/*
 * Static helpers that draw card backgrounds by delegating to the engine's drawFrostedPanel;
 * renderElevated draws two outlines on top of that same panel.
 */
package wish.client.ui.component;

import wish.client.gui.WishRenderEngine;
import wish.client.ui.theme.WishTheme;

/**
 * Card komponent - frosted glass panel.
 */
public class WishCard {

    /**
     * Renderuje podstawowy kard glassmorphism.
     */
    public static void render(WishRenderEngine engine, float x, float y, float w, float h,
                             float radius, WishTheme theme) {
        if (engine == null || w <= 0 || h <= 0) return;
        // A non-positive radius falls back to the theme's large radius, or to 16 when the theme is
        // null. Unlike the button helpers, a null theme is accepted here.
        float r = radius > 0 ? radius : (theme != null ? theme.getRadiusLg() : 16f);

        engine.drawFrostedPanel(x, y, w, h, r);
    }

    /**
     * Renderuje card z elevacją - frosted glass + outline accent.
     */
    public static void renderElevated(WishRenderEngine engine, float x, float y, float w, float h,
                                     float radius, WishTheme theme) {
        if (engine == null || w <= 0 || h <= 0) return;
        float r = radius > 0 ? radius : (theme != null ? theme.getRadiusLg() : 16f);

        // Frosted panel
        engine.drawFrostedPanel(x, y, w, h, r);

        // Wewnętrzny outline
        engine.drawRoundedOutline(x + 0.5f, y + 0.5f, w - 1, h - 1, r - 0.5f, 1, 0x24FFFFFF);

        // Światło krawędzi
        engine.drawRoundedOutline(x, y, w, h, r, 1.5f, 0x24FFFFFF);
    }
}
