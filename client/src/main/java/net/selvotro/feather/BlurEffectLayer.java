/*
 * Registers itself as a render feature and, on demand, allocates an offscreen render target sized
 * from the two dimensions read through class_310, then queues one blur pass into it at the
 * GUI_START phase. prepareBlur caches its result in blurReady and blurTexture, so repeated calls
 * within a frame return the same handle without queueing again. onBeforeFrame clears that cache,
 * so the next frame allocates and queues afresh. Blur strength and the overlay alpha, scale and
 * visibility come from the graphics settings snapshot read during that call.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_310;

import org.jetbrains.annotations.Nullable;

/**
 * Owns the full-screen blur pass and its offscreen target.
 *
 * <p>The blur is queued at most once per frame at {@link RenderPhase#GUI_START} and the
 * resulting blurred texture is returned to the caller.
 */
@Singleton
public class BlurEffectLayer implements RenderFeature {
    private static final String BLUR_ID = "feather:fullscreen_blur";
    /**
     * Passed as the ordering argument whenever the blur pass is enqueued into GUI_START.
     */
    private static final int QUEUE_ORDER = -500;

    private final GraphicsModule graphicsOptions;
    private final class_310 minecraft;
    private final BlurRenderer blurPass;
    private boolean blurReady;
    private TextureHandle blurTexture;

    @Inject
    public BlurEffectLayer(
            class_310 minecraft,
            FrameExecutor frameExecutor,
            LayoutManager layoutManager,
            GraphicsModule graphicsOptions,
            PostProcessPasses postEffectUtil
    ) {
        this.minecraft = minecraft;
        this.graphicsOptions = graphicsOptions;
        this.blurPass = new BlurRenderer(layoutManager, postEffectUtil);
        frameExecutor.getPassRegistry().register(this);
    }

    @Override
    public String getName() {
        return BLUR_ID;
    }

    @Override
    public void initialize() {
    }

    @Override
    public void close() {
        this.blurPass.close();
    }

    @Override
    public void onBeforeFrame() {
        // Resetting here makes the first prepareBlur call of the new frame allocate a fresh target
        // instead of returning the previous frame's handle.
        this.blurReady = false;
        this.blurTexture = null;
    }

    @Override
    public void bind(RenderQueue2 queue, ResourceLoader resourcePool) {
    }

    @Override
    public void onAfterFrame() {
    }

    public @Nullable TextureHandle prepareBlur(RenderQueue2 queue, ResourceLoader resourcePool) {
        // When overlays are not allowed, no texture is allocated and no pass is queued, so callers
        // must handle a null result.
        if (!ModFallbacks.isOverlayAllowed()) {
            return null;
        }

        if (this.blurReady) {
            return this.blurTexture;
        }

        GraphicsModule.Settings config = this.graphicsOptions.getSettings();
        int width = this.minecraft.method_22683().method_4489();
        int height = this.minecraft.method_22683().method_4506();
        TextureDesc blurDesc = TextureDesc.renderTarget(width, height, TextureFormat2.RGBA8_UNORM)
                .withUsage(TextureUsage.TRANSFER_SRC, TextureUsage.TRANSFER_DST)
                .build();

        // The descriptor adds TRANSFER_SRC and TRANSFER_DST usage, so the texture can be both a
        // copy source and a copy destination.
        this.blurTexture = resourcePool.load("Fullscreen Blur", blurDesc);
        BlurRenderer.BlurSettings blurData = new BlurRenderer.BlurSettings(
                this.blurTexture,
                config.blurStrength,
                (float) config.cachedOverlayAlpha,
                (float) config.cachedOverlayScale,
                config.cachedOverlayVisible
        );
        queue.enqueue(RenderPhase.GUI_START, this.blurPass, blurData, QUEUE_ORDER);

        // Marked ready only after enqueueing, so any later call in this frame returns this same
        // texture without queueing twice.
        this.blurReady = true;
        return this.blurTexture;
    }

    /**
     * Null until prepareBlur succeeds in the current frame.
     */
    public TextureHandle getBlurTexture() {
        return this.blurTexture;
    }

    public boolean isBlurReady() {
        return this.blurReady;
    }
}
