/*
 * Draws one item icon at the given position, creating the stack from class_1802.field_8477 on
 * first render and caching it in a static field that every instance shares.
 */
package net.selvotro.feather;

import net.minecraft.class_1799;
import net.minecraft.class_1802;

import org.jetbrains.annotations.Nullable;

public class DiamondHudElement extends BaseIdentifiedModule {

    @Nullable
    private static class_1799 cachedStack;

    public DiamondHudElement() {
        super("diamond");
    }

    @Override
    public void render(ZLayerMatrixStack matrixStack, int x, int y) {
        if(cachedStack == null)
            cachedStack = ItemUtil.createSingleStack(class_1802.field_8477);
        // If creation yields null, nothing is drawn and creation is retried on the next render.
        if(cachedStack == null)
            return;
        // Push and pop keep the shift and 0.75 scale out of later draws.
        matrixStack.pushMatrix();
        matrixStack.translate(x - 6, y);
        matrixStack.scale(0.75f, 0.75f);
        Fonts.renderItem(matrixStack, cachedStack, -16, -8);
        matrixStack.popMatrix();
    }

}
