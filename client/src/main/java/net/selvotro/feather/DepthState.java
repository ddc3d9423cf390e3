/*
 * Immutable pair of an optional depth comparison function and a depth-write flag, with value
 * equality. Equal states therefore work interchangeably as map or cache keys.
 */
package net.selvotro.feather;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public class DepthState {
   public static DepthState ALWAYS_READ_ONLY = new DepthState(DepthFunction.ALWAYS, false);
   public static DepthState ALWAYS_WRITE = new DepthState(DepthFunction.ALWAYS, true);
   public static DepthState OTHER_COMPARE_WRITE = new DepthState(ProjectionMatrices.DEPTH_COMPARE, true);
   @Nullable
   public final DepthFunction depthCompareOp;
   public final boolean depthWriteEnable;
   /**
    * Computed once in the constructor from the same two fields that equals compares, so equal
    * states always share a hash.
    */
   private final int hash;

   public DepthState(@Nullable DepthFunction depthCompareOp, boolean depthWriteEnable) {
      this.depthCompareOp = depthCompareOp;
      this.depthWriteEnable = depthWriteEnable;
      this.hash = Objects.hash(depthCompareOp, depthWriteEnable);
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) {
         return true;
      } else {
         // The exact-class test means a subclass instance never equals a plain DepthState.
         if (o == null || this.getClass() != o.getClass()) return false;
         DepthState that = (DepthState) o;
         return this.depthWriteEnable == that.depthWriteEnable && Objects.equals(this.depthCompareOp, that.depthCompareOp);
      }
   }

   @Override
   public int hashCode() {
      return this.hash;
   }
}
