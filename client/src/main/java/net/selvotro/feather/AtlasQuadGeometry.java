/*
 * Describes one textured quad taken from a region of an atlas texture, placed by an offset
 * transform and carrying a render state, for the render graph's geometry interface. It is
 * immutable, always reports itself transparent, and builds a material id from the atlas view and
 * the render state.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.rendergraph.scene.IGeometryData;

import org.jetbrains.annotations.NotNull;

public class AtlasQuadGeometry extends OffsetTransform implements IGeometryData {
    public final RenderState guiState;
    @NotNull public final TextureView2 atlasView;

    public final float minU;
    public final float minV;
    public final float maxU;
    public final float maxV;
    public final float width;
    public final float height;

    public AtlasQuadGeometry(
            RenderState guiState,
            Transform transform, float xOffset, float yOffset, float zOffset,
            @NotNull TextureView2 atlasView,
            float minU, float minV, float maxU, float maxV,
            float width, float height
    ) {
        super(transform, xOffset, yOffset, zOffset);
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
        // Atlas uid fills the upper 32 bits and the state's hash the lower 32; masking each with
        // 0xFFFFFFFFL stops sign extension, so a hash of -1 sets only the low half instead of all
        // 64 bits.
        return (atlasView.getUid() & 0xFFFFFFFFL) << 32
                | (guiState.hashCode() & 0xffffffffL);
    }

    @Override
    public boolean isTransparent() {
        return true;
    }
}
