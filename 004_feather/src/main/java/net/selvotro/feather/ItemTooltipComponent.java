/*
 * Tooltip component that leaves an item stack's size and drawing to TooltipModule, scaled by the
 * module's current scale.
 */
package net.selvotro.feather;

import net.minecraft.class_1799;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5684;

public class ItemTooltipComponent implements class_5684 {

    protected final TooltipModule module;
    public final class_1799 stack;
    public final int index;

    public ItemTooltipComponent(TooltipModule module, class_1799 stack, int index) {
        this.module = module;
        this.stack = stack;
        this.index = index;
    }

    @Override
    public int method_32661(class_327 font) {
        // Truncated to int, e.g. scale 1.5 gives 24 and scale 1.1 gives 17.
        return (int) (16 * module.getScale());
    }

    @Override
    public int method_32664(class_327 font) {
        return module.measureStack((CustomItem) stack, module.getScale());
    }

    @Override
    public void method_32666(class_327 font, int i, int j, int k, int l, class_332 drawContext) {
        // The push and pop keep the translation by the scaled 16 and 500 from reaching later
        // drawing.
        ErrorGuard.pushMatrix();
        ErrorGuard.translate(0, (int) (16 * module.getScale()), 500);
        module.renderStack(stack, i, j, index);
        ErrorGuard.popMatrix();
    }
}
