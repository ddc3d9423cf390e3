/*
 * Holds what is needed to draw one rectangle, given by two corner points, with a separate color at
 * each corner, plus its pipeline, texture setup, 2D transform, optional scissor and bounds.
 * method_70917 writes the four corners into a vertex consumer. The comp_ accessors expose the
 * pipeline, texture setup, scissor and bounds. Bounds are derived once at construction unless the
 * caller passes them in.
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

public class ColoredRectRenderState implements class_11244 {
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
    @Nullable public final class_8030 scissor;
    @Nullable public final class_8030 bounds;

    /**
     * Derives the bounds with computeBounds from the corners, transform and scissor, then
     * delegates to the full constructor.
     */
    public ColoredRectRenderState(RenderPipeline pipeline, class_11231 textureSetup, Matrix3x2f transform, int x1, int y1, int x2, int y2, int topLeftColor, int topRightColor, int bottomRightColor, int bottomLeftColor, @Nullable class_8030 scissor) {
        this(pipeline, textureSetup, transform, x1, y1, x2, y2, topLeftColor, topRightColor, bottomRightColor, bottomLeftColor, scissor, computeBounds(x1, y1, x2, y2, transform, scissor));
    }

    /**
     * Stores the bounds exactly as given, null included, and keeps the transform object passed in
     * rather than a copy.
     */
    public ColoredRectRenderState(RenderPipeline pipeline, class_11231 textureSetup, Matrix3x2f transform, int x1, int y1, int x2, int y2, int topLeftColor, int topRightColor, int bottomRightColor, int bottomLeftColor, @Nullable class_8030 scissor, @Nullable class_8030 bounds) {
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
        this.scissor = scissor;
        this.bounds = bounds;
    }

    @Override
    public void method_70917(class_4588 vertexConsumer) {
        // Corners are emitted as (x1,y1), (x1,y2), (x2,y2), (x2,y1), each followed by its own
        // color, so a gradient follows the corners; pairing a color with the wrong call would
        // shift it to another corner.
        vertexConsumer.method_70815(getTransform(), getX1(), getY1()).method_39415(getTopLeftColor());
        vertexConsumer.method_70815(getTransform(), getX1(), getY2()).method_39415(getBottomLeftColor());
        vertexConsumer.method_70815(getTransform(), getX2(), getY2()).method_39415(getBottomRightColor());
        vertexConsumer.method_70815(getTransform(), getX2(), getY1()).method_39415(getTopRightColor());
    }

    @Nullable
    private static class_8030 computeBounds(int x1, int y1, int x2, int y2, Matrix3x2f transform, @Nullable class_8030 scissor) {
        // The area is built from an origin and a size, not from two corners: for (10,5) to (30,25)
        // the arguments are 10, 5, 20, 20. It then goes through method_71523 with the transform.
        class_8030 area = new class_8030(x1, y1, x2 - x1, y2 - y1).method_71523(transform);
        // With a scissor, the result comes from scissor.method_49701(area); without one, the
        // transformed area itself becomes the bounds.
        return scissor != null ? scissor.method_49701(area) : area;
    }

    @Override
    @NotNull
    public RenderPipeline comp_4055() {
        return this.pipeline;
    }

    @Override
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

    @Override
    @Nullable
    public class_8030 comp_4069() {
        return this.scissor;
    }

    @Nullable
    public class_8030 comp_4274() {
        return this.bounds;
    }
}
