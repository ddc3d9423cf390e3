/*
 * Blurs a framebuffer with a dual-filter scheme over a chain of render targets, each half the size
 * of the one before it. blur() sizes the chain and copies the input into level 0, which is already
 * half the input size. runBlurPasses() then downsamples level by level to the smallest target and
 * upsamples back up to level 0, and blitTo() copies level 0 to a destination, so the three are
 * called in that order. The TexelScale, Advanced and InSize uniforms are written into both
 * pipelines' state. The targets are kept between calls until the resize policy or a new level
 * count forces reallocation.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.class_290;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.opengl.GL11;

public class DualBlurPipeline extends EffectPipeline {

    /**
     * Vertex format that both shader keys are created with.
     */
    private static final VertexFormat vertexFormat = class_290.field_1585;
    protected final ShaderProgramKey downsampleShader;
    protected final ShaderProgramKey upsampleShader;

    /**
     * Blending is off in both pipelines, so each pass overwrites its target instead of mixing with
     * what the target already held.
     */
    protected final Pipeline downsamplePipeline;
    protected final Pipeline upsamplePipeline;

    protected GlRenderTarget[] framebuffers;
    /**
     * Level count requested at the last allocation, starting at 0; a different count passed to
     * blur() forces reallocation even when the size has not changed.
     */
    protected int resizeLimit;

    /**
     * Opaque black by default; every newly allocated target is cleared to it, and
     * clearFramebuffers() uses it too.
     */
    protected ColorValue clearColor = new ColorValue(0f, 0f, 0f, 1f);

    public DualBlurPipeline(ResizePolicy resizePolicy) {
        super(resizePolicy);

        this.downsampleShader = ShaderProgramKey.create(vertexFormat, "blur/dual_blur_downsample.glsl");
        this.upsampleShader = ShaderProgramKey.create(vertexFormat, "blur/dual_blur_upsample.glsl");

        this.downsamplePipeline = new Pipeline(
                "downsample",
                new RenderPipeline3.Builder()
                        .setShader(downsampleShader)
                        .disableBlending()
                        .resetDepthState()
        );

        this.upsamplePipeline = new Pipeline(
                "upsample",
                new RenderPipeline3.Builder()
                        .setShader(upsampleShader)
                        .disableBlending()
                        .resetDepthState()
        );
    }

    @Override
    public void close() {
        releaseFramebuffers();
    }

    /**
     * Down and up passes read separate TexelScale values from their own pipeline state, so the two
     * directions can spread samples differently.
     */
    public void setTexelScale(float downsamples, float upsamples) {
        this.downsamplePipeline.getState().setFloat("TexelScale", downsamples);
        this.upsamplePipeline.getState().setFloat("TexelScale", upsamples);
    }

    public void setAdvanced(boolean advanced) {
        // The Advanced uniform is an int, so the flag goes to both pipelines as 1 or 0.
        int value = advanced ? 1 : 0;

        this.downsamplePipeline.getState().setInt("Advanced", value);
        this.upsamplePipeline.getState().setInt("Advanced", value);
    }

    /**
     * Prepares the framebuffers for the requested number of levels and copies
     * the input into the first level.
     *
     * @param input    The input framebuffer to blur.
     * @param levels   The maximum number of downsampling steps to apply.
     * @param pipeline An optional render type to apply while copying the input
     *                 into the first level.
     */
    public void blur(FramebufferHandle input, int levels, @Nullable Pipeline pipeline) {
        prepareFramebuffers(input, levels);

        // Empty when zero levels were requested or the computed size allows none, leaving no first
        // level to copy into.
        if (framebuffers.length == 0) {
            FeatherLog.FeatherLogger.error("FeatherBlurPipeline", "Framebuffers are not initialized");
            return;
        }

        if (pipeline != null) {
            blitWithShader(input, framebuffers[0], pipeline, true);
        } else {
            // Without a pipeline the copy is a plain linear-filtered blit, which also halves the
            // image into level 0.
            blitFramebuffer(input, framebuffers[0], GL11.GL_COLOR_BUFFER_BIT, true);
        }
    }

    /**
     * Performs all the passes on the pre-filled initial framebuffer
     * level to get from the original image up to the blurred result in
     * the various buffers.
     **/
    public void runBlurPasses() {
        // With three levels the downsample loop runs 0→1 and 1→2, then the upsample loop runs 2→1
        // and 1→0, so the result ends in level 0; InSize is set to each pass's source size first.
        for (int i = 0; i < framebuffers.length - 1; i++) {
            updateInSize(framebuffers[i]);
            blitWithShader(framebuffers[i], framebuffers[i + 1], downsamplePipeline, true);
        }

        for (int i = framebuffers.length - 1; i >= 1; i--) {
            updateInSize(framebuffers[i]);
            blitWithShader(framebuffers[i], framebuffers[i - 1], upsamplePipeline, true);
        }
    }

    /**
     * Blits the result of the blur pipeline to the provided framebuffer.
     *
     * @param target   The target framebuffer.
     * @param pipeline An optional shader to apply during the blit.
     * @see #runBlurPasses()
     */
    public void blitTo(FramebufferHandle target, Pipeline pipeline) {
        // Null is checked here as well, because blitTo can be called before blur() has allocated
        // anything.
        if (this.framebuffers == null || this.framebuffers.length == 0) {
            FeatherLog.FeatherLogger.error("FeatherBlurPipeline", "Framebuffers are not initialized while trying to blit.");
            return;
        }

        if (pipeline != null) {
            blitWithShader(this.framebuffers[0], target, pipeline, true);
        } else {
            blitFramebuffer(this.framebuffers[0], target, GL11.GL_COLOR_BUFFER_BIT, true);
        }
    }


    public void setClearColor(float r, float g, float b, float a) {
        this.clearColor.set(r, g, b, a);
    }

    /**
     * Uses the current clearColor, so setClearColor must come first for a different colour.
     */
    public void clearFramebuffers() {
        if (this.framebuffers == null) {
            return;
        }

        for (GlRenderTarget framebuffer : this.framebuffers) {
            framebuffer.clearWith(this.clearColor);
        }
    }

    protected void updateInSize(FramebufferHandle handle) {
        this.downsamplePipeline.getState().setVec2("InSize", handle.getWidth(), handle.getHeight());
        this.upsamplePipeline.getState().setVec2("InSize", handle.getWidth(), handle.getHeight());
    }

    protected void prepareFramebuffers(FramebufferHandle input, int blurIterations) {
        // Reallocation is skipped only when the policy sees no relevant size change and the level
        // count matches the last allocation.
        if (!shouldResize(input.getWidth(), input.getHeight()) && blurIterations == this.resizeLimit) {
            return;
        }

        allocateFramebuffers(input, blurIterations);
    }

    protected void allocateFramebuffers(FramebufferHandle input, int blurIterations) {
        releaseFramebuffers();

        // Under REALLOCATE_ON_BIGGER_SIZE the stored size keeps the largest seen, so the level
        // limit comes from that, while target sizes below always come from the current input.
        this.width = computeDimension(input.getWidth(), this.width);
        this.height = computeDimension(input.getHeight(), this.height);

        this.resizeLimit = blurIterations;

        int scale = 2;
        int initialResolution = 4;

        int maxWidthLevels = computeLevels(this.width, initialResolution, scale);
        int maxHeightLevels = computeLevels(this.height, initialResolution, scale);

        // Capped by both axes and the requested count: 1920x1080 gives 8 per axis (1920/4 = 480,
        // log2 ≈ 8.9; 1080/4 = 270, log2 ≈ 8.1), so a request of 5 yields 5 levels.
        int levels = (int) MathUtils.min3(maxHeightLevels, maxWidthLevels, this.resizeLimit);
        this.framebuffers = new GlRenderTarget[levels];

        float totalScale = 1;

        for (int level = 0; level < levels; level++) {
            // The scale doubles before the first target is made, so a 1920-wide input gives widths
            // 960, 480, 240, 120, 60.
            totalScale *= scale;

            // ceil keeps odd sizes from losing a pixel: 1081 / 2 = 540.5 becomes 541.
            this.framebuffers[level] = new GlRenderTarget("blur_framebuffer" + level, (int) Math.ceil(input.getWidth() / totalScale), (int) Math.ceil(input.getHeight() / totalScale), false);
            this.framebuffers[level].clearWith(this.clearColor);
        }
    }

    protected void releaseFramebuffers() {
        if (this.framebuffers == null) {
            return;
        }

        for (GlRenderTarget framebuffer : this.framebuffers) {
            framebuffer.close();
        }
    }

    /**
     * Counts halvings from resolution down to initialResolution, rounded down: 1920 with 4 and 2
     * gives floor(log2(480)) = 8; at or below initialResolution it returns 1.
     */
    private static int computeLevels(int resolution, int initialResolution, int reduction) {
        if (resolution <= initialResolution) {
            return 1;
        }

        return (int) Math.floor(-Math.log((double) initialResolution / resolution) / Math.log(reduction));
    }

}
