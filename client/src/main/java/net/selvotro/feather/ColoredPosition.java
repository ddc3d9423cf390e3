package net.selvotro.feather;

import org.joml.Matrix4f;

/**
 * A placement that also carries colour components, a sprite key and a shape style.
 */
public class ColoredPosition extends Placement2 {

  public final float red;
  public final float green;
  public final float blue;
  public final float alpha;
  public final RenderLayer sprite;
  public final ShapeStyle renderType;

  public ColoredPosition(
      RenderLayer sprite,
      Matrix4f matrix,
      float x,
      float y,
      float z,
      float red,
      float green,
      float blue,
      float alpha,
      ShapeStyle renderType
  ) {
    super(matrix, x, y, z);
    this.red = red;
    this.green = green;
    this.blue = blue;
    this.alpha = alpha;
    this.sprite = sprite;
    this.renderType = renderType;
  }

  /**
   * Every instance returns the same sort key of 0 and always reports visible, so none is ever
   * filtered out or ordered ahead of another.
   */
  @Override
  public long getSortKey() {
    return 0L;
  }

  @Override
  public boolean isEnabled() {
    return true;
  }
}
