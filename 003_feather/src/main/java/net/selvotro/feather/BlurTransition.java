/*
 * Fades a blur and a corner-color overlay in and out behind screens. onScreenChanged decides on
 * each screen change whether to start or end a transition. startTransition and endTransition
 * record the start time and the progress bounds. onRender runs before every screen render and
 * turns those bounds into the blur's alpha and the overlay's corner alphas. transitioning,
 * transitionStart, startProgress and endProgress are the state that currentProgress reads each
 * frame; the constructor adds the render hook, but screen changes only arrive after register has
 * been called.
 */
package net.selvotro.feather;

import net.selvotro.feather.GraphicsOptionsModule.GraphicsOptionsSettings;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_310;
import net.minecraft.class_408;
import net.minecraft.class_437;

import org.joml.Matrix4f;

public class BlurTransition {
    private static final ValueHolder<GraphicsOptionsModule> GRAPHICS_PROVIDER = ModuleRegistry2.lazy(GraphicsOptionsModule.class);

    private final BlurManager blurManager;
    private final class_310 client;
    private final Pipeline blitPipeline;

    private final Renderer renderer;
    private final HudLayerRenderer renderQueue;

    /**
     * Chosen by startTransition and left unchanged by endTransition, so the fade-out draws the
     * same effects that faded in.
     */
    private boolean blurEnabled;
    private boolean overlayEnabled;

    /**
     * True while fading in; false while fading out or idle. Before the first transition
     * transitionStart is 0, so the fade-out formula gives a large negative value that clamps to 0,
     * and nothing is drawn.
     */
    private boolean transitioning;
    private long transitionStart;
    private float endProgress = 1;
    private float startProgress = 0;


    @Inject
    public BlurTransition(class_310 client, BlurManager blurManager, Renderer renderer, HudLayerRenderer renderQueue) {
        this.renderer = renderer;
        this.renderQueue = renderQueue;
        this.blurManager = blurManager;
        this.client = client;

        // Alpha blending lets renderBlur fade the blurred image through the ColorModulator alpha.
        this.blitPipeline = new Pipeline("blit", new RenderPipeline3.Builder()
                .setShader(CoreShaders2.getBlit())
                .enableAlphaBlend()
                .resetDepthState());

        ScreenRenderCallback.PRE.register(((screen) -> this.onRender()));
    }

    public void register() {
        ScreenEvents2.changeScreenEvent.register(this::onScreenChanged);
    }

    private void onRender() {
        GraphicsOptionsModule module = GRAPHICS_PROVIDER.getValue();

        float progress = this.currentProgress();

        // Progress 0 means fully faded out, so nothing is drawn at all.
        if (progress <= 0) return;

        // The blur flag is checked again at draw time, so turning it off mid-fade stops the blur
        // at once.
        if (module.getConfig().blurFeatherMenus && this.blurEnabled) this.renderBlur(progress);
        if (this.overlayEnabled) this.renderOverlay(progress);
    }

    private void renderBlur(float progress) {
        this.blitPipeline.getState().setUniform("ColorModulator", 1f, 1f, 1f, progress);
        this.blurManager.drawBlur(this.blitPipeline);
    }

    private void renderOverlay(float progress) {
        GraphicsOptionsModule module = GRAPHICS_PROVIDER.getValue();

        if (module.getConfig().cornerColoringMethod == GraphicsOptionsSettings.CornerColoringMethod.NONE) return;

        int windowWidth = GameAccessUtil.getWindowWidth(class_310.method_1551());
        int windowHeight = GameAccessUtil.getWindowHeight(class_310.method_1551());

        // Each corner color is sampled at a window corner and has its alpha scaled by progress, so
        // the overlay fades in step with the blur.
        HashKey bgStyle = new HashKey(
                ColorUtil.multiplyAlpha(module.colorAtTopLeft(0, 0), progress),
                ColorUtil.multiplyAlpha(module.colorAtTopRight(windowWidth, 0), progress),
                ColorUtil.multiplyAlpha(module.colorAtBottomRight(windowWidth, windowHeight), progress),
                ColorUtil.multiplyAlpha(module.colorAtBottomLeft(0, windowHeight), progress)
        );

        ShapeStyle style = ShapeStyle.ShapeStyleBuilder.defaults()
                .fill(bgStyle)
                .build();

        // One quad covers the whole window from (0, 0).
        this.renderer.renderElement(new PlacedElement(
                RenderLayer.WITH_CATEGORY,
                new Matrix4f(RenderMatrices.currentModelMatrix()),
                0, 0, 0,
                windowWidth, windowHeight,
                style
        ));
    }

    private void onScreenChanged(class_437 screen) {
        // When field_1687 is null, any fade-in ends whatever the new screen is.
        if (this.client.field_1687 == null) {
            this.endTransition();
            return;
        }

        // Only screens implementing FeatherScreenCheck can get an effect. Both kinds can get the
        // overlay, but only Feather screens get blur. A null screen, a class_408 instance or any
        // other screen ends the transition.
        boolean minecraftScreen = screen instanceof FeatherScreenCheck scr && scr.isMinecraftScreen();
        boolean shouldBlur = screen instanceof FeatherScreenCheck scr && scr.isFeatherScreen();
        boolean noEffect = !minecraftScreen && !shouldBlur;

        boolean screenPresent = screen != null && !(screen instanceof class_408) && !noEffect;

        if (screenPresent) {
            this.startTransition(shouldBlur);
        } else {
            this.endTransition();
        }
    }

    private void startTransition(boolean shouldBlur) {
        // A second start while already fading in is ignored, which keeps the original start time.
        if (this.transitioning) return;

        this.blurEnabled = this.shouldBlur(shouldBlur);
        this.overlayEnabled = this.shouldOverlay(shouldBlur);

        // With neither effect enabled, nothing starts and any fade-out already running continues.
        if (!this.blurEnabled && !this.overlayEnabled) return;

        // currentProgress clamps the fade-out value to at least startProgress, so zeroing it first
        // makes the read below return the true fade-out level. Example: if the fade-out is at 0.3,
        // the new fade-in starts at 0.3 instead of dropping to 0.
        this.startProgress = 0;

        if (!this.transitioning) {
            this.startProgress = this.currentProgress();
        }

        this.transitioning = true;
        this.transitionStart = DesktopHelper.getTimeMillis();
        this.endProgress = 1;

        // The render-ahead limit stays at 0 for the whole fade-in and is restored in
        // endTransition.
        SodiumRenderAhead.forceRenderAheadLimit(0);
    }

    private void endTransition() {
        if (!this.transitioning) return;

        // The fade-out is capped at the level reached so far. Ending a fade-in at 0.6 makes
        // endProgress 0.6, so the fade-out holds at 0.6 until its ramp drops below that.
        this.endProgress = this.currentProgress();
        this.startProgress = 0;
        this.transitionStart = DesktopHelper.getTimeMillis();
        this.transitioning = false;

        SodiumRenderAhead.restoreRenderAheadLimit();
    }

    private boolean shouldBlur(boolean shouldBlur) {
        return GRAPHICS_PROVIDER.getValue().getConfig().blurFeatherMenus && shouldBlur;
    }

    private boolean shouldOverlay(boolean shouldBlur) {
        boolean cornerColoringRequired = GRAPHICS_PROVIDER.getValue().getConfig().cornerColoringMethod != GraphicsOptionsSettings.CornerColoringMethod.NONE;
        boolean onlyFeatherScreen = GRAPHICS_PROVIDER.getValue().getConfig().onlyFeatherColor;

        //If the GUI doesn't qualify as a "feather GUI", and the user has set the setting to only show the color on feather screens, return false.
        if (!shouldBlur && onlyFeatherScreen) return false;

        return cornerColoringRequired;
    }

    private float currentProgress() {
        GraphicsOptionsSettings settings = GRAPHICS_PROVIDER.getValue().getConfig();
        long currentTime = DesktopHelper.getTimeMillis();

        if (this.transitioning) {
            // Linear fade-in is elapsed milliseconds over fadeInTime seconds: with fadeInTime 0.5
            // and 250 ms elapsed it gives 0.5, which the cubic branch maps to 0.125. The clamp
            // holds the result at startProgress until the ramp passes it.
            float progress = (float) ((currentTime - this.transitionStart) / (settings.fadeInTime * 1000.0d));

            if (settings.interpolationMethod == GraphicsOptionsSettings.InterpolationMethod.CUBIC) {
                progress = easeInCubic(this.startProgress, this.endProgress, progress);
            }

            return MathUtil.clamp(progress, this.startProgress, this.endProgress);
        }

        // Fade-out counts down from 1: with fadeOutTime 0.5 and 250 ms elapsed it gives 0.5. The
        // cubic branch turns that into 0.875 times endProgress. The clamp keeps the result between
        // startProgress, which endTransition sets to 0, and endProgress.
        float progress = 1 - (float) ((currentTime - this.transitionStart) / (settings.fadeOutTime * 1000.0d));

        if (settings.interpolationMethod == GraphicsOptionsSettings.InterpolationMethod.CUBIC) {
            progress = easeOutCubic(this.startProgress, this.endProgress, progress);
        }

        return MathUtil.clamp(progress, this.startProgress, this.endProgress);
    }

    /**
     * Cubic ease-in from start to end. t is not clamped here; the caller clamps the result.
     */
    private static float easeInCubic(float start, float end, float t) {
        return (end - start) * t * t * t + start;
    }

    /**
     * Cubic ease-out: (t-1)^3+1 rises quickly and then flattens. t = 0 gives start and t = 1 gives
     * end.
     */
    private static float easeOutCubic(float start, float end, float t) {
        return (end - start) * ((t -= 1) * t * t + 1) + start;
    }
}
