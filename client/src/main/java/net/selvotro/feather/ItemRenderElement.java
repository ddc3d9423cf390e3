/*
 * Scene data for one item stack drawn with a transform and X, Y and Z offsets, plus mirrored and
 * lit flags.
 */
package net.selvotro.feather;

import net.minecraft.class_1799;

public class ItemRenderElement extends AbstractValueEvaluator implements SceneData {
    public final class_1799 stack;
    public final float offsetX;
    public final float offsetY;
    public final float offsetZ;

    public final boolean mirrored;
    public final boolean lit;

    public ItemRenderElement(class_1799 stack, MatrixHolder transform, float offsetX, float offsetY, float offsetZ, boolean mirrored, boolean lit) {
        // The offsets are passed to the superclass evaluator and are also kept in the public
        // fields here.
        super(transform, offsetX, offsetY, offsetZ);
        SceneData.recordCreation(this);

        this.stack = stack;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.offsetZ = offsetZ;

        this.mirrored = mirrored;
        this.lit = lit;
    }
}
