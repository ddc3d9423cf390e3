/*
 * Drawable rectangle on a render layer and transform that only accepts a TexturedRect2 or
 * IndexedTarget brush; the constructor checks this through a named precondition. sortKey returns 0
 * for every instance.
 */
package net.selvotro.feather;

public class TexturedRect extends AbstractBoundComponent {

  private static final NamedPreconditions LOGGER =
      Assertions.assertThat("TexturedRectGeometry");

  public final MarkerInterface brush;

  public TexturedRect(
      RenderLayer layer,
      MatrixHolder transform,
      float x,
      float y,
      float z,
      float width,
      float height,
      MarkerInterface brush
  ) {
    super(layer, transform, x, y, z, width, height);
    LOGGER.checkArgument(
        brush instanceof TexturedRect2 || brush instanceof IndexedTarget,
        "Brush must be TextureBrush or MinecraftSpriteBrush"
    );

    this.brush = brush;
  }

  @Override
  public long sortKey() {
    return 0;
  }
}
