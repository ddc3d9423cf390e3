package net.selvotro.feather;

/**
 * A GuiQuad that also carries a corner radius, a border thickness and a solid-colour brush. Every
 * field is final, so a change means building a new instance.
 */
public class RoundedRect extends GuiQuad {

    public final float cornerRadius;
    public final float borderThickness;

    public final SolidColor brush;

    public RoundedRect(
        RenderState guiState,
        Transform transform,
        float x,
        float y,
        float z,
        float width,
        float height,
        float cornerRadius,
        float borderThickness,
        SolidColor brush
    ) {
        // Falls through to the full constructor with an opacity of 1.0f.
        this(guiState, transform, x, y, z, width, height, cornerRadius, borderThickness, brush, 1.0f);
    }

    public RoundedRect(
        RenderState guiState,
        Transform transform,
        float x,
        float y,
        float z,
        float width,
        float height,
        float cornerRadius,
        float borderThickness,
        SolidColor brush,
        float opacity
    ) {
        super(guiState, transform, x, y, z, width, height, opacity);
        this.cornerRadius = cornerRadius;
        this.borderThickness = borderThickness;
        this.brush = brush;
    }

    /**
     * The transform is duplicated through transform.copy(), while guiState and brush are shared
     * with the source.
     */
    public RoundedRect copy() {
        return new RoundedRect(
            guiState, transform.copy(), offsetX, offsetY, offsetZ, width, height, cornerRadius, borderThickness, brush, opacity);
    }

}
