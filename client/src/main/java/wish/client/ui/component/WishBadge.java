package wish.client.ui.component;

import wish.client.gui.WishRenderEngine;
import wish.client.ui.theme.WishTheme;

/**
 * Badge komponent - logo / ikona w okrągłym kontenerze frosted glass.
 */
public class WishBadge {

    /**
     * Renderuje badge (logo projektu) z tekstem lub teksturą.
     */
    public static void render(WishRenderEngine engine, String label, int textureId,
                             float x, float y, float size, WishTheme theme) {
        // Draws nothing when engine or theme is null or size is not positive.
        if (engine == null || size <= 0) return;
        if (theme == null) return;

        float r = 7f;

        // Subtelny cień
        engine.drawShadow(x, y, size, size, r, 6f, 0x50000000);

        // Frosted glass
        engine.drawRoundedRect(x, y, size, size, r, 0xA016181C);
        // Kontur
        engine.drawRoundedOutline(x + 0.5f, y + 0.5f, size - 1, size - 1, r - 0.5f, 1, 0x1AFFFFFF);
        engine.drawRoundedOutline(x, y, size, size, r, 1.5f, 0x24FFFFFF);

        // Treść — textura lub gwiazdka centralna
        if (textureId > 0) {
            // The texture is inset 4px on each side, so a 32px badge shows a 24px image.
            engine.drawTexture(textureId, x + 4, y + 4, size - 8, size - 8, 1.0f);
        } else {
            // The star radius leaves a 5px margin, so size 32 gives radius 11.
            engine.drawWishStar(x + size / 2f, y + size / 2f, (size - 10f) / 2f, 0xFFFFFFFF, false);
        }

        // Label obok badge'a (opcjonalny)
        if (label != null && !label.isEmpty()) {
            float textScale = 0.6f;
            // This centres an assumed 10px text line against the badge height.
            float textY = y + (size - 10f) / 2f;
            engine.drawText(label, x + size + 8f, textY, textScale,
                    0xFFFFFFFF, false);
        }
    }
}
