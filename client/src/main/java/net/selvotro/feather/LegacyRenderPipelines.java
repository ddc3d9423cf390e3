/*
 * Holds nine pipeline builder templates built once at class initialization, each derived from
 * baseBuilder with QUADS primitives, depth enabled and alpha blending. Each template is made by
 * calling copy() on its parent before setting a shader or resetting depth state. Getters return
 * copy() of a template rather than the stored builder itself. Parents are declared before their
 * children because static fields initialize in declaration order.
 */
package net.selvotro.feather;

@Deprecated
public class LegacyRenderPipelines {
    /**
     * baseBuilder sets no shader; every template below adds one.
     */
    private static final RenderPipeline3.Builder baseBuilder = new RenderPipeline3.Builder().setPrimitiveType(PrimitiveType.QUADS).enableDepth().enableAlphaBlending();
    private static final RenderPipeline3.Builder translucentBuilder = LegacyRenderPipelines.baseBuilder.copy().setShader(SurfaceShaders.getSurfaceColor());
    private static final RenderPipeline3.Builder translucentNoDepthBuilder = LegacyRenderPipelines.translucentBuilder.copy().resetDepthState();
    private static final RenderPipeline3.Builder texturedBuilder = LegacyRenderPipelines.baseBuilder.copy().setShader(SurfaceShaders.getSurfaceLitOverlay());
    private static final RenderPipeline3.Builder texturedLightBuilder = LegacyRenderPipelines.texturedBuilder.copy().setShader(SurfaceShaders.getSurfaceTexture());
    private static final RenderPipeline3.Builder texturedNoDepthBuilder = LegacyRenderPipelines.texturedBuilder.copy().resetDepthState();
    private static final RenderPipeline3.Builder overlayBuilder = LegacyRenderPipelines.baseBuilder.copy().setShader(SurfaceShaders.getSurfaceLitOverlayDefault());
    /**
     * The overlay and lightmap no-depth templates also switch shader, while the translucent and
     * textured no-depth templates only reset depth state.
     */
    private static final RenderPipeline3.Builder overlayNoDepthBuilder = LegacyRenderPipelines.overlayBuilder.copy().setShader(SurfaceShaders.getSurfaceDefault()).resetDepthState();
    private static final RenderPipeline3.Builder lightmapBuilder = LegacyRenderPipelines.baseBuilder.copy().setShader(SurfaceShaders.getSurfaceWorld());
    private static final RenderPipeline3.Builder lightmapNoDepthBuilder = LegacyRenderPipelines.lightmapBuilder.copy().setShader(SurfaceShaders.getSurfaceWorldNoLight()).resetDepthState();

    public static RenderPipeline3.Builder getTranslucentBuilder() {
        return translucentBuilder.copy();
    }

    public static RenderPipeline3.Builder getTranslucentNoDepthBuilder() {
        return translucentNoDepthBuilder.copy();
    }

    public static RenderPipeline3.Builder getTexturedBuilder() {
        return texturedBuilder.copy();
    }

    public static RenderPipeline3.Builder getTexturedLightBuilder() {
        return texturedLightBuilder.copy();
    }

    public static RenderPipeline3.Builder getTexturedNoDepthBuilder() {
        return texturedNoDepthBuilder.copy();
    }

    public static RenderPipeline3.Builder getOverlayBuilder() {
        return overlayBuilder.copy();
    }

    public static RenderPipeline3.Builder getOverlayNoDepthBuilder() {
        return overlayNoDepthBuilder.copy();
    }

    public static RenderPipeline3.Builder getLightmapBuilder() {
        return lightmapBuilder.copy();
    }

    public static RenderPipeline3.Builder getLightmapNoDepthBuilder() {
        return lightmapNoDepthBuilder.copy();
    }
}
