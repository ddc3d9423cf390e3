package net.selvotro.feather;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.Arrays;
import java.util.Objects;

import net.minecraft.class_11231;
import net.minecraft.class_11244;
import net.minecraft.class_4588;
import net.minecraft.class_8030;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3x2f;

/**
 * Deferred quad collector.
 *
 * <p>A {@code QuadBatch} gathers solid- or texture-backed quads into one CPU-side buffer. It also
 * provides a cheap bounding-box overlap test and writes the queued geometry into a vanilla
 * {@link class_4588} when the vertices are built.</p>
 *
 * <p>Batch compatibility is defined by render pipeline, texture setup, and scissor area.
 * {@link #comp_4274()} exposes the union of all queued quad bounds.</p>
 *
 * <p>Geometry is stored as ten {@code float} values per quad with the following layout:
 *
 * <pre>{@code
 * [m00, m01, m10, m11, m20, m21, u0, u1, v0, v1]
 * }</pre>
 * Where:
 * <ul>
 *   <li>{@code m00..m21} define the affine transformation matrix
 *       (scale/rotation + translation) applied to the unit quad in {@code [0,1]×[0,1]} space.</li>
 *   <li>{@code u0,u1,v0,v1} store texture coordinates.</li>
 * </ul>
 * </p>
 */
public final class QuadBatch implements class_11244 {

	/** Number of primitive values written for each queued quad. */
	private static final int FLOATS_PER_QUAD = 10;

	private final RenderPipeline pipeline;
	private final class_11231 textureSetup;
	@Nullable
	private final class_8030 scissorArea;
	private final boolean textured;

	/**
	 * Capacity starts at four quads. quadData, colors and quadBounds always grow together, so slot
	 * i in each array belongs to the same quad.
	 */
	private float[] quadData = new float[4 * FLOATS_PER_QUAD];
	private int[] colors = new int[4];
	// Stored separately from the affine payload so overlap checks remain axis-aligned and cheap.
	private class_8030[] quadBounds = new class_8030[4];
	private int quadCount;
	/**
	 * Min/max start as extreme values so the first addQuad replaces them. They mean nothing while
	 * quadCount is 0, which is why overlaps and comp_4274 check the count first.
	 */
	private int minX = Integer.MAX_VALUE;
	private int minY = Integer.MAX_VALUE;
	private int maxX = Integer.MIN_VALUE;
	private int maxY = Integer.MIN_VALUE;
	@Nullable
	private class_8030 cachedBounds;
	private final Matrix3x2f scratchPose = new Matrix3x2f();

	public QuadBatch(
			RenderPipeline pipeline,
			class_11231 textureSetup,
			@Nullable class_8030 scissorArea,
			boolean textured
	) {
		this.pipeline = pipeline;
		this.textureSetup = textureSetup;
		this.scissorArea = scissorArea;
		this.textured = textured;
	}

	/**
	 * Computes the bounds of the unit quad under the supplied affine transform.
	 *
	 * <p>The result is intersected with the optional outer scissor when one is given.</p>
	 */
	@Nullable
	public static class_8030 computeScissor(
			Matrix3x2f pose,
			@Nullable class_8030 scissorArea
	) {
		// Starts from the unit square that every quad is drawn from, so the result covers the quad
		// after the pose is applied.
		class_8030 quadBounds = new class_8030(0, 0, 1, 1)
				.method_71523(pose);
		return scissorArea != null ? scissorArea.method_49701(quadBounds) : quadBounds;
	}

	/**
	 * Appends a new queued quad and expands the batch bounds using the caller-provided pixel bounds.
	 */
	public void addQuad(
			Matrix3x2f pose,
			class_8030 quadBounds,
			float u0,
			float u1,
			float v0,
			float v1,
			int color
	) {
		// Grow every parallel storage array together so indices stay aligned.
		if (this.quadCount * FLOATS_PER_QUAD == this.quadData.length) {
			// Only quadData's fill level is tested, which works because all three arrays keep the
			// same capacity. For example, the fifth quad finds 4 * 10 == 40 and grows to 80
			// floats, 8 colors and 8 bounds.
			this.quadData = Arrays.copyOf(this.quadData, this.quadData.length * 2);
			this.colors = Arrays.copyOf(this.colors, this.colors.length * 2);
			this.quadBounds = Arrays.copyOf(this.quadBounds, this.quadBounds.length * 2);
		}
		int at = this.quadCount * FLOATS_PER_QUAD;
		float[] quads = this.quadData;
		quads[at] = pose.m00;
		quads[at + 1] = pose.m01;
		quads[at + 2] = pose.m10;
		quads[at + 3] = pose.m11;
		quads[at + 4] = pose.m20;
		quads[at + 5] = pose.m21;
		quads[at + 6] = u0;
		quads[at + 7] = u1;
		quads[at + 8] = v0;
		quads[at + 9] = v1;
		this.colors[this.quadCount] = color;
		this.quadBounds[this.quadCount] = quadBounds;
		this.quadCount++;
		this.minX = Math.min(this.minX, quadBounds.method_49620());
		this.minY = Math.min(this.minY, quadBounds.method_49618());
		this.maxX = Math.max(this.maxX, quadBounds.method_49621());
		this.maxY = Math.max(this.maxY, quadBounds.method_49619());
		// The union may have grown, so the cached rectangle must be rebuilt on the next comp_4274
		// call.
		this.cachedBounds = null;
	}

	/**
	 * Checks whether the supplied bounds touch any queued quad.
	 *
	 * <p>The aggregate batch rectangle is checked first as a culling shortcut, then each queued quad
	 * is tested individually.</p>
	 */
	public boolean overlaps(class_8030 quadBounds) {
		// Fast reject against the tightly-fitted batch union before probing each queued quad.
		if (this.quadCount == 0 || quadBounds.method_49621() <= this.minX || quadBounds.method_49620() >= this.maxX || quadBounds.method_49619() <= this.minY || quadBounds.method_49618() >= this.maxY) {
			// The comparisons are strict, so a rectangle that only shares an edge with the union
			// is rejected.
			return false;
		}
		for (int ind = 0; ind < this.quadCount; ind++) {
			if (this.quadBounds[ind].method_71524(quadBounds)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns whether the batch currently holds any queued quads.
	 */
	public boolean isEmpty() {
		return this.quadCount == 0;
	}

	public boolean isCompatible(
			RenderPipeline pipeline,
			class_11231 textureSetup,
			@Nullable class_8030 scissorArea
	) {
		// Pipelines match only by identity, texture setups by equals, and a null scissor matches
		// only another null scissor.
		return this.pipeline == pipeline && this.textureSetup.equals(textureSetup) && Objects.equals(this.scissorArea, scissorArea);
	}

	/**
	 * Writes the queued affine quads into the given vertex consumer.
	 */
	@Override
	public void method_70917(class_4588 consumer) {
		float[] quads = this.quadData;
		Matrix3x2f pose = this.scratchPose;
		for (int ind = 0; ind < this.quadCount; ind++) {
			int at = ind * FLOATS_PER_QUAD;
			// The six stored floats are loaded into one reused matrix, so no Matrix3x2f is
			// allocated per quad.
			pose.set(quads[at], quads[at + 1], quads[at + 2], quads[at + 3], quads[at + 4], quads[at + 5]);
			int color = this.colors[ind];

			// Untextured batches ignore the stored u/v values and emit position and color only.
			if (!this.textured) {
				// The corners go (0,0), (0,1), (1,1), (1,0). The textured branch keeps this order,
				// with u0 at x=0 and v0 at y=0.
				consumer.method_70815(pose, 0.0f, 0.0f).method_39415(color);
				consumer.method_70815(pose, 0.0f, 1.0f).method_39415(color);
				consumer.method_70815(pose, 1.0f, 1.0f).method_39415(color);
				consumer.method_70815(pose, 1.0f, 0.0f).method_39415(color);
			} else {
				float u0 = quads[at + 6];
				float u1 = quads[at + 7];
				float v0 = quads[at + 8];
				float v1 = quads[at + 9];

				consumer.method_70815(pose, 0.0f, 0.0f).method_22913(u0, v0).method_39415(color);
				consumer.method_70815(pose, 0.0f, 1.0f).method_22913(u0, v1).method_39415(color);
				consumer.method_70815(pose, 1.0f, 1.0f).method_22913(u1, v1).method_39415(color);
				consumer.method_70815(pose, 1.0f, 0.0f).method_22913(u1, v0).method_39415(color);
			}
		}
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

	@Override
	@Nullable
	public class_8030 comp_4069() {
		return this.scissorArea;
	}

	/**
	 * Returns the union of all queued quad bounds, or {@code null} when the batch is empty.
	 */
	@Override
	@Nullable
	public class_8030 comp_4274() {
		if (this.quadCount == 0) {
			return null;
		}
		if (this.cachedBounds == null) {
			// Width and height come from the union extents. For example, minX 10 and maxX 30 give
			// width 20. The rectangle is reused until addQuad clears it.
			this.cachedBounds = new class_8030(this.minX, this.minY, this.maxX - this.minX, this.maxY - this.minY);
		}
		return this.cachedBounds;
	}
}
