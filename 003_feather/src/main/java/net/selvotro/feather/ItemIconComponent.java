/*
 * Supplies a tooltip row whose size and contents come from the owning tooltip module, with every
 * dimension scaled by that module's tooltip scale.
 */
package net.selvotro.feather;

import net.minecraft.class_1799;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5684;

public class ItemIconComponent implements class_5684
{
    protected final TooltipModule iconRenderer;
    public final class_1799 stack;
    public final int slotIndex;
    
    public ItemIconComponent(final TooltipModule iconRenderer, final class_1799 stack, final int slotIndex) {
        this.iconRenderer = iconRenderer;
        this.stack = stack;
        this.slotIndex = slotIndex;
    }
    
    public int method_32661(final class_327 textRenderer) {
        // A 16-pixel icon height multiplied by the scale and truncated; a scale of 1.5 gives 24
        // and 1.1 gives 17.
        return (int)(16.0f * this.iconRenderer.getTooltipScale());
    }
    
    @Override
    public int method_32664(final class_327 textRenderer) {
        // The stack is cast to ItemData, so the cast throws ClassCastException for any stack that
        // is not one.
        return this.iconRenderer.getTooltipWidth((ItemData)this.stack, this.iconRenderer.getTooltipScale());
    }
    
    public void method_32666(final class_327 textRenderer, final int x, final int y, final int screenWidth, final int screenHeight, final class_332 drawContext) {
        RenderMatrices.beginDraw(drawContext);
        RenderMatrices.pushStack();
        // Drawing is moved down by the same truncated height that method_32661 reports and raised
        // to z 500 before the module draws stats at x, y for slotIndex.
        RenderMatrices.translate(0.0f, (int)(16.0f * this.iconRenderer.getTooltipScale()), 500.0f);
        this.iconRenderer.renderStats(this.stack, x, y, this.slotIndex);
        RenderMatrices.popStack();
        RenderMatrices.popPose();
    }
}
