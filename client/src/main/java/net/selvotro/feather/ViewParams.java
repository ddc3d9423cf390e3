/*
 * Abstract tagged view parameters: a matrix with scale, offset and bias, plus a hash and an update
 * check defined by subclasses.
 */
package net.selvotro.feather;

import org.joml.Matrix4f;

public abstract class ViewParams implements Tagged {
   /**
    * final fixes only the reference; the contents of the Matrix4f can still change.
    */
   public final Matrix4f matrix;
   public final float scale;
   public final float offset;
   public final float bias;

   public ViewParams(Matrix4f matrix, float scale, float offset, float bias) {
      this.matrix = matrix;
      this.scale = scale;
      this.offset = offset;
      this.bias = bias;
   }

   public abstract long getHash();

   public abstract boolean needsUpdate();
}
