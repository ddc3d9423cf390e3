/*
 * Immutable holder for drawing one class_1799: a transform, an x/y position, a scale, and hover
 * and highlight flags.
 */
package net.selvotro.feather;

import net.minecraft.class_1799;

import org.joml.Matrix4f;

public class ItemRenderData {
    public final class_1799 stack;
    /**
     * The matrix reference is stored as given, so later changes to that matrix show up here.
     */
    public final Matrix4f transform;
    public final float itemX;
    public final float itemY;
    public final float scale;
    public final boolean hovered;
    public final boolean highlighted;

    public ItemRenderData(class_1799 stack, Matrix4f transform, float itemX, float itemY, float scale, boolean hovered, boolean highlighted) {
        this.stack = stack;
        this.transform = transform;
        this.itemX = itemX;
        this.itemY = itemY;
        this.scale = scale;
        this.hovered = hovered;
        this.highlighted = highlighted;
    }
}
