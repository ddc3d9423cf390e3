/*
 * A font renderer subclass, built from the game renderer's provider, that draws a string or text
 * component one unit right and down by handing it to TextDrawer while its own pose stack is pushed
 * on RenderMatrices; width queries go straight to the game's renderer.
 */
package net.selvotro.feather;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_4587;

import org.jetbrains.annotations.NotNull;

@Deprecated
public class LegacyTextRenderer
        extends class_327 {

    /**
     * Pushed onto RenderMatrices around each draw, so the draw runs against this stack rather than
     * whatever the caller had pushed.
     */
    private static final class_4587 identityStack = new class_4587();
    /**
     * Read once when the class is initialised, so the constructor relies on the client's renderer
     * already existing at that point.
     */
    private static final class_327 vanillaRenderer = class_310.method_1551().field_1772;

    public LegacyTextRenderer() {
        super(((net.selvotro.feather.mixin.core.FontAccessor)vanillaRenderer).getProvider());
    }

    public int drawStringDropShadow(String s, float x, float y, int color, boolean backgroundOverlay) {
        if (s == null || s.isEmpty()) {
            return 0;
        }
        RenderMatrices.pushPose(identityStack);
        TextDrawer.drawStringShadow(s, x + 1.0f, y + 1.0f, color, backgroundOverlay);
        RenderMatrices.popPose();
        // Returns -1 after drawing rather than a width; null or empty input returns 0 without
        // touching RenderMatrices.
        return -1;
    }

    public int drawTextDropShadow(class_2561 text, float x, float y, int color, boolean backgroundOverlay) {
        if (text == null) {
            return 0;
        }
        RenderMatrices.pushPose(identityStack);
        TextDrawer.drawText(text, x + 1.0f, y + 1.0f, color, backgroundOverlay);
        RenderMatrices.popPose();
        return -1;
    }

    @Override
    public int method_1727(@NotNull String text) {
        return vanillaRenderer.method_1727(text);
    }

}
