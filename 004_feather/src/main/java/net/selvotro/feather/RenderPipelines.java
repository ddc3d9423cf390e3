/*
 * Builds nine fixed pipelines once, during class initialization, and each getter returns the same
 * shared instance. The base variants clone baseBuilder before setting a shader, so the template
 * itself keeps no shader. The no-depth and alternate-shader variants are rebuilt from an already
 * built pipeline through the copying constructor. Static fields initialize in declaration order,
 * so each source pipeline is declared above the variants made from it.
 */
package net.selvotro.feather;

public class RenderPipelines {

    /**
     * Uses SLOT_6 with depth writes at LESS_OR_EQUAL and translucent blending. It has no shader,
     * so building it directly would throw.
     */
    private static final RenderPipeline3.RenderPipelineBuilder baseBuilder = new RenderPipeline3.RenderPipelineBuilder().setRenderMode(VertexElements.ElementSlots.SLOT_6).enableDefaultDepthTest().enableTranslucentBlend();
    private static final RenderPipeline3 translucent = RenderPipelines.baseBuilder.clone().setShader(SurfaceShaders.getSurfaceColor()).build();
    /**
     * The copying constructor accepts only SingleColorBlendState, which every build here produces.
     */
    private static final RenderPipeline3 translucentNoDepth = new RenderPipeline3.RenderPipelineBuilder(RenderPipelines.translucent).disableDepthTest().build();
    private static final RenderPipeline3 textured = RenderPipelines.baseBuilder.clone().setShader(SurfaceShaders.getSurfaceLitOverlay()).build();
    private static final RenderPipeline3 texturedLight = new RenderPipeline3.RenderPipelineBuilder(RenderPipelines.textured).setShader(SurfaceShaders.getSurfaceTexture()).build();
    private static final RenderPipeline3 texturedNoDepth = new RenderPipeline3.RenderPipelineBuilder(RenderPipelines.textured).disableDepthTest().build();
    private static final RenderPipeline3 overlay = RenderPipelines.baseBuilder.clone().setShader(SurfaceShaders.getSurfaceLitOverlayDefault()).build();
    private static final RenderPipeline3 overlayNoDepth = new RenderPipeline3.RenderPipelineBuilder(RenderPipelines.overlay).setShader(SurfaceShaders.getSurfaceDefault()).disableDepthTest().build();
    private static final RenderPipeline3 lightmap = RenderPipelines.baseBuilder.clone().setShader(SurfaceShaders.getSurfaceWorld()).build();
    private static final RenderPipeline3 lightmapNoDepth = new RenderPipeline3.RenderPipelineBuilder(RenderPipelines.lightmap).setShader(SurfaceShaders.getSurfaceWorldNoLight()).disableDepthTest().build();


    public static RenderPipeline3 getTranslucent() {
        return translucent;
    }

    public static RenderPipeline3 getTranslucentNoDepth() {
        return translucentNoDepth;
    }

    public static RenderPipeline3 getTextured() {
        return textured;
    }

    public static RenderPipeline3 getTexturedLight() {
        return texturedLight;
    }

    public static RenderPipeline3 getTexturedNoDepth() {
        return texturedNoDepth;
    }

    public static RenderPipeline3 getOverlay() {
        return overlay;
    }

    public static RenderPipeline3 getOverlayNoDepth() {
        return overlayNoDepth;
    }

    public static RenderPipeline3 getLightmap() {
        return lightmap;
    }

    public static RenderPipeline3 getLightmapNoDepth() {
        return lightmapNoDepth;
    }

}
