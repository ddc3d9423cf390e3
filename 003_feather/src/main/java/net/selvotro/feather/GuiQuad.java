/*
 * Holds one flat, transformed quad for GUI drawing: its render pipeline, texture setup, matrix,
 * two corner points, a colour for each corner, an optional scissor area and the derived bounds.
 * The shorter constructor works out the bounds from the corners, transform and scissor area, then
 * delegates to the full constructor, which stores every value as given. emitVertices and
 * method_70917 each write the same four corner vertices into a class_4588. Every field is final,
 * so a quad's values are fixed once it is built.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.class_11231;
import net.minecraft.class_11244;
import net.minecraft.class_4588;
import net.minecraft.class_8030;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3x2f;

public class GuiQuad implements class_11244 {

    public final RenderPipeline pipeline;
    public final class_11231 textureSetup;
    public final Matrix3x2f transform;
    public final int x1;
    public final int y1;
    public final int x2;
    public final int y2;

    public final int topLeftColor;
    public final int topRightColor;
    public final int bottomRightColor;
    public final int bottomLeftColor;
    @Nullable
    public final class_8030 scissorArea;
    @Nullable
    public final class_8030 bounds;

    public GuiQuad(
            final RenderPipeline pipeline, final class_11231 textureSetup, final Matrix3x2f transform,
            final int x1,
            final int y1,
            final int x2,
            final int y2,
            final int topLeftColor,
            final int topRightColor,
            final int bottomRightColor,
            final int bottomLeftColor,
            final @Nullable class_8030 scissorArea
    ) {
        // The bounds are computed before delegating because a constructor call to this must come
        // first. Passing bounds directly to the full constructor skips that computation.
        this(
                pipeline, textureSetup, transform, x1, y1, x2, y2, topLeftColor, topRightColor, bottomRightColor, bottomLeftColor, scissorArea, computeBounds(x1, y1, x2, y2, transform, scissorArea)
        );
    }

    public GuiQuad(
            final RenderPipeline pipeline, final class_11231 textureSetup, final Matrix3x2f transform,
            final int x1,
            final int y1,
            final int x2,
            final int y2,
            final int topLeftColor,
            final int topRightColor,
            final int bottomRightColor,
            final int bottomLeftColor,
            final @Nullable class_8030 scissorArea,
            final @Nullable class_8030 bounds
    ) {
        this.pipeline = pipeline;
        this.textureSetup = textureSetup;
        this.transform = transform;
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        this.topLeftColor = topLeftColor;
        this.topRightColor = topRightColor;
        this.bottomRightColor = bottomRightColor;
        this.bottomLeftColor = bottomLeftColor;
        this.scissorArea = scissorArea;
        this.bounds = bounds;
    }

    public void emitVertices(class_4588 vertexConsumer, float z) {
        // The corners go top-left, bottom-left, bottom-right, top-right. Each vertex is placed
        // through the shared transform and coloured with its own corner colour. The z argument
        // does not enter the vertex calls.
        vertexConsumer.method_70815(this.getTransform(), (float) this.getX1(), (float) this.getY1()).method_39415(this.getTopLeftColor());
        vertexConsumer.method_70815(this.getTransform(), (float) this.getX1(), (float) this.getY2()).method_39415(this.getBottomLeftColor());
        vertexConsumer.method_70815(this.getTransform(), (float) this.getX2(), (float) this.getY2()).method_39415(this.getBottomRightColor());
        vertexConsumer.method_70815(this.getTransform(), (float) this.getX2(), (float) this.getY1()).method_39415(this.getTopRightColor());
    }

    @Nullable
    private static class_8030 computeBounds(
            final int x1, final int y1, final int x2, final int y2, final Matrix3x2f transform, final @Nullable class_8030 scissorArea
    ) {
        // The rectangle is built from corner (x1, y1) with width x2 - x1 and height y2 - y1, then
        // mapped through the transform. For example, x1 = 10, y1 = 20, x2 = 50, y2 = 30 gives
        // origin (10, 20) and size 40 by 10. If x2 < x1, the width is negative.
        class_8030 bounds = (new class_8030(x1, y1, x2 - x1, y2 - y1)).method_71523(transform);
        if (scissorArea != null) {
            // With a scissor area, method_49701 is applied to it with the transformed rectangle.
            // Without one, the transformed rectangle is kept as it is.
            bounds = scissorArea.method_49701(bounds);
        }

        return bounds;
    }

    @NotNull
    public RenderPipeline comp_4055() {
        // The comp_ accessors return the constructor's arguments unchanged.
        return this.pipeline;
    }

    @NotNull
    public class_11231 comp_4056() {
        return this.textureSetup;
    }

    public Matrix3x2f getTransform() {
        return this.transform;
    }

    public int getX1() {
        return this.x1;
    }

    public int getY1() {
        return this.y1;
    }

    public int getX2() {
        return this.x2;
    }

    public int getY2() {
        return this.y2;
    }

    public int getTopLeftColor() {
        return this.topLeftColor;
    }

    public int getTopRightColor() {
        return this.topRightColor;
    }

    public int getBottomRightColor() {
        return this.bottomRightColor;
    }

    public int getBottomLeftColor() {
        return this.bottomLeftColor;
    }

    @Nullable
    public class_8030 comp_4069() {
        return this.scissorArea;
    }

    @Nullable
    public class_8030 comp_4274() {
        return this.bounds;
    }

    @Override
    public void method_70917(@NotNull class_4588 buffer) {
        // The vertex order and colours match emitVertices exactly, so the two paths produce
        // identical geometry.
        buffer.method_70815(this.getTransform(), (float) this.getX1(), (float) this.getY1()).method_39415(this.getTopLeftColor());
        buffer.method_70815(this.getTransform(), (float) this.getX1(), (float) this.getY2()).method_39415(this.getBottomLeftColor());
        buffer.method_70815(this.getTransform(), (float) this.getX2(), (float) this.getY2()).method_39415(this.getBottomRightColor());
        buffer.method_70815(this.getTransform(), (float) this.getX2(), (float) this.getY1()).method_39415(this.getTopRightColor());
    }
}
