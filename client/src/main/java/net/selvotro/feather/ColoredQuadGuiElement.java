/*
 * Holds the data for one four-cornered colored quad: the render pipeline, texture setup,
 * transform, corner coordinates and one color per corner, all fixed at construction. The shorter
 * constructor derives bounds from the corners, the transform and the optional clipBounds through
 * intersectBounds; the longer one takes bounds as given. method_70917 writes the quad as four
 * vertices into a class_4588, each placed with method_70815 through the transform and colored with
 * method_39415. The comp_ accessors return the pipeline, texture setup, clip bounds and bounds.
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

public class ColoredQuadGuiElement implements class_11244 {
	public final RenderPipeline renderPipeline;
	public final class_11231 textureSetup;
	public final Matrix3x2f transform;
	public final int x0;
	public final int y0;
	public final int x1;
	public final int y1;
	/**
	 * Each corner color is paired with the vertex at that corner in method_70917; top and left are
	 * the y0 and x0 sides.
	 */
	public final int colorTopLeft;
	public final int colorTopRight;
	public final int colorBottomRight;
	public final int colorBottomLeft;
	@Nullable
	public final class_8030 clipBounds;
	@Nullable
	public final class_8030 bounds;

	public ColoredQuadGuiElement(
		RenderPipeline renderPipeline,
		class_11231 textureSetup,
		Matrix3x2f transform,
		int x0,
		int y0,
		int x1,
		int y1,
		int colTopLeft,
		int colTopRight,
		int colBottomRight,
		int colBottomLeft,
		@Nullable class_8030 clipBounds
	) {
		this(renderPipeline, textureSetup, transform, x0, y0, x1, y1, colTopLeft, colTopRight, colBottomRight, colBottomLeft, clipBounds, intersectBounds(x0, y0, x1, y1, transform, clipBounds));
	}

	public ColoredQuadGuiElement(
		RenderPipeline renderPipeline,
		class_11231 textureSetup,
		Matrix3x2f transform,
		int x0,
		int y0,
		int x1,
		int y1,
		int colTopLeft,
		int colTopRight,
		int colBottomRight,
		int colBottomLeft,
		@Nullable class_8030 clipBounds,
		@Nullable class_8030 bounds
	) {
		this.renderPipeline = renderPipeline;
		this.textureSetup = textureSetup;
		this.transform = transform;
		this.x0 = x0;
		this.y0 = y0;
		this.x1 = x1;
		this.y1 = y1;
		this.colorTopLeft = colTopLeft;
		this.colorTopRight = colTopRight;
		this.colorBottomRight = colBottomRight;
		this.colorBottomLeft = colBottomLeft;
		this.clipBounds = clipBounds;
		this.bounds = bounds;
	}

	public void method_70917(class_4588 vertexConsumer) {
		// Vertices go top-left, bottom-left, bottom-right, top-right, that is (x0,y0), (x0,y1),
		// (x1,y1), (x1,y0), each given its own corner color.
		vertexConsumer.method_70815(this.getTransform(), (float) this.getX0(), (float) this.getY0()).method_39415(this.getColorTopLeft());
		vertexConsumer.method_70815(this.getTransform(), (float) this.getX0(), (float) this.getY1()).method_39415(this.getColorBottomLeft());
		vertexConsumer.method_70815(this.getTransform(), (float) this.getX1(), (float) this.getY1()).method_39415(this.getColorBottomRight());
		vertexConsumer.method_70815(this.getTransform(), (float) this.getX1(), (float) this.getY0()).method_39415(this.getColorTopRight());
	}

	@Nullable
	private static class_8030 intersectBounds(int x0, int y0, int x1, int y1, Matrix3x2f transform, @Nullable class_8030 clipBounds) {
		// The corners become origin plus size: x0=10, y0=20, x1=50, y1=30 gives class_8030(10, 20,
		// 40, 10), which method_71523 then maps through the transform.
		class_8030 bounds = new class_8030(x0, y0, x1 - x0, y1 - y0).method_71523(transform);
		// Without clipBounds the transformed rectangle is returned as is; otherwise it is combined
		// with clipBounds through method_49701.
		return clipBounds != null ? clipBounds.method_49701(bounds) : bounds;
	}

	@Override
	@NotNull
	public RenderPipeline comp_4055() {
		return this.renderPipeline;
	}

	@Override
	@NotNull
	public class_11231 comp_4056() {
		return this.textureSetup;
	}

	public Matrix3x2f getTransform() {
		return this.transform;
	}

	public int getX0() {
		return this.x0;
	}

	public int getY0() {
		return this.y0;
	}

	public int getX1() {
		return this.x1;
	}

	public int getY1() {
		return this.y1;
	}

	public int getColorTopLeft() {
		return this.colorTopLeft;
	}

	public int getColorTopRight() {
		return this.colorTopRight;
	}

	public int getColorBottomRight() {
		return this.colorBottomRight;
	}

	public int getColorBottomLeft() {
		return this.colorBottomLeft;
	}

	@Override
	@Nullable
	public class_8030 comp_4069() {
		return this.clipBounds;
	}

	@Override
	@Nullable
	public class_8030 comp_4274() {
		return this.bounds;
	}
}
