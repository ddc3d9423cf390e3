/*
 * Adds a backdrop behind menu screens by queuing up to three render passes into the GUI_END phase.
 * The constructor registers the feature with the frame executor's pass registry, and bind then
 * decides each time it runs what to queue. Nothing is queued unless the current screen is a
 * FlowScreen with flex enabled. In that case the tint pass is always queued. The blur and compose
 * passes are queued only when blur is not suppressed, and both share one window-sized texture.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_310;
import net.minecraft.class_437;

@Singleton
public class MenuBackdropFeature implements RenderFeature {

    private static final String BLUR_EFFECT_ID = "dawn:menu_backdrop_blur";
    /**
     * Passed to BlurSettings, together with BLUR_SCALE for both scale arguments.
     */
    private static final int BLUR_PASSES = 3;
    private static final float BLUR_SCALE = 1.5f;

    // Ordering of the queued passes within GUI_END
    private static final int BLUR_ORDER = 0;
    /**
     * These are the order values passed to enqueue within GUI_END: blur 0, compose 1, tint 2.
     */
    private static final int COMPOSE_ORDER = 1;
    private static final int TINT_ORDER = 2;

    private final class_310 minecraft;
    private final BlurRenderer blurPass;
    private final MenuBlurPass compositePass;

    /**
     * A pass with no per-frame data. It fills the whole window with the current theme's background
     * colour.
     */
    static final class TintPass extends RenderPass2<Void> {

        /**
         * Skips the frame when the context carries no GuiContext.
         */
        private final SceneCollectHook submitter = (context, collector) -> {
            // The rectangle starts at the origin and is sized to the window width and height,
            // drawn with the GuiContext's transform and opaque blending.
            GuiContext drawContext = context.get(GuiContext.class);

            if (drawContext == null) {
                return;
            }

            final class_310 client = class_310.method_1551();
            collector.submitGeometry(new ColorRectangle(
                RenderState.OPAQUE_BLEND,
                drawContext.createTransform(),
                0,
                0,
                0,
                MinecraftAccess.getWindowWidth(client),
                MinecraftAccess.getWindowHeight(client),
                new SolidColor(Theme.currentTheme().background)));
        };

        @Override
        public void build(RenderGraphBuilder builder, Void data) {
            // The found resource is closed by try-with-resources right after the submitter is set
            // as its cursor.
            try (var ignored = builder.findResource("Menu Backdrop Tint")) {
                ignored.setCursor(submitter);
            }
        }
    }

    private final TintPass tintPass = new TintPass();

    @Inject
    public MenuBackdropFeature(
        class_310 minecraft,
        FrameExecutor frameExecutor,
        LayoutManager layoutManager,
        PostProcessPasses postEffectUtil) {
        this.minecraft = minecraft;
        this.blurPass = new BlurRenderer(layoutManager, postEffectUtil);
        this.compositePass = new MenuBlurPass(layoutManager, postEffectUtil);

        frameExecutor.getPassRegistry().register(this);
    }


    /**
     * True when method_57703 on field_1690 of the client instance returns 1 or more. In that case
     * bind queues only the tint.
     */
    public static boolean isBlurSuppressed() {
        return class_310.method_1551().field_1690.method_57703() >= 1;
    }

    @Override
    public String getName() {
        return BLUR_EFFECT_ID;
    }

    @Override
    public void initialize() {

    }

    @Override
    public void close() {
        // Closes the two passes built in the constructor.
        this.blurPass.close();
        this.compositePass.close();
    }

    @Override
    public void bind(RenderQueue2 queue, ResourceLoader resourcePool) {
        class_437 screen = MinecraftHelper.getCurrentScreen();

        if (!(screen instanceof FlowScreen
            && ((FlowScreen) screen).isFlexEnabled())) {
            return;
        }

        // The tint is queued before the suppression check, so it is drawn even when the blur is
        // skipped.
        queue.enqueue(RenderPhase.GUI_END, tintPass, TINT_ORDER);

        if (isBlurSuppressed()) {
            return;
        }

        int width = this.minecraft.method_22683().method_4489();
        int height = this.minecraft.method_22683().method_4506();

        // An RGBA8 render target the size of the window's method_4489 and method_4506 values,
        // which can be used both as a copy source and as a copy destination.
        TextureDesc desc = TextureDesc
            .renderTarget(width, height, TextureFormat2.RGBA8_UNORM)
            .withUsage(TextureUsage.TRANSFER_SRC, TextureUsage.TRANSFER_DST)
            .build();
        TextureHandle blurred = resourcePool.load("Menu Backdrop Blur", desc);

        queue.enqueue(RenderPhase.GUI_END, this.blurPass, new BlurRenderer.BlurSettings(blurred, BLUR_PASSES, BLUR_SCALE,
            BLUR_SCALE, true), BLUR_ORDER);

        // The same texture handle given to the blur settings above goes to the compose pass, with
        // 1.0f as its second argument.
        queue.enqueue(RenderPhase.GUI_END, this.compositePass, new MenuBlurPass.BlurPassData(blurred, 1.0f), COMPOSE_ORDER);
    }
}
