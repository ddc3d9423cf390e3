package net.selvotro.feather;

/**
 * Shared template builders. Getters hand out clones, so callers can change what they get without
 * touching the templates.
 */
@Deprecated
public class LegacyRenderPipelines {
    /**
     * Each field reads earlier ones, so declaration order matters. A field read before its
     * initializer has run would be null.
     */
    private static final RenderPipeline3.RenderPipelineBuilder baseBuilder = new RenderPipeline3.RenderPipelineBuilder().setRenderMode(VertexElements.ElementSlots.SLOT_6).enableDefaultDepthTest().enableTranslucentBlend();
    /**
     * Each variant clones its parent before changing it, so the parent stays as it was.
     */
    private static final RenderPipeline3.RenderPipelineBuilder translucentBuilder = LegacyRenderPipelines.baseBuilder.clone().setShader(SurfaceShaders.getSurfaceColor());
    private static final RenderPipeline3.RenderPipelineBuilder translucentNoDepthBuilder = LegacyRenderPipelines.translucentBuilder.clone().disableDepthTest();
    private static final RenderPipeline3.RenderPipelineBuilder texturedBuilder = LegacyRenderPipelines.baseBuilder.clone().setShader(SurfaceShaders.getSurfaceLitOverlay());
    /**
     * Keeps the depth and blend settings of textured and swaps only the shader.
     */
    private static final RenderPipeline3.RenderPipelineBuilder texturedLightBuilder = LegacyRenderPipelines.texturedBuilder.clone().setShader(SurfaceShaders.getSurfaceTexture());
    private static final RenderPipeline3.RenderPipelineBuilder texturedNoDepthBuilder = LegacyRenderPipelines.texturedBuilder.clone().disableDepthTest();
    private static final RenderPipeline3.RenderPipelineBuilder overlayBuilder = LegacyRenderPipelines.baseBuilder.clone().setShader(SurfaceShaders.getSurfaceLitOverlayDefault());
    /**
     * Replaces the shader of overlay as well as turning the depth test off.
     */
    private static final RenderPipeline3.RenderPipelineBuilder overlayNoDepthBuilder = LegacyRenderPipelines.overlayBuilder.clone().setShader(SurfaceShaders.getSurfaceDefault()).disableDepthTest();
    private static final RenderPipeline3.RenderPipelineBuilder lightmapBuilder = LegacyRenderPipelines.baseBuilder.clone().setShader(SurfaceShaders.getSurfaceWorld());
    private static final RenderPipeline3.RenderPipelineBuilder lightmapNoDepthBuilder = LegacyRenderPipelines.lightmapBuilder.clone().setShader(SurfaceShaders.getSurfaceWorldNoLight()).disableDepthTest();

    public static RenderPipeline3.RenderPipelineBuilder getTranslucentBuilder() {
        return translucentBuilder.clone();
    }

    public static RenderPipeline3.RenderPipelineBuilder getTranslucentNoDepthBuilder() {
        return translucentNoDepthBuilder.clone();
    }

    public static RenderPipeline3.RenderPipelineBuilder getTexturedBuilder() {
        return texturedBuilder.clone();
    }

    public static RenderPipeline3.RenderPipelineBuilder getTexturedLightBuilder() {
        return texturedLightBuilder.clone();
    }

    public static RenderPipeline3.RenderPipelineBuilder getTexturedNoDepthBuilder() {
        return texturedNoDepthBuilder.clone();
    }

    public static RenderPipeline3.RenderPipelineBuilder getOverlayBuilder() {
        return overlayBuilder.clone();
    }

    public static RenderPipeline3.RenderPipelineBuilder getOverlayNoDepthBuilder() {
        return overlayNoDepthBuilder.clone();
    }

    public static RenderPipeline3.RenderPipelineBuilder getLightmapBuilder() {
        return lightmapBuilder.clone();
    }

    public static RenderPipeline3.RenderPipelineBuilder getLightmapNoDepthBuilder() {
        return lightmapNoDepthBuilder.clone();
    }
}
