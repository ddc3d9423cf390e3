/*
 * Keeps preset render pipeline builders and hands out copies of them. Every preset is derived from
 * one base that sets the position-tex-normal primitive type, depth and alpha blending. Each preset
 * adds a shader, and the no-depth variants also reset the depth state.
 */
package net.selvotro.feather;

@Deprecated
public class PipelinePresets {

    /**
     * Must stay declared before the presets: static fields initialize in textual order, and each
     * preset reads this field when it is created.
     */
    private static final RenderPipeline3.Builder basePipeline = new RenderPipeline3.Builder()
            .setPrimitiveType(RhiBridge.toPrimitiveType(VertexFormats.FormatHolders.positionTexNormalFormatHolder.vertexFormat))
            .enableDepth()
            .enableAlphaBlending();

    private static final RenderPipeline3.Builder pipelineOne = basePipeline.copy().setShader(CoreShaders.getPositionColorShader());
    private static final RenderPipeline3.Builder pipelineOneNoDepth = pipelineOne.copy().resetDepthState();

    private static final RenderPipeline3.Builder pipelineTwo = basePipeline.copy().setShader(CoreShaders.getPositionTexColorShader());
    private static final RenderPipeline3.Builder pipelineTwoAlt = pipelineTwo.copy().setShader(CoreShaders.getPositionTexShader());
    private static final RenderPipeline3.Builder pipelineTwoNoDepth = pipelineTwo.copy().resetDepthState();

    private static final RenderPipeline3.Builder pipelineThree = basePipeline.copy().setShader(CoreShaders.getTextShader());
    /**
     * Besides dropping depth, this variant swaps the shader for the see-through text shader.
     */
    private static final RenderPipeline3.Builder pipelineThreeNoDepth = pipelineThree.copy().setShader(CoreShaders.getTextSeeThroughShader()).resetDepthState();

    /**
     * Every getter returns copy() of its stored template, never the template itself.
     */
    public static RenderPipeline3.Builder getPipelineOne() {return pipelineOne.copy();}
    public static RenderPipeline3.Builder getPipelineOneNoDepth() {return pipelineOneNoDepth.copy();}
    public static RenderPipeline3.Builder getPipelineTwo() {return pipelineTwo.copy();}
    public static RenderPipeline3.Builder getPipelineTwoAlt() {return pipelineTwoAlt.copy();}
    public static RenderPipeline3.Builder getPipelineTwoNoDepth() {return pipelineTwoNoDepth.copy();}
    public static RenderPipeline3.Builder getPipelineThree() {return pipelineThree.copy();}
    public static RenderPipeline3.Builder getPipelineThreeNoDepth() {return pipelineThreeNoDepth.copy();}

}
