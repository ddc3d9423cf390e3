/*
 * Holds the render resources for drawing an animated, lit cloak surface from a texture atlas. The
 * constructor allocates a float buffer, builds a depth-tested, unblended, unculled pipeline for
 * feather/surface.glsl, and creates one ProgramUniforms bound to that pipeline. Per frame,
 * uploadMatrices writes the atlas's current-frame UVs into the shared buffer, and bindLightMap
 * points the cached uniforms at the frame's texture and the entity's light before returning them.
 */
package net.selvotro.feather;

import java.nio.FloatBuffer;

import net.minecraft.class_2960;

import org.joml.Matrix4fStack;

public class CloakMeshBatcher {

    public static final int MAX_CACHE = 2;

    /**
     * JOML stack created with room for 5 matrices; clear() empties it.
     */
    protected final Matrix4fStack matrixStack = new Matrix4fStack(5);
    private final ProgramUniforms cachedRenderer;
    private final FloatBuffer matrixBuffer;
    private final RenderPipeline3 pipeline;
    private final LayoutManager device;

    public CloakMeshBatcher(LayoutManager device) {
        // Buffer and pipeline are built before the device is stored, so neither may depend on the
        // device.
        this.matrixBuffer = this.allocateMatrixBuffer();
        this.pipeline = this.createShader();
        this.device = device;
        // Must follow the device assignment, because create receives this.device.
        this.cachedRenderer = ProgramUniforms.create(this.device, this.pipeline);
    }

    public void clear() {
        this.matrixStack.clear();
    }

    public FloatBuffer getMatrixBuffer() {
        return matrixBuffer;
    }

    public RenderPipeline3 getPipeline() {
        return pipeline;
    }

    protected void configureBuilder(RenderPipeline3.Builder builder) {
    }

    /**
     * Casts the layout to CloakAtlasGrid, so an atlas with any other layout type fails with
     * ClassCastException.
     */
    protected void uploadMatrices(AnimationAtlas atlas) {
        CloakAtlasGrid layout = (CloakAtlasGrid) atlas.getLayout();
        layout.fillUvs(atlas.getCurrentFrame(), this.matrixBuffer);
    }

    protected ProgramUniforms bindLightMap(Entity entity, AnimationAtlas atlas) {
        AtlasGrid layout = atlas.getLayout();
        // Integer division selects the texture holding the current frame: frame 7 with 4 frames
        // per texture gives texture 1.
        class_2960 location = atlas.getFrameLocation(atlas.getCurrentFrame() / layout.framesPerTexture);
        int light = entity.getPackedLight();
        // Always reconfigures and returns the same cachedRenderer, so each call overwrites the
        // sampler and LightMapCoord set by the previous call.
        this.cachedRenderer.setSampler(location)
            .setSamplerState(atlas.getSampler())
            .setVector2i("LightMapCoord", ColorUtil.blockLight(light), ColorUtil.skyLight(light));
        return this.cachedRenderer;
    }

    private RenderPipeline3 createShader() {
        ShaderKey key = SurfaceShaderBuilder.create("feather/surface.glsl", VertexLayouts.SURFACE)
            .withTexture0()
            .withLit()
            .withFog()
            .withLightmapUniform()
            .build();

        var builder = new RenderPipeline3.Builder()
            .setShader(key)
            .setInputSlot(ShaderKeys.InputSlot.SLOT_3)
            .enableDepth()
            .disableBlending()
            .disableCulling();

        // Subclass hook; it runs inside the constructor, before any subclass field initializers.
        this.configureBuilder(builder);

        return builder.build();
    }

    /**
     * Builds a separate ProgramUniforms for the same device and pipeline, independent of
     * cachedRenderer.
     */
    private ProgramUniforms createRenderer() {
        return ProgramUniforms.create(this.device, this.pipeline);
    }

    private FloatBuffer allocateMatrixBuffer() {
        return FloatBuffer.allocate(CloakAtlasGrid.BUFFER_CAPACITY);
    }
}
