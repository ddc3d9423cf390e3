/*
 * Builds a fixed set of render pipelines once, at class load, from a shared base with depth and
 * alpha blending on, and hands them out through getters. Each type picks a core shader. The
 * NO_DEPTH variants are rebuilt from an existing pipeline with the depth state reset, and the
 * shadow variant swaps in another shader.
 */
package net.selvotro.feather;

public class RenderTypes2 {

    /**
     * The primitive type comes from the position-tex-normal vertex format, even for the types that
     * then use color or text shaders.
     */
    private static final RenderPipeline3.Builder BASE_TYPE = new RenderPipeline3.Builder()
            .setPrimitiveType(RhiBridge.toPrimitiveType(VertexFormats.FormatHolders.positionTexNormalFormatHolder.vertexFormat))
            .enableDepth()
            .enableAlphaBlending();
    /**
     * copy() is taken before setShader so that each type starts from the base settings and not
     * from the type built before it.
     */
    private static final RenderPipeline3 GLYPH_TYPE = BASE_TYPE.copy().setShader(CoreShaders.getPositionColorShader()).build();
    private static final RenderPipeline3 GLYPH_TYPE_NO_DEPTH = new RenderPipeline3.Builder(GLYPH_TYPE).resetDepthState().build();
    private static final RenderPipeline3 FILL_TYPE = BASE_TYPE.copy().setShader(CoreShaders.getPositionTexColorShader()).build();
    /**
     * Built from FILL_TYPE, so it keeps that pipeline's depth and blending and changes only the
     * shader.
     */
    private static final RenderPipeline3 FILL_TYPE_SHADOW = new RenderPipeline3.Builder(FILL_TYPE).setShader(CoreShaders.getPositionTexShader()).build();
    private static final RenderPipeline3 FILL_TYPE_NO_DEPTH = new RenderPipeline3.Builder(FILL_TYPE).resetDepthState().build();
    private static final RenderPipeline3 OUTLINE_TYPE = BASE_TYPE.copy().setShader(CoreShaders.getTextShader()).build();
    /**
     * Besides resetting depth, this variant switches to the see-through text shader.
     */
    private static final RenderPipeline3 OUTLINE_TYPE_NO_DEPTH = new RenderPipeline3.Builder(OUTLINE_TYPE).setShader(CoreShaders.getTextSeeThroughShader()).resetDepthState().build();

    public static RenderPipeline3 getGlyphType() {
        return GLYPH_TYPE;
    }

    public static RenderPipeline3 getGlyphTypeNoDepth() {
        return GLYPH_TYPE_NO_DEPTH;
    }

    public static RenderPipeline3 getFillType() {
        return FILL_TYPE;
    }

    public static RenderPipeline3 getFillTypeShadow() {
        return FILL_TYPE_SHADOW;
    }

    public static RenderPipeline3 getFillTypeNoDepth() {
        return FILL_TYPE_NO_DEPTH;
    }

    public static RenderPipeline3 getOutlineType() {
        return OUTLINE_TYPE;
    }

    public static RenderPipeline3 getOutlineTypeNoDepth() {
        return OUTLINE_TYPE_NO_DEPTH;
    }
}
