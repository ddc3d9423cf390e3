/*
 * Supplies a fullscreen blurred texture for the GUI phase by wrapping one BlurPass. The
 * constructor registers the feature with the frame executor's command recorder. obtainBlurTarget
 * declares an RGBA8 texture sized from method_4489 and method_4506 of client.method_22683(), then
 * schedules the blur into it at GUI_START. Later calls return that same handle until onStart
 * clears prepared and the handle, so at most one blur is scheduled between resets.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_310;

@Singleton
public class FullscreenBlurFeature implements CacheHandler {

    private static final String ID = "feather:fullscreen_blur";
    /**
     * StagedPassScheduler runs lower values first, so under it the blur runs before passes at the
     * default 1000.
     */
    private static final int BLUR_PRIORITY = -500;

    private final GraphicsOptionsModule screen;
    private final class_310 client;
    private final BlurPass blurPass;

    private boolean prepared;
    private TextureHandle blurTarget;

    @Inject
    public FullscreenBlurFeature(class_310 client, FrameExecutor frameExecutor, LayoutManager shaderManager, GraphicsOptionsModule screen, PostProcessManager renderer) {
        this.client = client;
        this.screen = screen;
        this.blurPass = new BlurPass(shaderManager, renderer);
        frameExecutor.getCommandRecorder().register(this);
    }

    @Override
    public String name() {
        return ID;
    }

    @Override
    public void update2() {
    }

    @Override
    public void close() {
        blurPass.close();
    }

    @Override
    public void onStart() {
        this.prepared = false;
        this.blurTarget = null;
    }

    @Override
    public void bind(PassScheduler context, ResourceHandleFactory targets) {
    }

    @Override
    public void onEvent(RenderPhase phase, RenderStageContext context) {
    }

    @Override
    public void onDispose() {
    }

    /**
     * Graphics settings are read only on the first call after onStart, so later changes apply
     * after the next reset.
     */
    public TextureHandle obtainBlurTarget(PassScheduler context, ResourceHandleFactory targets) {
        if (prepared) {
            return blurTarget;
        }

        GraphicsOptionsModule.GraphicsSettings gfx = screen.getSettings();

        this.blurTarget = targets.declareTexture("Fullscreen Blur",
                RhiTextureDesc.texture2D(this.client.method_22683().method_4489(), this.client.method_22683().method_4506(), InternalFormat.RGBA8).build());

        BlurPass.BlurSettings blurSettings = new BlurPass.BlurSettings(blurTarget, gfx.blurStrength, (float) gfx.blurScaleX, (float) gfx.blurScaleY, gfx.blurActive);
        context.schedule(RenderPhase.GUI_START, blurPass, blurSettings, BLUR_PRIORITY);

        this.prepared = true;
        return blurTarget;
    }

    /**
     * Null before the first obtainBlurTarget after each onStart.
     */
    public TextureHandle peekBlurTarget() {
        return this.blurTarget;
    }

    public boolean isPrepared() {
        return prepared;
    }
}
