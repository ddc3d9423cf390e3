package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

/**
 * A textured quad cut from the entity atlas. It draws like an {@link AtlasQuadGeometry}, but as
 * its own class it never joins a batch run of item quads.
 */
public class GuiSpriteGeometry extends AtlasQuadGeometry {

    public GuiSpriteGeometry(
            RenderState guiState,
            Transform transform, float xOffset, float yOffset, float zOffset,
            @NotNull TextureView2 atlasView,
            float minU, float minV, float maxU, float maxV,
            float width, float height
    ) {
        super(guiState, transform, xOffset, yOffset, zOffset, atlasView, minU, minV, maxU, maxV, width, height);
    }
}
