/*
 * Exposes the state of a world render pass: the renderer, tick counter, camera, position and
 * projection matrices, world, frustum and pass flags. fromWorldRenderer returns the context held
 * by a world renderer, and TargetContext groups an entity or block target with its coordinates.
 * The consumers, frustum and matrix stack getters may return null, so callers must check them.
 */
package net.selvotro.feather;

import com.google.common.base.Preconditions;

import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4604;
import net.minecraft.class_638;
import net.minecraft.class_757;
import net.minecraft.class_761;
import net.minecraft.class_9779;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

/**
 * Data available while the world is rendered.
 */
public interface RenderContext {
	class_761 getWorldRenderer();

	class_9779 getTickCounter();

	boolean isBlockOutlineEnabled();

	class_4184 getCamera();

	class_757 getGameRenderer();

	Matrix4f getPositionMatrix();

	Matrix4f getProjectionMatrix();

	class_638 getWorld();

	boolean isOutlineVisible();

	@Nullable
	class_4597 getConsumers();

	@Nullable
	class_4604 getFrustum();

	@Nullable
	class_4587 getMatrixStack();

	boolean isTranslucentPass();

	static RenderContext fromWorldRenderer(class_761 worldRenderer) {
		// Null fails here with a message naming worldRenderer; a renderer that does not implement
		// WorldRenderContextAccessor fails with ClassCastException in the cast below.
		Preconditions.checkNotNull(worldRenderer, "worldRenderer");
		return ((WorldRenderContextAccessor) worldRenderer).fabric$getWorldRenderContext();
	}

	interface TargetContext {
		class_1297 getEntity();

		double getX();

		double getY();

		double getZ();

		class_2338 getBlockPos();

		class_2680 getBlockState();

		@Deprecated
		class_4588 getVertexConsumer();
	}
}
