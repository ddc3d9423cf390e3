/*
 * Computes a vertical screen offset for a cosmetic preview by projecting the corners of its
 * model's bounding box. setup stores the settings and anchor and fetches bounds.
 * computeScreenOffset then returns a simple scaled half-height, or projects all eight box corners
 * through projectCorner. Each corner updates the shared occluded, minDistance and offset fields,
 * and the final value is built from them. Bounds come from the renderer that HandRenderManager
 * finds for the entry's anchor, with an empty box when there is none.
 */
package net.selvotro.feather;

import net.minecraft.class_7833;
import org.joml.Matrix4f;
import org.joml.Vector4f;

public class SelectionOutlineRenderer {
  private int anchorX;
  private int anchorY;
  /**
   * These three fields are only latched to true or lowered by projectCorner, so reset must run
   * between uses or earlier results carry over.
   */
  private boolean occluded = false;
  private float minDistance = Float.MAX_VALUE;
  private float offset = 0.0F;
  private ElementSettings entry;
  private ModelBounds bounds;
  private static final float MAX_SCALE = 16.0F;
  /**
   * Equal to 1/16; it converts half the anchor height into the uniform scale used when projecting.
   */
  private static final float PIXEL_SCALE = 0.0625F;

  public void reset() {
    this.anchorX = 0;
    this.anchorY = 0;
    this.occluded = false;
    this.offset = 0.0F;
    this.minDistance = Float.MAX_VALUE;
  }

  public void setup(ElementSettings settings, int x, int y) {
    this.entry = settings;
    this.anchorX = x;
    this.anchorY = y;
    // Bounds are fetched only when one of the three flags is set. Because visible is among them,
    // getCenter can read bounds whenever visible is true.
    if (this.entry.legacyFlag || this.entry.hovered || this.entry.visible) {
      this.bounds = this.getBounds(new MatrixStack(4, 2));
    }
  }

  public ColorScheme getCenter() {
    // When the element is not visible, the stored style is returned in place of the box midpoint.
    // Otherwise each axis is averaged; for example, minX -0.5 and maxX 0.5 give 0.
    if (!this.entry.visible) {
      return this.entry.style;
    } else {
      return new ColorScheme(
              (this.bounds.minX() + this.bounds.maxX()) / 2.0F,
              (this.bounds.minY() + this.bounds.maxY()) / 2.0F,
              (this.bounds.minZ() + this.bounds.maxZ()) / 2.0F);
    }
  }

  public float computeScreenOffset(Matrix4f projMat, float tickDelta) {
    // With anchorY 40 and scale 1.5, baseOffset is 40 / 2 × 1.5 = 30.
    float baseOffset = (float) ((double) this.anchorY / 2.0 * this.entry.scale);
    // Cloaks, auras and shields always get the plain base offset.
    if (this.entry.anchor.getIcon() != CosmeticType.CLOAKS
            && this.entry.anchor.getIcon() != CosmeticType.AURAS
            && this.entry.anchor.getIcon() != CosmeticType.SHIELDS) {
      if (!this.entry.legacyFlag && !this.entry.hovered) {
        return baseOffset;
      } else {
        // With anchorY 40, the uniform scale is 20 × 0.0625 = 1.25.
        float pixelOffset = (float) this.anchorY / 2.0F * PIXEL_SCALE;
        ColorScheme center = this.getCenter();
        // Matrix-stack calls apply to points in reverse order: the center is moved to the origin,
        // rotated by the entry offsets, scaled, and then pushed to tickDelta along z.
        MatrixStack stack = new MatrixStack(4, 2);
        stack.translate5(0.0F, 0.0F, tickDelta);
        stack.scale4(pixelOffset, pixelOffset, pixelOffset);
        stack.rotate(class_7833.field_40714.rotationDegrees(-this.entry.offsetX));
        stack.rotate(class_7833.field_40716.rotationDegrees(this.entry.offsetY));
        stack.translate5(-center.x, -center.y, -center.z);
        // The inverse projection lets projectCorner map its rescaled normalized points back into
        // view space.
        Matrix4f inverse = new Matrix4f(projMat);
        inverse.invert();
        Vector4f centerVector = new Vector4f(center.x, center.y, center.z, 1.0F);
        Vector4f localCenter =
                MatrixMath.transformVector4(stack.peek(), centerVector);
        Vector4f reference =
                MatrixMath.transformVector4(projMat, VectorMath.copy(localCenter));
        // A perspective divide gives the center's normalized device coordinates; projectCorner
        // uses only its z.
        reference.mul(1.0F / reference.w());
        this.projectCorners(stack, projMat, inverse, localCenter, reference);
        // The base offset is kept only for a legacy, unhovered entry where no corner ratio fell
        // below 1. Otherwise the result is (anchorY / 2 - offset) × minDistance.
        return (this.entry.legacyFlag && !this.entry.hovered && !this.occluded)
                ? baseOffset
                : (float) (((double) this.anchorY / 2.0 - this.offset) * this.minDistance);
      }
    } else {
      return baseOffset;
    }
  }

  private void projectCorners(
          MatrixStack stack,
          Matrix4f projMat,
          Matrix4f invProjMat,
          Vector4f localCenter,
          Vector4f reference) {
    // The box is fetched again under the full transform, and all eight corners are fed through
    // projectCorner with one reused vector.
    BoundingBox result = this.getBounds(stack);
    Vector4f corner = new Vector4f();
    corner.set(result.minX, result.minY, result.minZ, 1.0F);
    this.projectCorner(projMat, invProjMat, corner, localCenter, reference);
    corner.set(result.maxX, result.minY, result.minZ, 1.0F);
    this.projectCorner(projMat, invProjMat, corner, localCenter, reference);
    corner.set(result.maxX, result.minY, result.maxZ, 1.0F);
    this.projectCorner(projMat, invProjMat, corner, localCenter, reference);
    corner.set(result.minX, result.minY, result.maxZ, 1.0F);
    this.projectCorner(projMat, invProjMat, corner, localCenter, reference);
    corner.set(result.minX, result.maxY, result.minZ, 1.0F);
    this.projectCorner(projMat, invProjMat, corner, localCenter, reference);
    corner.set(result.maxX, result.maxY, result.minZ, 1.0F);
    this.projectCorner(projMat, invProjMat, corner, localCenter, reference);
    corner.set(result.maxX, result.maxY, result.maxZ, 1.0F);
    this.projectCorner(projMat, invProjMat, corner, localCenter, reference);
    corner.set(result.minX, result.maxY, result.maxZ, 1.0F);
    this.projectCorner(projMat, invProjMat, corner, localCenter, reference);
  }

  private void projectCorner(
          Matrix4f projMat, Matrix4f invProjMat, Vector4f corner, Vector4f localCenter, Vector4f reference) {
    // baseLength is the corner's distance from the center before projection; the ratio below is
    // measured against it.
    float baseLength = VectorMath.length(VectorMath.subtract(VectorMath.copy(corner), localCenter));
    Vector4f projectedCorner = MatrixMath.transformVector4(projMat, corner);
    projectedCorner.mul(1.0F / projectedCorner.w());
    Vector4f clipSpace = null;
    // z is taken relative to the center's depth before scaling and restored afterwards, so the
    // rescale shrinks or grows the point about that depth. After scaling, the larger of |x| and
    // |y| equals 1.
    projectedCorner.add(0.0F, 0.0F, -reference.z(), 0.0F);
    projectedCorner.mul(
            1.0F / Math.max(Math.abs(projectedCorner.x()), Math.abs(projectedCorner.y())));
    projectedCorner.add(0.0F, 0.0F, reference.z(), 0.0F);
    VectorMath.setWToOne(projectedCorner);
    Vector4f unprojected = MatrixMath.transformVector4(invProjMat, projectedCorner);
    unprojected.mul(1.0F / unprojected.w());
    Vector4f result = null;
    // A ratio below 1 means the rescaled point lies closer to the center than the original corner
    // did, which sets occluded.
    float ratio = VectorMath.length(VectorMath.subtract(unprojected, localCenter)) / baseLength;
    if (ratio < 1.0F) {
      this.occluded = true;
    }

    // Only the smallest ratio over all corners is kept; offset is recorded with it and depends
    // only on anchorY and the entry's rotation.
    if (ratio < this.minDistance) {
      this.minDistance = ratio;
      this.offset = (float) this.anchorY * this.entry.rotation;
    }
  }

  private BoundingBox getBounds(MatrixStack stack) {
    // The renderer is looked up per call through GuiceServices, and an empty box is used when
    // there is no renderer or no model state.
    PlayerLayer layer =
            GuiceServices.getInstance(HandRenderManager.class)
                    .findRenderer(this.entry.anchor);
    if (layer == null) {
      return BoundingBox.empty();
    } else {
      ModelSource modelSource = layer.getState();
      return modelSource == null ? BoundingBox.empty() : modelSource.fetchModel(stack);
    }
  }
}
