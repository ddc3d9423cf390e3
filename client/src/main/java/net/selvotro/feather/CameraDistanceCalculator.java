/*
 * Computes how far a camera should sit from a cosmetic model so that the model's rotated bounding
 * box fits the viewport. update stores the settings and viewport size and, when any of the three
 * flags is set, loads the model's bounds. getFocusPosition picks the point the camera looks at,
 * and computeCameraDistance builds the model-view transform around it, then hands each of the
 * eight box corners to projectCorner through projectCorners. The clipped, minScale and minOffset
 * fields accumulate across those corner calls and are cleared only by reset, so reset has to run
 * before each new computation.
 */
package net.selvotro.feather;

import org.joml.Matrix4f;
import org.joml.Vector4f;

public class CameraDistanceCalculator {

  private int width;
  private int height;

  /**
   * Becomes true once any projected corner needs a ratio below 1, meaning that corner lies beyond
   * the screen edge.
   */
  private boolean clipped = false;
  /**
   * Smallest edge-to-corner ratio seen so far; it starts at Float.MAX_VALUE so the first corner
   * always replaces it.
   */
  private float minScale = Float.MAX_VALUE;
  private float minOffset = 0.0f;

  private RenderSettings info;
  private BoundingBox bounds;

  private static final float SIZE_LIMIT = 16.0f;
  /**
   * Equals 1/16, i.e. 0.0625; with a height of 480 the model scale in computeCameraDistance
   * becomes 240 × 0.0625 = 15.
   */
  private static final float COSMETIC_SCALE = 1.0f / SIZE_LIMIT;

  public void reset() {
    width = 0;
    height = 0;
    clipped = false;
    minOffset = 0.0f;
    minScale = Float.MAX_VALUE;
  }

  public void update(RenderSettings info, int width, int height) {
    this.info = info;
    this.width = width;
    this.height = height;

    // bounds is refreshed only when one of these flags is set; otherwise the box from an earlier
    // update stays in place.
    if (this.info.legacyFlag || this.info.active || this.info.flag) {
      this.bounds = this.getBounds(new MatrixStack(4, 2));
    }
  }

  public Vector3f2 getFocusPosition() {
    // Without flag the configured options position is returned as is; with it the focus is the
    // centre of the loaded bounds, e.g. minX -2 and maxX 4 give x = 1.
    if (!this.info.flag) {
      return this.info.options;
    }

    return new Vector3f2(
        (this.bounds.getMinX() + this.bounds.getMaxX()) / 2.0f,
        (this.bounds.getMinY() + this.bounds.getMaxY()) / 2.0f,
        (this.bounds.getMinZ() + this.bounds.getMaxZ()) / 2.0f
    );
  }

  public float computeCameraDistance(Matrix4f projectionMatrix, float zCenter) {
    // Fallback distance: half the viewport height times the multiplier, e.g. height 480 and
    // multiplier 1.5 give 360.
    float defaultResult = (float) ((height / 2.0) * info.multiplier);
    // These three cosmetic types always take the fallback, as does any setting where neither
    // active nor legacyFlag is set.
    if (info.extra.getIcon() == Cosmetic.CosmeticType.CLOAKS
        || info.extra.getIcon() == Cosmetic.CosmeticType.AURAS
        || info.extra.getIcon() == Cosmetic.CosmeticType.SHIELDS) {
      return defaultResult;
    }
    if (!(info.active || info.legacyFlag)) {
      return defaultResult;
    }
    float cosmeticScale = (height / 2.0f) * COSMETIC_SCALE;
    final Vector3f2 focusPosition = this.getFocusPosition();

    // Build matrix stack for transformation
    final MatrixStack mvStack = new MatrixStack(4, 2);
    // The stack places the model at zCenter, scales it, turns it by -scale degrees about Y and by
    // offset degrees about X, and translates by minus the focus position.
    mvStack.translate(0.0f, 0.0f, zCenter);
    mvStack.scale(cosmeticScale, cosmeticScale, cosmeticScale);
    mvStack.rotate(Rotation.ROTATION_Y.rotateDegrees(-this.info.scale));
    mvStack.rotate(Rotation.ROTATION_X.rotateDegrees(this.info.offset));
    mvStack.translate(-focusPosition.x, -focusPosition.y, -focusPosition.z);

    // Calculate matrix inverse, next we'll find points on the camera screen where the mesh intersects it
    final Matrix4f projMatInvert = new Matrix4f(projectionMatrix);
    projMatInvert.invert();

    final Vector4f center = new Vector4f(focusPosition.x, focusPosition.y, focusPosition.z, 1.0f);
    final Vector4f centerVS = MatrixHelpers.MatrixMath.transform(mvStack.peek(), center);
    final Vector4f centerCS = MatrixHelpers.MatrixMath.transform(projectionMatrix, VectorOps.copy(centerVS));
    // Perspective divide; the resulting z of centerCS is the reference depth that projectCorner
    // measures against.
    centerCS.mul(1.0f / centerCS.w());

    // Project a box onto the screen, used for finding distances to screen edge
    this.projectCorners(mvStack, projectionMatrix, projMatInvert, centerVS, centerCS);
    // In legacy mode without active, the fitted distance is used only if some corner overflowed
    // the edge; otherwise the fallback stands.
    if (this.info.legacyFlag && !this.info.active && !this.clipped) return defaultResult;
    // Example: height 480, amount 0.1 and minScale 0.5 give (240 - 48) × 0.5 = 96.
    return (float) (((height / 2.0) - this.minOffset) * this.minScale);
  }

  private void projectCorners(MatrixStack mvStack, Matrix4f projMat, Matrix4f projMatInvert, Vector4f centerVS, Vector4f centerCS) {
    // Bounds are reloaded under mvStack, so the box is taken after the scale and rotations rather
    // than in model space.
    BoundingBox boundingBoxAfterRotationVS = this.getBounds(mvStack);
    Vector4f positionVS = new Vector4f();

    // The four corners at minY come first, then the four at maxY, each going round the X/Z
    // rectangle in the same order.
    positionVS.set(boundingBoxAfterRotationVS.getMinX(), boundingBoxAfterRotationVS.getMinY(), boundingBoxAfterRotationVS.getMinZ(), 1.0f);
    projectCorner(projMat, projMatInvert, positionVS, centerVS, centerCS);

    positionVS.set(boundingBoxAfterRotationVS.getMaxX(), boundingBoxAfterRotationVS.getMinY(), boundingBoxAfterRotationVS.getMinZ(), 1.0f);
    projectCorner(projMat, projMatInvert, positionVS, centerVS, centerCS);

    positionVS.set(boundingBoxAfterRotationVS.getMaxX(), boundingBoxAfterRotationVS.getMinY(), boundingBoxAfterRotationVS.getMaxZ(), 1.0f);
    projectCorner(projMat, projMatInvert, positionVS, centerVS, centerCS);

    positionVS.set(boundingBoxAfterRotationVS.getMinX(), boundingBoxAfterRotationVS.getMinY(), boundingBoxAfterRotationVS.getMaxZ(), 1.0f);
    projectCorner(projMat, projMatInvert, positionVS, centerVS, centerCS);

    positionVS.set(boundingBoxAfterRotationVS.getMinX(), boundingBoxAfterRotationVS.getMaxY(), boundingBoxAfterRotationVS.getMinZ(), 1.0f);
    projectCorner(projMat, projMatInvert, positionVS, centerVS, centerCS);

    positionVS.set(boundingBoxAfterRotationVS.getMaxX(), boundingBoxAfterRotationVS.getMaxY(), boundingBoxAfterRotationVS.getMinZ(), 1.0f);
    projectCorner(projMat, projMatInvert, positionVS, centerVS, centerCS);

    positionVS.set(boundingBoxAfterRotationVS.getMaxX(), boundingBoxAfterRotationVS.getMaxY(), boundingBoxAfterRotationVS.getMaxZ(), 1.0f);
    projectCorner(projMat, projMatInvert, positionVS, centerVS, centerCS);

    positionVS.set(boundingBoxAfterRotationVS.getMinX(), boundingBoxAfterRotationVS.getMaxY(), boundingBoxAfterRotationVS.getMaxZ(), 1.0f);
    projectCorner(projMat, projMatInvert, positionVS, centerVS, centerCS);
  }

  /**
   * Finds how far the screen edge is from the centre along this corner's direction, as a ratio of
   * the corner's own distance from the centre.
   */
  private void projectCorner(Matrix4f projectionMatrix, Matrix4f projMatInvert, Vector4f cornerVS, Vector4f centerVS, Vector4f centerCS) {
    final float cornerVSLength = VectorOps.length(VectorOps.subtract(VectorOps.copy(cornerVS), centerVS));
    Vector4f cornerCS = MatrixHelpers.MatrixMath.transform(projectionMatrix, cornerVS);
    cornerCS.mul(1.0f / cornerCS.w());
    cornerVS = null;
    cornerCS.add(0.0f, 0.0f, -centerCS.z(), 0.0f);
    // With the depth taken relative to the centre, dividing by max(|x|, |y|) pushes the point out
    // until x or y reaches ±1, the screen edge; e.g. (0.5, 0.25) becomes (1, 0.5).
    cornerCS.mul(1.0f / Math.max(Math.abs(cornerCS.x()), Math.abs(cornerCS.y())));
    cornerCS.add(0.0f, 0.0f, centerCS.z(), 0.0f);
    VectorOps.setWToOne(cornerCS);
    // Unprojecting the edge point with the inverse projection and dividing by w gives its
    // view-space position.
    final Vector4f intersectionVS = MatrixHelpers.MatrixMath.transform(projMatInvert, cornerCS);
    intersectionVS.mul(1.0f / intersectionVS.w());
    cornerCS = null;
    float intersectionVSLength = VectorOps.length(VectorOps.subtract(intersectionVS, centerVS));
    // Example: an edge point 3 units from the centre and a corner 6 units away give 0.5, so the
    // model must shrink to half to fit.
    final float cornerScale = intersectionVSLength / cornerVSLength;
    if (cornerScale < 1.0f) {
      this.clipped = true;
    }
    if (cornerScale < this.minScale) {
      this.minScale = cornerScale;
      // minOffset is set whenever minScale drops, and its value is height × amount regardless of
      // which corner triggered it.
      this.minOffset = this.height * info.amount;
    }
  }

  private BoundingBox getBounds(MatrixStack stack) {
    // The renderer is looked up by info.extra; a missing renderer or model yields an empty box.
    EmoteRenderer renderer = GuiceServices.getInstance(CosmeticRenderManager.class).getModelRenderer(this.info.extra);
    if (renderer == null) {
      return BoundingBox.empty();
    }

    ModelAsset model = renderer.getModel();
    if (model == null) {
      return BoundingBox.empty();
    }

    return model.load(stack);
  }
}
