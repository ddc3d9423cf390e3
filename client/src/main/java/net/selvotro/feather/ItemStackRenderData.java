/*
 * Scene data for drawing one item stack at an offset from a pose: the offset goes to the transform
 * base, while the stack, the position and the damage bar and count switches stay as public final
 * fields.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.rendergraph.scene.ISceneData;

import net.minecraft.class_1799;

public class ItemStackRenderData extends OffsetTransform implements ISceneData {

    public final class_1799 itemStack;
    public final float x;
    public final float y;
    public final float z;
    public final boolean showDamageBar;
    public final boolean showCount;

    public ItemStackRenderData(
        class_1799 stack,
        Transform pose,
        float x,
        float y,
        float z,
        boolean showDamageBar,
        boolean showCount
    ) {
        super(pose, x, y, z);

        SceneDataTracker.recordCreation(this);
        this.itemStack = stack;
        this.x = x;
        this.y = y;
        this.z = z;
        this.showDamageBar = showDamageBar;
        this.showCount = showCount;
    }
}
