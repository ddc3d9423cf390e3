/*
 * Builds a fixed set of quad pipelines once, at class initialization, and hands out the shared
 * instances through static getters. Four families (textured, colored, gradient, overlay) start
 * from one quads builder with depth and alpha blending, then set their own surface shader and
 * disable culling. Variants are then built from a finished pipeline by swapping the shader,
 * resetting the depth state, or both.
 */
package net.selvotro.feather;

public class RenderPipelines {
    /**
     * Declared first because static fields initialize in textual order, and the four base
     * pipelines below read it while they initialize.
     */
    private static final RenderPipeline3.Builder quadBase = new RenderPipeline3.Builder()
            .setPrimitiveType(PrimitiveType.QUADS)
            .enableDepth()
            .enableAlphaBlending();

    private static final RenderPipeline3 quadTextured = quadBase.copy()
            .setShader(SurfaceRenderTypes.getTexturedSurface())
            .disableCulling()
            .build();

    /**
     * Derived from the finished textured pipeline with a depth-state reset as its only change, so
     * it must be declared after quadTextured.
     */
    private static final RenderPipeline3 quadTexturedBlend = new RenderPipeline3.Builder(quadTextured)
            .resetDepthState()
            .build();

    private static final RenderPipeline3 quadColored = quadBase.copy()
            .setShader(SurfaceRenderTypes.getAlphaDiscardSurface())
            .disableCulling()
            .build();

    /**
     * Takes the same source as quadColoredAlt but changes the shader instead of the depth state.
     */
    private static final RenderPipeline3 quadColoredBlend = new RenderPipeline3.Builder(quadColored)
            .setShader(SurfaceRenderTypes.getLitSurface())
            .build();

    private static final RenderPipeline3 quadColoredAlt = new RenderPipeline3.Builder(quadColored)
            .resetDepthState()
            .build();

    private static final RenderPipeline3 quadGradient = quadBase.copy()
            .setShader(SurfaceRenderTypes.getOverlaySurface())
            .disableCulling()
            .build();

    private static final RenderPipeline3 quadGradientAlt = new RenderPipeline3.Builder(quadGradient)
            .setShader(SurfaceRenderTypes.getOverlaySurfaceAlias())
            .resetDepthState()
            .build();

    private static final RenderPipeline3 quadOverlay = quadBase.copy()
            .setShader(SurfaceRenderTypes.getGlowSurface())
            .disableCulling()
            .build();

    private static final RenderPipeline3 quadOverlayAlt = new RenderPipeline3.Builder(quadOverlay)
            .setShader(SurfaceRenderTypes.getGlowSurfaceNoCull())
            .resetDepthState()
            .build();

    /**
     * Getters return the shared instances built once at class load, not fresh pipelines.
     */
    public static RenderPipeline3 getQuadTextured() {
        return quadTextured;
    }

    public static RenderPipeline3 getQuadTexturedBlend() {
        return quadTexturedBlend;
    }

    public static RenderPipeline3 getQuadColored() {
        return quadColored;
    }

    public static RenderPipeline3 getQuadColoredBlend() {
        return quadColoredBlend;
    }

    public static RenderPipeline3 getQuadColoredAlt() {
        return quadColoredAlt;
    }

    public static RenderPipeline3 getQuadGradient() {
        return quadGradient;
    }

    public static RenderPipeline3 getQuadGradientAlt() {
        return quadGradientAlt;
    }

    public static RenderPipeline3 getQuadOverlay() {
        return quadOverlay;
    }

    public static RenderPipeline3 getQuadOverlayAlt() {
        return quadOverlayAlt;
    }
}
