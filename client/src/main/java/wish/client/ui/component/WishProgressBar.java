package wish.client.ui.component;

import wish.client.gui.WishRenderEngine;
import wish.client.ui.theme.WishTheme;

/**
 * Progress bar komponent - wypełnienie z border accent.
 */
public class WishProgressBar {

    /**
     * Renderuje progress bar z wypełnieniem.
     */
    public static void render(WishRenderEngine engine, float x, float y, float w, float h,
                             float progress, WishTheme theme) {
        if (engine == null || w <= 0 || h <= 0) return;

        // Progress is clamped to 0.02..1 and the fill is at least h wide. With w=100, h=10 and
        // progress 0, the fill is max(10, 2)=10px.
        float p = Math.max(0.02f, Math.min(1.0f, progress));
        float r = h / 2f; // rounded ends (pill)

        // Tło (track) — glass z outline
        engine.drawRoundedRect(x, y, w, h, r, 0x9416181C);
        engine.drawRoundedOutline(x, y, w, h, r, 1, 0x24FFFFFF);

        // Wypełnienie
        float fillW = Math.max(h, w * p);    // min width = height (rounded end)
        engine.drawRoundedRect(x, y, fillW, h, r, 0xEEFFFFFF);

        // Jasniejszy subtle overlay na wypełnieniu
        engine.drawRoundedOutline(x + 0.5f, y + 0.5f, fillW - 1, h - 1, r - 0.5f, 1, 0x33FFFFFF);
    }
}
