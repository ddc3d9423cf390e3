/*
 * Adapts a GuiGraphicsMatrixStack to the game's pose-stack type so code written against that type
 * drives the GUI matrix stack. Push, pop, translate, scale and flush calls are forwarded to the
 * delegate. Rotations and arbitrary matrix multiplication only log "Unsupported". method_23760
 * builds a pose lazily from the delegate's 2D matrix plus its current integer z offset and caches
 * it. Every mutating method clears that cache first, so the next read rebuilds it.
 */
package net.selvotro.feather;

import net.selvotro.feather.mixin.client.PoseAccessor;
import net.minecraft.class_4587;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Quaternionfc;

public class GuiPoseStack extends class_4587 {
   private static final NamedPreconditions logger = Assertions.assertThat("FGuiGraphicsMatrixPoseStack");
   private final GuiGraphicsMatrixStack stack;
   private class_4587.class_4665 cachedPose;

   public GuiPoseStack(GuiGraphicsMatrixStack stack) {
      this.stack = stack;
   }

   @Override
   public void method_46416(float x, float y, float z) {
      this.cachedPose = null;
      this.stack.translate6(x, y);
      // The z part goes onto the top entry of the delegate's z-offset stack, truncated to int. For
      // example, a top of 10 with z = 2.7 becomes 12.
      int current = this.stack.zOffsetStack.peekInt(0);
      this.stack.zOffsetStack.set(this.stack.zOffsetStack.size() - 1, (int)(current + z));
   }

   @Override
   public void method_22905(float x, float y, float z) {
      this.cachedPose = null;
      this.stack.scale5(x, y);
   }

   @Override
   public void method_22907(Quaternionfc rotation) {
      this.cachedPose = null;
      // Rotation is not applied, but the cache is still cleared.
      logger.log("Unsupported");
   }

   public void method_49278(Quaternionfc rotation, float x, float y, float z) {
      this.cachedPose = null;
      logger.log("Unsupported");
   }

   @Override
   public void method_22903() {
      this.cachedPose = null;
      this.stack.begin();
   }

   @Override
   public void method_22909() {
      this.cachedPose = null;
      this.stack.end();
   }

   @Override
   public class_4587.class_4665 method_23760() {
      if (this.cachedPose == null) {
         this.cachedPose = new class_4587.class_4665();
         PoseAccessor pose = (PoseAccessor)(Object)this.cachedPose;
         // The matrix is built from the delegate's current state only when no cached pose exists,
         // so a stale pose is possible only if the delegate is changed directly through
         // getDelegate.
         Matrix4f mat4 = MatrixHolder.toMat4(this.stack.matrixStack, this.stack.zOffsetStack.peekInt(0));
         pose.feather$pose().set(mat4);
      }

      return this.cachedPose;
   }

   public boolean method_67795() {
      // True when the delegate reports a size of exactly 1.
      return this.stack.size() == 1;
   }

   @Override
   public void method_34426() {
      this.cachedPose = null;
      this.stack.flush();
   }

   @Override
   public void method_34425(Matrix4fc arg) {
      this.cachedPose = null;
      logger.log("Unsupported");
   }

   public GuiGraphicsMatrixStack getDelegate() {
      return this.stack;
   }
}
