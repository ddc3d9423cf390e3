/*
 * Runs a draw in three steps. draw finds the current framebuffer in the render graph and gets the
 * program for the pipeline's shader key. It then enables scissor, blend and lighting, binds the
 * program, uploads uniforms, and applies pipeline, texture and stencil state. The caller then
 * issues drawIndexed or drawArrays, and afterwards calls finishDraw or drawCommand, which undoes
 * that state in reverse order.
 */
package net.selvotro.feather;

import java.io.IOException;

import net.selvotro.vendor.javax.inject.Provider;

import org.lwjgl.opengl.GL11;

public class ShaderRenderer {

    private static final NamedPreconditions logger = Assertions.assertThat("FRenderTypeRenderer");

    private static final Provider<ShaderProgramProvider> programProvider = GuiceServices.getProvider(ShaderProgramProvider.class);

    /**
     * apply in draw is paired with reset in finishDraw.
     */
    private static final RenderStateApplier stateManager = new RenderStateApplier();

    /**
     * Uploads uniform values in draw.
     */
    private static final UniformUploader shaderBinder = new UniformUploader();

    /**
     * Binds textures in draw and releases them in finishDraw.
     */
    private static final TextureBinder2 uniformUploader = new TextureBinder2();

    public static void prepare(FeatherRenderType renderType) {
    }

    /**
     * Returns false and changes no GL state when there is no render graph or no current
     * framebuffer. Only the missing framebuffer is logged. On true, finishDraw must follow to undo
     * the state.
     */
    public static boolean draw(RenderPipeline3 pipeline, ProgramUniforms programUniforms) {

        RenderGraphExecutor renderGraph = GuiceServices.getInstance(FrameExecutor.class).getRenderGraph();

        if (renderGraph == null) {
            return false;
        }

        ResolvedUniformData framebuffer = renderGraph.getCurrentFramebuffer();

        if (framebuffer == null) {
            logger.log("Draw attempted outside raster render pass");
            return false;
        }

        ShaderKey shaderKey = pipeline.shader;

        ShaderProgramProvider provider = programProvider.get();
        ShaderProgram program;
        try {
            // Checked only when assertions are enabled.
            assert provider != null;
            program = provider.getProgram(shaderKey);
        } catch (ShaderCompileException | IOException e) {
            // Compile and read failures become an unchecked WishException, so draw itself declares
            // no exceptions.
            throw new Check.WishException("FRenderTypeRenderer", "Couldn't compile a shader", e);
        }

        // Enables are counted through NestedStateManager, and finishDraw disables them in the
        // opposite order.
        NestedStateManager.instance.onEnableScissor();
        NestedStateManager.instance.onEnableBlend();
        NestedStateManager.instance.onEnableLighting();

        GlStateUtil.useProgram(program.getGlId());
        shaderBinder.uploadUniforms(program, framebuffer, programUniforms);
        stateManager.apply(pipeline);
        uniformUploader.bindTextures(program.getData(), null);
        // Applied last, after textures are bound.
        OutputStateShard.applyStencilState(pipeline);

        return true;
    }

    /**
     * Finishes a draw with the render type's own pipeline and uniform state.
     */
    public static void drawCommand(FeatherRenderType renderType) {
        finishDraw(renderType.getPipeline(), renderType.getRenderState());
    }

    /**
     * Resets pipeline state and releases textures before undoing the enables, in the reverse of
     * the order used by draw.
     */
    public static void finishDraw(RenderPipeline3 pipeline, ProgramUniforms programUniforms) {
        stateManager.reset(pipeline);
        uniformUploader.release();

        NestedStateManager.instance.onDisableLighting();
        NestedStateManager.instance.onDisableBlend();
        NestedStateManager.instance.onDisableScissor();
    }

    /**
     * indexOffset is a byte offset into the bound element buffer, as GL takes it.
     */
    public static void drawIndexed(VertexFormatHolder format, int indexCount, int indexType, long indexOffset) {
        GL11.glDrawElements(toGlMode(format), indexCount, indexType, indexOffset);
    }

    public static void drawArrays(VertexFormatHolder format, int first, int count) {
        GL11.glDrawArrays(toGlMode(format), first, count);
    }

    /**
     * Three format constants map to triangles. Any constant without a case throws
     * IllegalArgumentException.
     */
    public static int toGlMode(VertexFormatHolder vertexFormat) {
        return switch (vertexFormat.vertexFormat) {
            case field_27379, field_27377, field_27382 -> GL11.GL_TRIANGLES;
            case field_27380 -> GL11.GL_TRIANGLE_STRIP;
            case field_27381 -> GL11.GL_TRIANGLE_FAN;
            case field_29344 -> GL11.GL_LINES;

            case field_29345 -> GL11.GL_LINE_STRIP;
            default -> throw new IllegalArgumentException();
        };
    }
}
