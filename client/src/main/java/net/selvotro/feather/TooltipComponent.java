/*
 * Fits the tooltip module's equipment-stats drawing into a class_5684 tooltip element: height and
 * width come from the module's equipment scale and stat measurement, and drawing is delegated to
 * renderStats.
 */
package net.selvotro.feather;

import net.minecraft.class_1799;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5684;

public class TooltipComponent implements class_5684 {

    protected final TooltipModule tooltips;
    public final class_1799 stack;
    public final int width;

    public TooltipComponent(TooltipModule tooltips, class_1799 stack, int width) {
        this.tooltips = tooltips;
        this.stack = stack;
        this.width = width;
    }

    /**
     * The height is a 16-pixel row scaled by the equipment scale and truncated; a scale of 1.5
     * gives 24.
     */
    public int method_32661(class_327 font) {
        return (int) (16f * tooltips.getEquipmentScale());
    }

    @Override
    public int method_32664(class_327 font) {
        return tooltips.measureStatsWidth((ItemData) stack, tooltips.getEquipmentScale());
    }

    /**
     * Draws with the width given at construction rather than the width passed in here.
     */
    public void method_32666(class_327 font, int posX, int posY, int width, int height, class_332 ctx) {
        GraphicsMatrixStack matrixStack = GraphicsMatrixStack.of(ctx);
        tooltips.renderStats(matrixStack, stack, posX, posY, this.width);
    }
}
