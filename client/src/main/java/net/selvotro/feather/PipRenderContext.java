/*
 * Keeps one static, unsynchronized slot holding the projection matrix for the current pip render,
 * which code elsewhere reads through getCurrent. enter checks that no context is active, stores
 * new PipRenderData and returns a scope whose close clears the slot, suited to try-with-resources.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.buffers.GpuBufferSlice;

import org.jetbrains.annotations.Nullable;

public final class PipRenderContext {

  private static final FeatherAssert LOG = Assertions.forName("InventoryPlayerPipRenderManager");
  private static @Nullable PipRenderData current;

  public static PipRenderScope enter(GpuBufferSlice projectionMatrix) {
    // LOG.that reports nesting. If it returns, the new data replaces the outer data, and the first
    // scope closed clears the slot for both.
    LOG.that(current == null, "Nesting detected");
    current = new PipRenderData(projectionMatrix);
    return new PipRenderScope();
  }

  public static void clear() {
    current = null;
  }

  public static boolean isActive() {
    return current != null;
  }

  public static @Nullable PipRenderData getCurrent() {
    return current;
  }

  public static class PipRenderScope implements AutoCloseable {

    @Override
    public void close() {
      // Clears whatever data is current at close time.
      PipRenderContext.clear();
    }
  }

  /** Small context class to allow for the projection matrix be accessed from anywhere. */
  public static final class PipRenderData {

    private final GpuBufferSlice projectionMatrix;

    public PipRenderData(GpuBufferSlice projectionMatrix) {
      this.projectionMatrix = projectionMatrix;
    }

    public GpuBufferSlice getProjectionMatrix() {
      return this.projectionMatrix;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) return true;
      if (!(o instanceof net.selvotro.feather.PipRenderContext.PipRenderData)) return false;
      final net.selvotro.feather.PipRenderContext.PipRenderData other = (net.selvotro.feather.PipRenderContext.PipRenderData) o;
      final Object this$projectionMatrix = this.getProjectionMatrix();
      final Object other$projectionMatrix = other.getProjectionMatrix();
      // Null-safe, so two null matrices compare equal.
      if (this$projectionMatrix == null
          ? other$projectionMatrix != null
          : !this$projectionMatrix.equals(other$projectionMatrix)) return false;
      return true;
    }

    @Override
    public int hashCode() {
      final int PRIME = 59;
      int result = 1;
      final Object $projectionMatrix = this.getProjectionMatrix();
      // Starting from 1 with PRIME 59, a null matrix hashes to 1 * 59 + 43 = 102. Otherwise the
      // result is 59 plus the matrix's hash.
      result = result * PRIME + ($projectionMatrix == null ? 43 : $projectionMatrix.hashCode());
      return result;
    }

    @Override
    public String toString() {
      return "InventoryPlayerPipRenderManager.Context(projectionMatrix="
          + this.getProjectionMatrix()
          + ")";
    }
  }
}
