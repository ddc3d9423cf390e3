/*
 * Blends each frame with a stored copy of the previous blurred result. build reads the main colour
 * target and runs the motionblur shader into a temporary swap texture, with the stored frame bound
 * as Sampler1. It then blits the swap texture into the stored frame for the next build and back
 * into the main target. The stored texture persists across builds. It is recreated when missing,
 * invalid or sized differently from the main target, and close releases it.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.Nullable;

/**
 * Motion blur rendering effect
 */
public class MotionBlurEffect extends RenderPass2<MotionBlurEffect.MotionBlurSettings> implements AutoCloseable {
    private static final String SHADER_PATH = "effects/motionblur.glsl";
    private final PostProcessPasses postEffectUtil;
    private final ShaderProgramData shader;
    @Nullable
    private RhiTexture previousFrame;

    public MotionBlurEffect(LayoutManager layoutManagerIn, PostProcessPasses postEffectUtilIn) {
        this.postEffectUtil = postEffectUtilIn;
        this.shader = this.postEffectUtil.createProgramData(SHADER_PATH);
    }

    @Override
    public void close() {
        // Nulling the field makes a second close do nothing, and the next build creates a fresh
        // texture.
        if (this.previousFrame != null) {
            this.previousFrame.close();
            this.previousFrame = null;
        }
    }

    @Override
    public void build(RenderGraphBuilder renderGraphBuilder, MotionBlurSettings data) {
        TextureHandle color0 = renderGraphBuilder.getDefaultPass().getLightTheme();
        TextureDesc mainDesc = renderGraphBuilder.describe(color0);

        int width = mainDesc.getWidth();
        int height = mainDesc.getHeight();

        // Get or create persistent previous frame texture
        RhiTexture oldPreviousFrame = this.previousFrame;
        // getPreviousFrame returns the same object only when no recreation was needed. Keeping the
        // old reference lets the next step tell reuse from replacement.
        RhiTexture previousFrameTexture = this.getPreviousFrame(width, height);

        // Calculate phosphor (ghost intensity)
        // If texture was just recreated, don't use it as a phosphor to avoid garbage
        float phosphor = (previousFrameTexture == oldPreviousFrame) ? (float) (0.1 + data.blurAmount / 200.0) : 0.0f;
        // Example: blurAmount 50 gives 0.1 + 50/200 = 0.35 on all three channels. On the first
        // build, or the build after a resize, the references differ and phosphor is 0.
        this.shader.setVec3("Phosphor", phosphor, phosphor, phosphor);

        // Import the persistent previous frame into the graph
        TextureHandle previousFrameTextureHandle = renderGraphBuilder.load(
                "Previous Frame", previousFrameTexture.getHandle()
        );

        // Create a temporary texture for the blur result
        TextureDesc swapDesc = TextureDesc.texture2d(
                        width, height, TextureFormat2.RGBA8_UNORM
                )
                .withUsage(TextureUsage.RENDER_TARGET, TextureUsage.TRANSFER_SRC)
                .build();
        // The shader reads color0 as its input, so it renders into this separate target, and the
        // output blit later copies the result back into color0.
        TextureHandle swapTexture = renderGraphBuilder.load("Motion Blur Swap", swapDesc);

        // Apply motion blur (Main + Previous -> Swap)
        try (RenderPassBuilder passBuilder = renderGraphBuilder.findResource("Motion Blur Apply")) {
            // onScreenChanged is given the previous-frame handle, which is the texture this pass
            // samples as Sampler1.
            passBuilder.onScreenChanged(previousFrameTextureHandle);
            this.shader.setTextureHandle("Sampler1", previousFrameTextureHandle);
            this.shader.setTextureSampler("Sampler1", SamplerDesc.LINEAR_CLAMP);

            this.postEffectUtil.addShaderPassTo(
                    renderGraphBuilder,
                    passBuilder, SHADER_PATH,
                    color0,
                    swapTexture,
                    this.shader,
                    new AttachmentConfig(
                            ColorLoadOp.getNone(),
                            SamplerDesc.LINEAR_CLAMP
                    )
            );
        }

        // Store current result as "Previous Frame" for next time (Swap -> Previous)
        this.postEffectUtil.addCustomPass(
                renderGraphBuilder,
                "Motion Blur Store Previous",
                new BlitRequest(
                        swapTexture,
                        ClipRegion.getUnbounded(),
                        previousFrameTextureHandle,
                        ClipRegion.getUnbounded(),
                        FilterMode2.LINEAR
                )
        );

        // Output to Main Buffer (Swap -> Main)
        this.postEffectUtil.addCustomPass(
                renderGraphBuilder,
                "Motion Blur Output",
                new BlitRequest(
                        swapTexture,
                        ClipRegion.getUnbounded(),
                        color0,
                        ClipRegion.getUnbounded(),
                        FilterMode2.NEAREST
                )
        );
    }

    @Nullable
    private RhiTexture getPreviousFrame(int width, int height) {
        // Check if we need to create or recreate the persistent texture
        boolean mustCreate = this.previousFrame == null ||
                !this.previousFrame.isValid() ||
                this.previousFrame.getWidth() != width ||
                this.previousFrame.getHeight() != height;

        // Example: after a resize from 1920x1080 to 1280x720 the width check fails, so the old
        // texture is closed and a 1280x720 one replaces it.
        if (!mustCreate) {
            return this.previousFrame;
        }

        // destroy old resources if any
        if (this.previousFrame != null) {
            // Closing before reassigning releases the old texture, which would otherwise stay open
            // with no reference to it.
            this.previousFrame.close();
        }

        // Create new persistent texture
        TextureDesc desc = TextureDesc.texture2d(width, height, TextureFormat2.RGBA8_UNORM)
                .withUsage(
                        TextureUsage.TRANSFER_DST,
                        TextureUsage.SHADER_RESOURCE
                )
                .build();

        // The usage flags allow blit destination (the store pass) and shader sampling (Sampler1),
        // the two ways build uses this texture.
        this.previousFrame = RhiTexture.create("MotionBlur/PreviousFrame", desc);

        DebugFlags device = DebugFlags.getInstance();
        CommandEncoder2 commandEncoder = device.getCommandEncoder();

        RhiTextureClearDesc clearDesc = RhiTextureClearDesc
                .builder()
                .clearColor(ClearStates.Color2.TRANSPARENT)
                .build();

        // A new texture is cleared to transparent through the device command encoder. Its first
        // sampled contents are therefore defined, even though build uses zero phosphor on that
        // frame.
        commandEncoder.writeBuffer(clearDesc, this.previousFrame.getHandle());

        return this.previousFrame;
    }

    /**
     * Per-build input. Only blurAmount is read, and it feeds the phosphor formula in build.
     */
    public static class MotionBlurSettings {
        public final float blurAmount;

        public MotionBlurSettings(float blurAmount) {
            this.blurAmount = blurAmount;
        }
    }
}
