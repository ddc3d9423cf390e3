/*
 * Fades in a blur pass and a full-window corner-coloured rectangle at the start of the GUI phase
 * when certain screens open, and fades them out again. onScreenChanged is registered in initialize
 * and picks, for each screen, either a fade-in (updateBlurState) or a fade-out (resetBlurState).
 * Both set fadeActive, fadeStart, fadeEnd and fadeStartTime, and getFadeProgress turns these into
 * a factor from the elapsed time. Each frame, bind queues the blur scaled by that factor and
 * onPhaseContext submits the rectangle, both at GUI_START. Every path returns early while the
 * GraphicsModule holder has no value.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_310;
import net.minecraft.class_408;
import net.minecraft.class_437;

@Singleton
public class BackgroundBlur implements RenderFeature {
    /**
     * This is the order value given to queue.enqueue for the blur pass in bind.
     */
    private static final int BLUR_Z_ORDER = -200;

    private static final String BACKGROUND_ID = "feather:background_menu";
    private static final ValueHolder<GraphicsModule> graphicsOptionsHolder = ModuleRegistry2.lazy(GraphicsModule.class);

    private final class_310 minecraft;
    private final BlurEffectLayer fullscreenBlur;
    private final MenuBlurPass blurRenderer;
    private final PhaseSceneQueue sceneStorage;
    private final ShaderManager shaderManager;

    private boolean initialized;
    private boolean blurActive;

    private boolean blurEnabled;
    private boolean shouldBlur;

    private boolean fadeActive;
    private long fadeStartTime;
    private float fadeEnd = 1.0f;
    private float fadeStart = 0.0f;

    @Inject
    public BackgroundBlur(class_310 minecraft,
                          FrameExecutor frameExecutor,
                          BlurEffectLayer fullscreenBlur,
                          LayoutManager layoutManager,
                          PostProcessPasses postEffectUtil,
                          PhaseSceneQueue sceneStorage,
                          ShaderManager shaderManager) {
        this.minecraft = minecraft;
        this.fullscreenBlur = fullscreenBlur;
        this.blurRenderer = new MenuBlurPass(layoutManager, postEffectUtil);
        this.sceneStorage = sceneStorage;
        this.shaderManager = shaderManager;
        // The instance registers itself with the pass registry as soon as it is constructed,
        // before initialize runs.
        frameExecutor.getPassRegistry().register(this);
    }

    @Override
    public String getName() {
        return BACKGROUND_ID;
    }

    @Override
    public void initialize() {
        // The screen listener is added here rather than in the constructor, so the fade state does
        // not change until initialize has run.
        ScreenEvents2.CHANGE_SCREEN_EVENT.register(this::onScreenChanged);
    }

    @Override
    public void close() {
        this.blurRenderer.close();
    }

    @Override
    public void bind(RenderQueue2 queue, ResourceLoader resourcePool) {
        // Shader preprocessing is started once, on the first bind, and the initialized flag keeps
        // later frames from starting it again.
        if (!this.initialized) {
            this.initialized = true;
            this.shaderManager.preprocessAsync(
                ShaderRegistry.getColorShader(),
                ShaderRegistry.getTextureShader(),
                ShaderRegistry.getClearShader()
            );
        }

        GraphicsModule graphicsOptions = graphicsOptionsHolder.getValue();
        if (graphicsOptions == null) {
            return;
        }

        // blurEnabled is only written in updateBlurState, so it keeps its last value during a
        // fade-out and the blur fades down instead of stopping at once. A factor of 0 covers both
        // the never-started state and a finished fade-out.
        float fadeProgress = this.getFadeProgress();
        if (fadeProgress <= 0.0f || !this.blurEnabled) {
            return;
        }

        // If prepareBlur returns null, nothing is queued for this frame.
        TextureHandle blurTexture = this.fullscreenBlur.prepareBlur(queue, resourcePool);
        if (blurTexture == null) {
            return;
        }

        MenuBlurPass.BlurPassData blurData = new MenuBlurPass.BlurPassData(blurTexture, fadeProgress);
        queue.enqueue(RenderPhase.GUI_START, this.blurRenderer, blurData, BLUR_Z_ORDER);
    }

    @Override
    public boolean shouldRun(RenderPhase phase) {
        return phase == RenderPhase.GUI_START;
    }

    @Override
    public void onPhaseContext(RenderPhase phase, ComponentHolder2 context) {
        if (phase != RenderPhase.GUI_START) {
            return;
        }
        // shouldBlur, like blurEnabled, only changes on a fade-in, so the rectangle fades out with
        // the blur.
        if (!this.shouldBlur) {
            return;
        }
        float fadeProgress = this.getFadeProgress();
        if (fadeProgress <= 0.0f) {
            return;
        }
        this.drawBlur(context, fadeProgress);
    }

    @Override
    public void onAfterFrame() {}

    private void drawBlur(ComponentHolder2 context, float progress) {
        GraphicsModule graphicsOptions = graphicsOptionsHolder.getValue();
        if (graphicsOptions == null) {
            return;
        }
        GraphicsModule.Settings config = graphicsOptions.getSettings();

        // The settings are read again each frame here, so switching the colouring method to NONE
        // while a screen is open removes the rectangle even though shouldBlur was set when the
        // screen opened.
        if (config.cornerColoringMethod == GraphicsModule.Settings.CornerColoringType.NONE) {
            return;
        }

        int width = MinecraftAccess.getWindowWidth(class_310.method_1551());
        int height = MinecraftAccess.getWindowHeight(class_310.method_1551());

        // Each corner getter receives that corner's window coordinates, and its colour is passed
        // through multiplyAlpha with the fade progress.
        int topLeft = ColorUtil.multiplyAlpha(graphicsOptions.getCornerColorTopLeft(0, 0), progress);
        int topRight = ColorUtil.multiplyAlpha(graphicsOptions.getCornerColorTopRight(width, 0), progress);
        int bottomRight = ColorUtil.multiplyAlpha(graphicsOptions.getCornerColorBottomRight(width, height), progress);
        int bottomLeft = ColorUtil.multiplyAlpha(graphicsOptions.getCornerColorBottomLeft(0, height), progress);

        CornerRadii2 brush = new CornerRadii2(topLeft, topRight, bottomRight, bottomLeft);

        // The rectangle is submitted only when the context holds a GuiContext, because the
        // rectangle's transform comes from it.
        GuiContext guiContext = context.get(GuiContext.class);
        if (guiContext == null) {
            return;
        }
        ColorRectangle geometry =
                new ColorRectangle(RenderState.OPAQUE_BLEND, guiContext.createTransform(), 0.0f, 0.0f, 0.0f, width, height, brush);
        this.sceneStorage.submitGeometry(RenderPhase.GUI_START, geometry);
    }

    private void onScreenChanged(class_437 screen) {
        // While minecraft.field_1687 is null, any fade-in is turned into a fade-out, whatever the
        // screen is.
        if (this.minecraft.field_1687 == null) {
            this.resetBlurState();
            return;
        }

        // A screen that does not implement FeatherScreenCheck counts as neither kind, so it is
        // treated as a third-party screen.
        boolean isMinecraftScreen =
                screen instanceof FeatherScreenCheck screenTypeProvider && screenTypeProvider.isMinecraftScreen();

        boolean isFeatherScreen =
                screen instanceof FeatherScreenCheck screenTypeProvider && screenTypeProvider.isFeatherScreen();

        boolean isThirdPartyScreen = !isMinecraftScreen && !isFeatherScreen;

        boolean isChatScreen = screen instanceof class_408;

        // A null screen, a class_408 screen or a third-party screen fades out. Only screens that
        // report the Minecraft or Feather type reach updateBlurState, and a screen that reports
        // both is handled as Feather.
        if (screen == null || isChatScreen || isThirdPartyScreen) {
            this.resetBlurState();
            return;
        }

        this.updateBlurState(isFeatherScreen);
    }

    private void updateBlurState(boolean isFeatherScreen) {
        GraphicsModule graphicsOptions = graphicsOptionsHolder.getValue();
        boolean blurFeatherMenus = graphicsOptions != null
            && graphicsOptions.getSettings().blurWishMenus;

        // For example, a Minecraft screen with blurWishMenus off gives blurActive false and
        // blurEnabled true. A Feather screen needs that setting for both flags to be true.
        this.blurActive = blurFeatherMenus && isFeatherScreen;
        this.blurEnabled = this.blurActive || !isFeatherScreen;
        this.shouldBlur = this.shouldBlurScreen(isFeatherScreen);

        // A running fade-in is not restarted, so moving between two qualifying screens keeps its
        // timing. A fade-in that interrupts a fade-out starts from the current level, for example
        // from 0.4 up to 1.0.
        if (!this.fadeActive) {
            this.fadeStart = this.getFadeProgress();
            this.fadeActive = true;
            this.fadeStartTime = Platform2.millis();
            this.fadeEnd = 1.0f;
        }
    }

    private void resetBlurState() {
        this.blurActive = false;
        // This only acts while a fade-in is running. The fade-out then goes from the current level
        // down to 0, and repeated resets during a fade-out change nothing.
        if (this.fadeActive) {
            this.fadeEnd = this.getFadeProgress();
            this.fadeStart = 0.0f;
            this.fadeStartTime = Platform2.millis();
            this.fadeActive = false;
        }
    }

    private boolean shouldBlurScreen(boolean isFeatherScreen) {
        GraphicsModule graphicsOptions = graphicsOptionsHolder.getValue();
        if (graphicsOptions == null) {
            return false;
        }
        GraphicsModule.Settings config = graphicsOptions.getSettings();
        boolean colorMenus = config.cornerColoringMethod != GraphicsModule.Settings.CornerColoringType.NONE;
        boolean onlyFeather = config.onlyWishColor;

        // With onlyWishColor set, non-Feather screens get no rectangle. Otherwise only the
        // colouring method decides.
        if (!isFeatherScreen && onlyFeather) {
            return false;
        }

        return colorMenus;
    }

    /**
     * Linear mode does not remap the fraction into fadeStart to fadeEnd; the clamp holds it
     * instead. For example, a fade-in from 0.4 with fadeInTime 1 stays at 0.4 until 400 ms and
     * reads 0.6 at 600 ms. A fade-out to fadeEnd 0.7 stays at 0.7 until 300 ms. In the initial
     * state, fadeStartTime is 0, so the elapsed time is large and the factor is 0.
     */
    private float getFadeProgress() {
        GraphicsModule graphicsOptions = graphicsOptionsHolder.getValue();
        if (graphicsOptions == null) {
            return 0.0f;
        }
        GraphicsModule.Settings config = graphicsOptions.getSettings();
        long elapsed = Platform2.millis() - this.fadeStartTime;
        if (this.fadeActive) {
            float progress = elapsedProgress(elapsed, config.fadeInTime);
            if (config.interpolationMethod == GraphicsModule.Settings.InterpolationType.CUBIC) {
                progress = easeInCubic(this.fadeStart, this.fadeEnd, progress);
            }
            return MathUtils.clampFloat(progress, this.fadeStart, this.fadeEnd);
        } else {
            float progress = 1.0f - elapsedProgress(elapsed, config.fadeOutTime);
            if (config.interpolationMethod == GraphicsModule.Settings.InterpolationType.CUBIC) {
                progress = easeOutCubic(this.fadeStart, this.fadeEnd, progress);
            }
            return MathUtils.clampFloat(progress, this.fadeStart, this.fadeEnd);
        }
    }

    /**
     * The duration is in seconds and the elapsed time in milliseconds, so 500 ms of 2.0 s gives
     * 0.25. A zero or negative duration finishes at once, and negative elapsed time clamps to 0.
     */
    private static float elapsedProgress(long elapsedMillis, double durationSeconds) {
        if (durationSeconds <= 0.0) {
            return 1.0f;
        }
        return (float) Math.min(1.0, Math.max(0.0, elapsedMillis / (durationSeconds * 1000.0)));
    }

    /**
     * Returns start plus (end minus start) times value cubed, which rises slowly at first.
     * easeInCubic(0.4, 1, 0.5) gives 0.475.
     */
    private static float easeInCubic(float start, float end, float value) {
        end -= start;
        return end * value * value * value + start;
    }

    /**
     * Returns start plus (end minus start) times (1 minus (1 minus value) cubed). In a fade-out
     * this runs from fadeEnd at value 1 down to fadeStart at value 0.
     */
    private static float easeOutCubic(float start, float end, float value) {
        value -= 1.0f;
        end -= start;
        return end * (value * value * value + 1.0f) + start;
    }

    /**
     * True only after a Feather screen has opened with blurWishMenus on, and any reset clears it.
     */
    public boolean isBlurActive() {
        return this.blurActive;
    }
}
