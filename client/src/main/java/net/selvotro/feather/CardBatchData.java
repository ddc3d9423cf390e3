/*
 * Describes a drawable element placed at a position and offset, tied to its owning RenderLayer.
 * Sorting is fixed at key 0, and translucency is taken from whether the owner has a category.
 */
package net.selvotro.feather;

public abstract class CardBatchData extends AbstractValueEvaluator implements Geometry {

  public final RenderLayer owner;
  public final float offsetX;
  public final float offsetY;

  public CardBatchData(
    RenderLayer owner,
    MatrixHolder matrixHolder,
    float x,
    float y,
    float z,
    float offsetX,
    float offsetY
  ) {
    super(matrixHolder, x, y, z);
    this.owner = owner;
    this.offsetX = offsetX;
    this.offsetY = offsetY;
  }

  @Override
  public long sortKey() {
    return 0;
  }

  @Override
  public boolean isTranslucent() {
    // Any non-null category on the owner makes the element translucent.
    return this.owner.category != null;
  }
}
