package net.selvotro.feather;

import gg.telvavio.renderer.rendergraph.scene.IGeometryData;

/**
 * A flat rectangle of GUI geometry: its render state, placement, size and opacity. Subclasses say
 * how it is filled.
 */
public abstract class GuiQuad extends OffsetTransform implements IGeometryData {

    public final RenderState guiState;
    public final float width;
    public final float height;
    public final float opacity;
    /** Set on copies whose geometry may be cached for replay. */
    public boolean dirty;
    /** Data a batcher keeps on the quad, such as its cached vertices. */
    public Object userData;

    protected GuiQuad(RenderState guiState, Transform transform, float x, float y, float z, float width, float height, float opacity) {
        super(transform, x, y, z);
        this.guiState = guiState;
        this.width = width;
        this.height = height;
        this.opacity = opacity;
    }

    /**
     * Quads share one material unless a subclass says otherwise.
     */
    @Override
    public long getMaterialUID() {
        return 0;
    }

    /**
     * Transparent when the render state blends or the quad is not fully opaque.
     */
    @Override
    public boolean isTransparent() {
        return this.guiState.blend != null || this.opacity < 1.0F;
    }
}
