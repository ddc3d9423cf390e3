/*
 * Immutable 2D transform made of a translation, a per-axis scale and a rotation in degrees, all
 * applied about an origin given as a fraction of a box's width and height. The factories build
 * single-component transforms centred at (0.5, 0.5), and withOrigin and interpolate return new
 * instances rather than changing this one. transformPoint maps a point inside a width×height box
 * by scaling, then rotating about the origin, then translating. inverseTransformPoint undoes those
 * steps in reverse order. Both write into a caller-supplied array at offset and offset+1, so
 * mapping a point allocates nothing.
 */
package net.selvotro.feather;

public final class FlowTransform {

   /**
    * No translation, unit scale, no rotation, with the origin at the box centre.
    */
   public static final FlowTransform IDENTITY = new FlowTransform(0.0F, 0.0F, 1.0F, 1.0F, 0.0F, 0.5F, 0.5F);
   private final float translateX;
   private final float translateY;
   private final float scaleX;
   private final float scaleY;
   private final float rotation;
   /**
    * Origin as a fraction of the box size rather than in pixels: 0.5 means the centre of whatever
    * width or height is passed to transformPoint.
    */
   private final float originX;
   private final float originY;

   public static FlowTransform translate(float x, float y) {
      return new FlowTransform(x, y, 1.0F, 1.0F, 0.0F, 0.5F, 0.5F);
   }

   public static FlowTransform scale(float scale) {
      return new FlowTransform(0.0F, 0.0F, scale, scale, 0.0F, 0.5F, 0.5F);
   }

   public static FlowTransform rotate(float degrees) {
      return new FlowTransform(0.0F, 0.0F, 1.0F, 1.0F, degrees, 0.5F, 0.5F);
   }

   /**
    * Keeps translation, scale and rotation, and replaces only the pivot.
    */
   public FlowTransform withOrigin(float originX, float originY) {
      return new FlowTransform(this.translateX, this.translateY, this.scaleX, this.scaleY, this.rotation, originX, originY);
   }

   /**
    * The origin is ignored here because, with unit scale and no rotation, transformPoint returns x
    * - cx + cx = x whatever the origin is. The comparisons are exact float equality.
    */
   public boolean isIdentity() {
      return this.translateX == 0.0F && this.translateY == 0.0F && this.scaleX == 1.0F && this.scaleY == 1.0F && this.rotation == 0.0F;
   }

   /**
    * Linear per component, with t = 0 giving from and t = 1 giving to; t is not clamped. Rotation
    * is blended as a plain number, so 350 to 10 degrees at t = 0.5 gives 180, not 0.
    */
   public static FlowTransform interpolate(FlowTransform from, FlowTransform to, float t) {
      return new FlowTransform(
         from.translateX + (to.translateX - from.translateX) * t,
         from.translateY + (to.translateY - from.translateY) * t,
         from.scaleX + (to.scaleX - from.scaleX) * t,
         from.scaleY + (to.scaleY - from.scaleY) * t,
         from.rotation + (to.rotation - from.rotation) * t,
         from.originX + (to.originX - from.originX) * t,
         from.originY + (to.originY - from.originY) * t
      );
   }

   public void transformPoint(float x, float y, float width, float height, float[] out, int offset) {
      // Pivot in pixels: a 100×50 box with origin (0.5, 0.5) gives cx = 50 and cy = 25.
      float cx = width * this.originX;
      float cy = height * this.originY;
      float lx = (x - cx) * this.scaleX;
      float ly = (y - cy) * this.scaleY;
      double radians = Math.toRadians(this.rotation);
      float cos = (float) Math.cos(radians);
      float sin = (float) Math.sin(radians);
      // Standard 2D rotation of the scaled offset, then moved back to the pivot and translated.
      // Example: rotate(90) on (100, 25) in a 100×50 box gives lx = 50 and ly = 0, so the result
      // is about (50, 75).
      out[offset] = lx * cos - ly * sin + cx + this.translateX;
      out[offset + 1] = lx * sin + ly * cos + cy + this.translateY;
   }

   public void inverseTransformPoint(float x, float y, float width, float height, float[] out, int offset) {
      float cx = width * this.originX;
      float cy = height * this.originY;
      // The translation is removed first because transformPoint added it last.
      float dx = x - cx - this.translateX;
      float dy = y - cy - this.translateY;
      double radians = Math.toRadians(this.rotation);
      float cos = (float) Math.cos(radians);
      float sin = (float) Math.sin(radians);
      // Rotation by the negative angle, which is the transpose of the forward rotation.
      float rx = dx * cos + dy * sin;
      float ry = -dx * sin + dy * cos;
      // A zero scale cannot be inverted, so that axis collapses onto the pivot instead of dividing
      // by zero.
      out[offset] = (this.scaleX == 0.0F ? 0.0F : rx / this.scaleX) + cx;
      out[offset + 1] = (this.scaleY == 0.0F ? 0.0F : ry / this.scaleY) + cy;
   }

   public FlowTransform(float translateX, float translateY, float scaleX, float scaleY, float rotate, float originX, float originY) {
      this.translateX = translateX;
      this.translateY = translateY;
      this.scaleX = scaleX;
      this.scaleY = scaleY;
      this.rotation = rotate;
      this.originX = originX;
      this.originY = originY;
   }

   public float getTranslateX() {
      return this.translateX;
   }

   public float getTranslateY() {
      return this.translateY;
   }

   public float getScaleX() {
      return this.scaleX;
   }

   public float getScaleY() {
      return this.scaleY;
   }

   public float getRotation() {
      return this.rotation;
   }

   public float getOriginX() {
      return this.originX;
   }

   public float getOriginY() {
      return this.originY;
   }

   @Override
   public boolean equals(final Object o) {
      if (o == this) return true;
      // The instanceof test also returns false for null.
      if (!(o instanceof FlowTransform)) return false;
      final FlowTransform other = (FlowTransform) o;
      // Float.compare treats NaN as equal to NaN and 0.0 as different from -0.0. This matches
      // floatToIntBits in hashCode, so equal objects hash alike.
      if (Float.compare(this.getTranslateX(), other.getTranslateX()) != 0) return false;
      if (Float.compare(this.getTranslateY(), other.getTranslateY()) != 0) return false;
      if (Float.compare(this.getScaleX(), other.getScaleX()) != 0) return false;
      if (Float.compare(this.getScaleY(), other.getScaleY()) != 0) return false;
      if (Float.compare(this.getRotation(), other.getRotation()) != 0) return false;
      if (Float.compare(this.getOriginX(), other.getOriginX()) != 0) return false;
      if (Float.compare(this.getOriginY(), other.getOriginY()) != 0) return false;
      return true;
   }

   @Override
   public int hashCode() {
      final int PRIME = 59;
      int result = 1;
      result = result * PRIME + Float.floatToIntBits(this.getTranslateX());
      result = result * PRIME + Float.floatToIntBits(this.getTranslateY());
      result = result * PRIME + Float.floatToIntBits(this.getScaleX());
      result = result * PRIME + Float.floatToIntBits(this.getScaleY());
      result = result * PRIME + Float.floatToIntBits(this.getRotation());
      result = result * PRIME + Float.floatToIntBits(this.getOriginX());
      result = result * PRIME + Float.floatToIntBits(this.getOriginY());
      return result;
   }

   @Override
   public String toString() {
      return "FlowTransform(translateX=" + this.getTranslateX() + ", translateY=" + this.getTranslateY() + ", scaleX=" + this.getScaleX() + ", scaleY=" + this.getScaleY() + ", rotate=" + this.getRotation() + ", originX=" + this.getOriginX() + ", originY=" + this.getOriginY() + ")";
   }
}
