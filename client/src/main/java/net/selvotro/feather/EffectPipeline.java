package net.selvotro.feather;

import net.minecraft.class_287;

import org.apache.commons.lang3.NotImplementedException;
import org.lwjgl.opengl.ARBFramebufferObject;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

/**
 * Base for framebuffer effects. width and height hold the size the buffers were last sized for
 * under the chosen ResizePolicy.
 */
public abstract class EffectPipeline implements AutoCloseable {

    protected final ResizePolicy resizePolicy;

    protected int width;
    protected int height;

    protected final LazyInstance<ShaderManager> registry = LazyInstance.of(ShaderManager.class);

    public EffectPipeline(ResizePolicy resizePolicy) {
        this.resizePolicy = resizePolicy;
    }

    public enum ResizePolicy {
        REALLOCATE_ON_DIFFERENT_SIZE,
        REALLOCATE_ON_BIGGER_SIZE,
    }

    /**
     * Blits the contents of the source framebuffer into the target framebuffer.
     *
     * @param source The framebuffer to blit from.
     * @param buffer The OpenGL blit type to use (e.g. GL_COLOR_BUFFER_BIT)
     * @param target The framebuffer to blit in.
     * @param linear If a linear filter should be applied to scaled buffers.
     */
    public static void blitFramebuffer(FramebufferHandle source, FramebufferHandle target, int buffer, boolean linear) {
        // OpenGL accepts GL_LINEAR in glBlitFramebuffer only when buffer is just
        // GL_COLOR_BUFFER_BIT, so depth or stencil blits need linear false.
        int filter = linear ? GL11.GL_LINEAR : GL11.GL_NEAREST;

        // Bindings are saved and restored, so the caller's read and draw framebuffers survive the
        // blit.
        DefaultStateManager.DEFAULT_INSTANCE.saveFramebufferBindings();
        GlState.bindFramebuffer(GL30.GL_READ_FRAMEBUFFER, source.getFramebufferId());
        GlState.bindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, target.getFramebufferId());

        // The whole source rectangle maps onto the whole target rectangle, so differing sizes are
        // scaled with the filter.
        ARBFramebufferObject.glBlitFramebuffer(
                0, 0, source.getWidth(), source.getHeight(),
                0, 0, target.getWidth(), target.getHeight(),
                buffer, filter
        );

        DefaultStateManager.DEFAULT_INSTANCE.restoreFramebufferBindings();
    }

    /**
     * Blits the contents of the source framebuffer into the target framebuffer
     * using an arbitrary pipeline. This method basically allows for a shader
     * to be used on the framebuffer effect.
     *
     * @param source The framebuffer to blit from.
     * @param target The framebuffer to blit in.
     * @param linear If a linear filter should be applied to scaled buffers.
     */
    public static void blitWithShader(FramebufferHandle source, FramebufferHandle target, Pipeline pipeline, boolean linear) {
        int textureId = source.getColorTextureId();
        pipeline.getState().setTexture(textureId);

        // Clamp sampling keeps edge texels from picking up the opposite side when filtering.
        if (linear) {
            pipeline.getState().setSamplerDesc(SamplerDesc.LINEAR_CLAMP);
        } else {
            pipeline.getState().setSamplerDesc(SamplerDesc.NEAREST_CLAMP);
        }

        CubeRenderer bufferSource = CubeRenderer.getInstance();
        class_287 buffer = bufferSource.beginBuffer(pipeline);

        VertexBuilder vertexConsumer = DrawHelper.getBuffer();

        // Quad covering the target in clip space, -1..1, with texture coordinates 0..1 across the
        // source.
        vertexConsumer.position(false, -1, -1, 0).texture(0, 0).finish(buffer);
        vertexConsumer.position(false, 1, -1, 0).texture(1, 0).finish(buffer);
        vertexConsumer.position(false, 1, 1, 0).texture(1, 1).finish(buffer);
        vertexConsumer.position(false, -1, 1, 0).texture(0, 1).finish(buffer);

        // clearPass runs in finally, so the pass target is reset even when drawing throws.
        RenderPassState.startPass(target, null);

        try {
            bufferSource.endBatch();
        } finally {
            RenderPassState.clearPass();
        }
    }

    /**
     * DIFFERENT reallocates on any change. BIGGER reallocates only when either axis grows, keeping
     * the larger buffers when the input shrinks.
     */
    protected boolean shouldResize(int width, int height) {
        return switch (this.resizePolicy) {
            case REALLOCATE_ON_DIFFERENT_SIZE -> width != this.width || height != this.height;
            case REALLOCATE_ON_BIGGER_SIZE -> width > this.width || height > this.height;
            default -> throw new NotImplementedException("FeatherEffectPipeline::shouldResize");
        };
    }

    /**
     * For example, under BIGGER an old 1920 and a current 1280 give 1920. The default branch only
     * throws if a policy is added without a case here.
     */
    protected int computeDimension(int currentDimension, int oldDimension) {
        return switch (this.resizePolicy) {
            case REALLOCATE_ON_DIFFERENT_SIZE -> currentDimension;
            case REALLOCATE_ON_BIGGER_SIZE -> Math.max(currentDimension, oldDimension);
            default -> throw new NotImplementedException("FeatherEffectPipeline::computeDimension");
        };
    }

}
