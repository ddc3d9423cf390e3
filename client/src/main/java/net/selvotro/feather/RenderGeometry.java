/*
 * Describes one textured quad at an offset position: the atlas view, its UV bounds, its width and
 * height, and the render state it is drawn under.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.rendergraph.scene.IGeometryData;

import org.jetbrains.annotations.NotNull;

public class RenderGeometry extends OffsetTransform implements IGeometryData {

    public final RenderState guiState;
    public @NotNull final TextureView2 atlasView;
    public final float minU;
    public final float minV;
    public final float maxU;
    public final float maxV;
    public final float width;
    public final float height;

    public RenderGeometry(RenderState guiState, Transform transform, float x, float y, float z, @NotNull TextureView2 atlasView, float minU, float minV, float maxU, float maxV, float width, float height) {
        super(transform, x, y, z);
        this.guiState = guiState;
        this.atlasView = atlasView;
        this.minU = minU;
        this.minV = minV;
        this.maxU = maxU;
        this.maxV = maxV;
        this.width = width;
        this.height = height;
    }

    @Override
    public long getMaterialUID() {
        // Packs the atlas uid into the high 32 bits and the state hash into the low 32. The mask
        // stops a negative hash from sign-extending over the uid, so uid 5 and hash -1 give
        // 0x00000005FFFFFFFF.
        return this.atlasView.getUid() << 32 | (this.guiState.hashCode()) & 0xFFFFFFFFL;
    }

    @Override
    public boolean isTransparent() {
        return true;
    }
}
