package net.selvotro.feather;

/**
 * Shared pipeline templates, built once when the class loads.
 */
@Deprecated
public class PipelinePresets {

    /**
     * Base template with no shader. It is only ever cloned, since build() would throw on it.
     */
    private static final RenderPipeline2.RenderPipelineBuilder basePipeline = new RenderPipeline2.RenderPipelineBuilder()
            .setRenderMode(VertexFormats.FormatHolders.positionTexNormalFormatHolder)
            .enableDepthTest()
            .enableAlphaBlend();

    /**
     * Each preset clones its parent before changing it, leaving the parent as it was.
     */
    private static final RenderPipeline2.RenderPipelineBuilder pipelineOne = basePipeline.clone().setShader(CoreShaders.getPositionColorShader());
    private static final RenderPipeline2.RenderPipelineBuilder pipelineOneNoDepth = pipelineOne.clone().resetDepthState();

    private static final RenderPipeline2.RenderPipelineBuilder pipelineTwo = basePipeline.clone().setShader(CoreShaders.getPositionTexColorShader());
    private static final RenderPipeline2.RenderPipelineBuilder pipelineTwoAlt = pipelineTwo.clone().setShader(CoreShaders.getPositionTexShader());
    private static final RenderPipeline2.RenderPipelineBuilder pipelineTwoNoDepth = pipelineTwo.clone().resetDepthState();

    private static final RenderPipeline2.RenderPipelineBuilder pipelineThree = basePipeline.clone().setShader(CoreShaders.getTextShader());
    private static final RenderPipeline2.RenderPipelineBuilder pipelineThreeNoDepth = pipelineThree.clone().setShader(CoreShaders.getTextSeeThroughShader()).resetDepthState();

    /**
     * Getters return clones, so callers may modify what they get without altering the stored
     * presets.
     */
    public static RenderPipeline2.RenderPipelineBuilder getPipelineOne() {return pipelineOne.clone();}
    public static RenderPipeline2.RenderPipelineBuilder getPipelineOneNoDepth() {return pipelineOneNoDepth.clone();}
    public static RenderPipeline2.RenderPipelineBuilder getPipelineTwo() {return pipelineTwo.clone();}
    public static RenderPipeline2.RenderPipelineBuilder getPipelineTwoAlt() {return pipelineTwoAlt.clone();}
    public static RenderPipeline2.RenderPipelineBuilder getPipelineTwoNoDepth() {return pipelineTwoNoDepth.clone();}
    public static RenderPipeline2.RenderPipelineBuilder getPipelineThree() {return pipelineThree.clone();}
    public static RenderPipeline2.RenderPipelineBuilder getPipelineThreeNoDepth() {return pipelineThreeNoDepth.clone();}

}
