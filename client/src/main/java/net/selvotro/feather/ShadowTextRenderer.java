package net.selvotro.feather;

import net.selvotro.feather.mixin.core.FontAccessor;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_4587;

import org.jetbrains.annotations.NotNull;

/**
 * This class is used to render text offset by one pixel, as a shadow.
 */
@Deprecated
public class ShadowTextRenderer extends class_327 {
    /**
     * One stack shared by all instances; drawShadow pushes and pops it around each draw.
     */
    private static final class_4587 shadowStack = new class_4587();
    /**
     * Read once when the class loads, so the client and its font must exist by then.
     */
    private static final class_327 vanillaFont = class_310.method_1551().field_1772;

    public ShadowTextRenderer() {
        super(((FontAccessor) vanillaFont).getProvider());
    }

    /**
     * Feather: Draws the text offset by one pixel.
     * @return Returns 0 if the text is null or empty, otherwise -1
     */
    public int drawShadow(String text, float x, float y, int color, boolean wave) {
        if (text == null || text.isEmpty()) {
            return 0;
        }

        RenderMatrices.pushPose(shadowStack);
            // Offset by one unit on both axes; the call flushes before the pose is popped.
            TextRenderHelper.drawText(text, x + 1.0F, y + 1.0F, color, wave);
        RenderMatrices.popPose();
        return -1;
    }

    public int drawShadow(class_2561 text, float x, float y, int color, boolean wave) {
        if (text == null) {
            return 0;
        }

        RenderMatrices.pushPose(shadowStack);
            TextRenderHelper.drawText(text, x + 1.0F, y + 1.0F, color, wave);
        RenderMatrices.popPose();

        return -1;
    }

    @Override
    public int method_1727(@NotNull String text) {
        // Width comes from the vanilla font.
        return vanillaFont.method_1727(text);
    }
}
