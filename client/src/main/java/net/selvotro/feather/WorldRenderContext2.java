/*
 * Read-only view of the state of a world render pass: renderer, camera, matrices, world, frustum,
 * debug and outline flags, plus a nullable output target, hit result and matrix stack.
 * RenderEventData adds per-event entity, camera position and block data.
 */
package net.selvotro.feather;

import com.google.common.base.Preconditions;

import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4604;
import net.minecraft.class_638;
import net.minecraft.class_757;
import net.minecraft.class_761;
import net.minecraft.class_9779;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Matrix4fc;

public interface WorldRenderContext2 {
 static WorldRenderContext2 of(class_761 worldRenderer) {
  // Throws NullPointerException naming worldRenderer when given null; the renderer must also
  // implement WorldRenderContextAccess, or the cast fails.
  Preconditions.checkNotNull(worldRenderer, "worldRenderer");
  return ((WorldRenderContextAccess) worldRenderer).fabric$getWorldRenderContext();
 }

 class_761 getWorldRenderer();

 class_9779 getDeltaTracker();

 boolean isFrustumActive();

 class_4184 getCamera();

 class_757 getGameRenderer();

 Matrix4fc getProjectionMatrix();

 Matrix4f getModelViewMatrix();

 class_638 getWorld();

 boolean isDebugEnabled();

 @Nullable
 BufferSource getOutputTarget();

 @Nullable
 class_4604 getHitResult();

 @Nullable
 class_4587 getMatrixStack();

 boolean isOutlinePass();

 interface RenderEventData {
  class_1297 getEntity();

  double getCameraX();

  double getCameraY();

  double getCameraZ();

  class_2338 getBlockPos();

  class_2680 getBlockState();

  @Deprecated
  class_4588 getVertexConsumer();
 }
}
