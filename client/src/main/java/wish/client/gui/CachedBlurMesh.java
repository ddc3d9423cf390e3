package wish.client.gui;

import java.util.List;

import net.selvotro.feather.QuadGeometry;

/**
 * The blur mesh FlowBackdropBlurMixin keeps for one scene node: its bounds, corner radii, the framebuffer size it was
 * made for and its quads. Outside the mixin package, since the mixin's code runs in its target and loads it there.
 */
public final class CachedBlurMesh {
    public float x0, y0, x1, y1;
    public float rTL, rTR, rBR, rBL;
    public int fbW, fbH;
    public List<QuadGeometry> quads;
}
