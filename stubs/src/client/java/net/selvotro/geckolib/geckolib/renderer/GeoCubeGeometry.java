// Stand-in for the animation library relocated under net.selvotro.geckolib (not served by any registry):
// a small working replacement of the members the cosmetics code uses, written from its callers.
// It names the client's own render-graph types, so it is compiled with the client, not in module stubs.
package net.selvotro.geckolib.geckolib.renderer;

import gg.telvavio.renderer.matrix.IWorldPose;
import gg.telvavio.renderer.rendergraph.scene.IGeometryData;
import net.selvotro.geckolib.geckolib.cache.object.GeoCube;

/** One cube of a model, submitted for drawing: its pose at submission, render state, light, colour and texture window. */
public class GeoCubeGeometry implements IGeometryData {
    private final IWorldPose pose;
    private final IGeoRenderState renderState;
    private final GeoCube cube;
    private final int packedLight;
    private final int packedOverlay;
    private final int color;
    private final float texU;
    private final float texV;
    private final float texUOffset;
    private final float texVOffset;

    public GeoCubeGeometry(IWorldPose pose, IGeoRenderState renderState, GeoCube cube, int packedLight, int packedOverlay,
                           int color, float texU, float texV, float texUOffset, float texVOffset) {
        this.pose = pose;
        this.renderState = renderState;
        this.cube = cube;
        this.packedLight = packedLight;
        this.packedOverlay = packedOverlay;
        this.color = color;
        this.texU = texU;
        this.texV = texV;
        this.texUOffset = texUOffset;
        this.texVOffset = texVOffset;
    }

    @Override
    public long getMaterialUID() {
        return renderState.getMaterialUID();
    }

    @Override
    public boolean isTransparent() {
        return renderState.isTransparent();
    }

    public IWorldPose getPose() { return pose; }
    public IGeoRenderState getRenderState() { return renderState; }
    public GeoCube getCube() { return cube; }
    public int getPackedLight() { return packedLight; }
    public int getPackedOverlay() { return packedOverlay; }
    public int getColor() { return color; }
    /** The texture window: u = vertex u * texU + texUOffset, likewise v. */
    public float getTexU() { return texU; }
    public float getTexV() { return texV; }
    public float getTexUOffset() { return texUOffset; }
    public float getTexVOffset() { return texVOffset; }
}
