/*
 * Owns a single DualBlurPipeline that blurs the default render target and blits the result through
 * a pipeline supplied by the caller. The pipeline is built lazily: tryInitialize creates it once
 * blur is enabled in settings, and applyBlur triggers that when the pipeline is missing.
 * onConfigChanged updates, rebuilds or destroys the pipeline as settings change. blurComputed is
 * cleared by a HUD overlay callback registered in the constructor.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.Nullable;

/**
 * Manages the widget blur pipeline lifecycle and blur computation.
 */
@Singleton
public class BlurManager {
    private static final ValueHolder<GraphicsModule> BLUR_CONFIG = ModuleRegistry2.lazy(GraphicsModule.class);
    private final GpuProfiler profiler = new GpuProfiler("FeatherBlur", 1000 );
    private @Nullable
    DualBlurPipeline pipeline;

    private final Pipeline blitInputPipeline;

    /**
     * Cleared by the OVERLAY callback; applyBlur computes the blur while this is false.
     */
    private boolean blurComputed = false;

    /**
     * True until tryInitialize first finds blur enabled. It is set false before the pipeline is
     * created, so tryInitialize does not retry a failed creation. A later onConfigChanged with
     * blur on does retry, because it only waits while this is true.
     */
    private boolean pendingInit = true;

    @Inject
    public BlurManager() {
        // Opaque blit with blending off, given to the blur pipeline for reading the source target.
        this.blitInputPipeline = new Pipeline("blitInput", new RenderPipeline3.Builder()
                .setShader(CoreShaders2.getBlitOpaque())
                .disableBlending()
                .resetDepthState());

        HudRenderCallback.OVERLAY.register((HudRenderCallback) context -> {
            this.blurComputed = false;
        });
    }

    public boolean isReady() {
        return this.pipeline != null;
    }

    public void tryInitialize() {
        if (!this.pendingInit) return;
        if (this.pipeline != null) return;

        GraphicsModule.Settings settings = BLUR_CONFIG.getValue().getConfig();
        if (!settings.blurWishMenus && !settings.blurWidgets) return;

        this.pendingInit = false;

        this.createPipeline();
    }

    /**
     * Applies blur to the provided framebuffer.
     *
     * @param target   Target framebuffer to blur
     * @param pipeline Pipeline used to blit the blurred result
     */
    public void applyBlur(FramebufferHandle target, Pipeline pipeline) {
        // With no pipeline yet, this starts initialization and draws nothing on this call, even if
        // creation succeeds.
        if (this.pipeline == null) {
            this.tryInitialize();
            return;
        }

        if (!this.blurComputed) {
            DebugMarkers.pushGroup("Compute Blur");
            computeBlur(RenderPassState.getDefaultTarget());
            DebugMarkers.popGroup();
        }

        DebugMarkers.pushGroup("Blit Blur");
        this.pipeline.blitTo(target, pipeline);
        DebugMarkers.popGroup();
    }

    /**
     * Blurs the main framebuffer and draws it with the provided pipeline.
     */
    public void drawBlur(Pipeline pipeline) {
        applyBlur(RenderPassState.getDefaultTarget(), pipeline);
    }


    /**
     * Reacts to config updates and enables, disables, or rebuilds the blur pipeline.
     */
    public void onConfigChanged(GraphicsModule.Settings settings) {
        boolean blur = settings.blurWidgets || settings.blurWishMenus;

        if (!blur) {
            this.destroyPipeline();
            return;
        }

        // An existing pipeline is updated in place rather than rebuilt.
        if (this.pipeline != null) {
            this.pipeline.setTexelScale((float) settings.cachedOverlayAlpha, (float) settings.cachedOverlayScale);
            this.pipeline.setAdvanced(settings.cachedOverlayVisible);
            return;
        }

        // Before the first tryInitialize, creation is left to tryInitialize.
        if (this.pendingInit) return;

        this.createPipeline();
    }

    /**
     * Creates a new dual blur pipeline and applies the current blur settings.
     */
    public void createPipeline() {
        // Closes any previous pipeline first so only one instance is held.
        this.destroyPipeline();
        try {
            this.pipeline = new DualBlurPipeline(EffectPipeline.ResizePolicy.REALLOCATE_ON_DIFFERENT_SIZE);
            GraphicsModule.Settings settings = BLUR_CONFIG.getValue().getConfig();
            this.pipeline.setTexelScale((float) settings.cachedOverlayAlpha, (float) settings.cachedOverlayScale);
            this.pipeline.setAdvanced(settings.cachedOverlayVisible);
        } catch (Throwable e) {
            FeatherLog.FeatherLogger.errorFormatted("WidgetBlur", "Unable to load the pipeline: {}", FeatherLog.stackTrace(e));
        }
    }

    /**
     * Closes and clears the current pipeline instance.
     */
    public void destroyPipeline() {
        if (this.pipeline != null) {
            this.pipeline.close();
            this.pipeline = null;
        }
    }

    private void computeBlur(FramebufferHandle main) {
        if (this.pipeline == null) return;

        // Profiling wraps the blur only when cachedOverlayHidden is set; endFrame checks the same
        // setting again.
        if (BLUR_CONFIG.getValue().getConfig().cachedOverlayHidden) {
            this.profiler.incrementFrame();
            this.profiler.beginSection("MainBlur");
        }

        int blurStrength = BLUR_CONFIG.getValue().getConfig().blurStrength;
        // blurStrength is read from config on every computation, so changes take effect without a
        // rebuild.
        this.pipeline.blur(main, blurStrength, this.blitInputPipeline);
        this.pipeline.runBlurPasses();

        if (BLUR_CONFIG.getValue().getConfig().cachedOverlayHidden)
            this.profiler.endFrame();
    }

}
