/*
 * A GUI quad drawn with a brush that is asserted at construction to be a TextureView or a
 * TintedSprite. The shorter constructor passes an opacity of 1. copy builds a new element with a
 * copied transform but shares the brush and the gui state. getMaterialUID returns 0 for every
 * instance.
 */
package net.selvotro.feather;

public class TexturedRectElement extends GuiQuad {
    private static final FeatherAssert geometry = Assertions.forName("TexturedRectGeometry");
    public final Marker5 brush;

    public TexturedRectElement(RenderState guiState, Transform transform,
                               float x, float y, float z, float width, float height, Marker5 brush) {
        this(guiState, transform, x, y, z, width, height, brush, 1);
    }

    public TexturedRectElement(RenderState guiState, Transform transform,
                               float x, float y, float z, float width, float height, Marker5 brush, float opacity) {
        super(guiState, transform, x, y, z, width, height, opacity);
        // The check runs after the super constructor has already stored the geometry.
        geometry.that(brush instanceof TextureView || brush instanceof TintedSprite,
            "Brush must be TextureBrush or MinecraftSpriteBrush");

        this.brush = brush;
    }

    public TexturedRectElement copy() {
        // The transform is copied, while the brush reference and the gui state are shared with the
        // original.
        return new TexturedRectElement(this.guiState, this.transform.copy(),
            this.offsetX, this.offsetY, this.offsetZ, this.width, this.height, this.brush, this.opacity
        );
    }

    @Override
    public long getMaterialUID() {
        return 0;
    }
}
