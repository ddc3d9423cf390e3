/*
 * Draws enabled HUD elements and a preview of one focused mod element, using RenderEvents
 * callbacks registered in the constructor. On each HUD event, renderHud scopes in a context whose
 * Native sink forwards scene data and geometry to the CosmeticsManager, tagged with a GUI phase.
 * renderLayer then applies the layer to every enabled module and draws each visible element at a
 * depth derived from its index. The screen-overlay event draws the target picked by setTarget,
 * scaled to fit its box, but only while a WebViewScreen is open. shouldRender gates HUD drawing
 * and invalidates the cached render state while an OverlayScreen is shown.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_310;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@FeatureFlag
@Singleton
public class HudRenderer implements RenderLayer {

    private final class_310 client;
    private final ElementRegistry rendererRegistry;
    private final EnabledModuleStack elementSource;
    private final PhaseProvider layout;
    private OverlayType layer;
    @Nullable
    private RenderModMessage target;
    private TransformedRenderer renderable;
    private final Provider<CacheRenderController> stateProvider;
    final CosmeticsManager eventBus;

    /// Depth of the focused target preview
    public final static int OVERLAY_Z_ORDER = 1500;

    @Inject
    HudRenderer(class_310 client,
                ElementRegistry rendererRegistry,
                EnabledModuleStack elementSource,
                PhaseProvider layout,
                PipelineCache pipelineCache,
                GuiConfig guiConfig,
                Provider<OverlayService> overlayService,
                Provider<CacheRenderController> stateProvider,
                CosmeticsManager eventBus) {
        this.rendererRegistry = rendererRegistry;
        this.client = client;
        this.elementSource = elementSource;
        this.layout = layout;
        this.eventBus = eventBus;

        // Both listeners are registered once, when the injector builds this singleton, so
        // callbacks can start as soon as the constructor runs.
        RenderEvents.renderHud.register(this::renderHud);
        RenderEvents.renderScreenOverlay.register(this::renderScreenOverlay);

        this.stateProvider = stateProvider;
    }

    @MethodMarker
    private void renderHud(RenderStageContext ar) {
        // Both render paths need a RenderContext2 already present in the stage context; without
        // one, nothing is drawn.
        if (ar.get(RenderContext2.class) == null) return;

        // The wrapped context is in effect only inside this block, and closing the scope ends it
        // after the layer is drawn.
        try (var ctxScope = ar.with(RenderContext2.class, this::wrapContext)) {
            HudRenderer.this.renderLayer(OverlayType.HUD_OVERLAY, ar);
        }
    }

    @MethodMarker
    private void renderScreenOverlay(RenderStageContext ar) {
        if (ar.get(RenderContext2.class) == null) return;

        // The pass-through keeps the original context but still uses the scoped form, so both
        // paths install and release a context the same way.
        try (var ignored2 = ar.with(RenderContext2.class, this::passThrough)) {
            renderFocusedTarget(ar);
        }
    }

    public boolean shouldRender() {
        // HUD drawing needs both field_1724 and field_1687 to be non-null on the client.
        if (client.field_1724 == null || client.field_1687 == null) return false;

        if (isInSpecialScreen()) {
            // This runs on every frame while an OverlayScreen is open, so cached render state is
            // discarded repeatedly until that screen closes.
            stateProvider.get().invalidateAll();
            return false;
        }

        // HUD hidden through the vanilla option
        if (client.field_1690.field_1842) return false;

        if (ReplayIntegration.isActive()) {
            return false;
        }

        if (FlashbackIntegration.isReplayViewer()) {
            return false;
        }

        if (DisplayManager.getInstance().isHidden()) {
            return false;
        }

        return true;
    }

    /**
     * Returns GUI_START when any screen is open and GUI_END otherwise, the same test that
     * wrapContext uses to tag submissions.
     */
    public RenderPhase getGuiState() {
        final var currentScreen =
                class_310.method_1551().field_1755;

        return currentScreen != null
                ? RenderPhase.GUI_START
                : RenderPhase.GUI_END;
    }

    @MethodMarker
    private void renderLayer(OverlayType layer, RenderStageContext ar) {
        if (!shouldRender()) return;
        // The layer is stored before the modules are touched, so getLayer reports the pass
        // currently being drawn.
        this.layer = layer;

        for (HudContainer module : elementSource.getEnabledModules()) {
            module.applyMode(layer);
        }

        // pos counts visible elements in iteration order, and ResizeHandle.zOrderFor turns each
        // index into the depth for that element.
        int pos = 0;
        for (final Listener element : elementSource.getVisibleElements()) {
            renderElement(ar, element, layer, ResizeHandle.zOrderFor(pos));
            pos++;
        }
    }

    private void renderElement(RenderStageContext ar, @NotNull Listener element, OverlayType layer, int zOrder) {
        // The first layout call, with no draw context, refreshes visibility and scale before they
        // are read; the second call, with the draw context, does the drawing.
        element.layout(layer);

        if (!element.isVisible()) {
            return;
        }

        final float scale = (float) element.getLayoutContext().getScale();

        final RenderContext2 drawContext = ar.get(RenderContext2.class);

        // Skip rendering if there is no draw context available
        if (drawContext == null) {
            return;
        }

        // Apply transformations and render the element
        final FeatherPose matrices = drawContext.getRenderSource();

        // begin and end bracket the depth, translate and scale changes so they apply only to this
        // element. The GuiPoseStack push and pop mirror that pose for ErrorGuard during the draw.
        matrices.begin();
        matrices.setDepth(zOrder);
        matrices.translate(
                (float) element.getRelativeX(),
                (float) element.getRelativeY()
        );
        matrices.scale(scale, scale);

        ErrorGuard.pushPoseStack(new GuiPoseStack(matrices));
        element.layout(layer, drawContext);
        ErrorGuard.popPoseStack();

        matrices.end();
    }

    @MethodMarker
    public void renderFocusedTarget(RenderStageContext ar) {
        // target and renderable are assigned together in setTarget, so a non-null target means the
        // registry lookup has already run.
        if (target == null) return;

        if (class_310.method_1551().field_1755 == null) return;

        // The preview appears only over a WebViewScreen; any other screen, or no screen, skips it.
        if (!(class_310.method_1551().field_1755 instanceof WebViewScreen)) return;

        final TransformedRenderer renderable = this.renderable;

        final RenderModMessage.Box box = this.target.getBox();

        final float scaleFactor = WindowScale.getGuiScale();
        final double nativeScaleFactor = WindowScale.getPixelScale();

        // The preview shrinks to fit the box and never grows: with a 400 px wide box and pixel
        // scale 2, the room is 200; a 234-wide renderable plus 8 padding on each side is 250,
        // giving 0.8. A height ratio of 0.9 would leave min at 0.8.
        double textureScaleFactor = 1;
        final int offset = 8;
        final int originalWidth = box.getPos2().getX() - box.getPos1().getX();
        final int originalHeight = box.getPos2().getY() - box.getPos1().getY();
        final double previewWidth = renderable.getRenderWidth() + offset * 2;
        final double originalWidthScaled = (double) originalWidth / nativeScaleFactor;
        if (previewWidth > originalWidthScaled) {
            textureScaleFactor = originalWidthScaled * (1 / previewWidth);
        }
        final double previewHeight = renderable.getRenderHeight() + offset * 2;
        final double originalHeightScaled = (double) originalHeight / nativeScaleFactor;
        if (previewHeight > originalHeightScaled) {
            final double percentageMultiplier = originalHeightScaled * (1 / previewHeight);
            textureScaleFactor = Math.min(textureScaleFactor, percentageMultiplier);
        }

        // Width and height are truncated after scaling, for example 234 × 0.8 = 187.2 gives 187.
        final int w = (int) (renderable.getRenderWidth() * textureScaleFactor);
        final int h = (int) (renderable.getRenderHeight() * textureScaleFactor);
        // The box centre is converted from native pixels to GUI units, then half the preview size
        // is subtracted. For example, pos1.x 100 and width 400 give 300, divided by 2 and by 2
        // again gives 75; minus 187 / 2 = 93 gives x = -18. Both halvings use integer division.
        final int x = (int) ((box.getPos1().getX() + originalWidth / 2) / nativeScaleFactor / scaleFactor - (w / 2));
        final int y = (int) ((box.getPos1().getY() + originalHeight / 2) / nativeScaleFactor / scaleFactor - (h / 2));

        // Apply transformations and render
        final RenderContext2 drawContext = ar.get(RenderContext2.class);

        if (drawContext == null) {
            return;
        }

        final FeatherPose pose = drawContext.getRenderSource();
        pose.begin();
        // The preview uses the fixed OVERLAY_Z_ORDER depth rather than an index-based one, so it
        // sits at its own constant depth.
        pose.setDepth(OVERLAY_Z_ORDER);
        pose.translate(
                x,
                y
        );
        pose.scale(
                (float) textureScaleFactor,
                (float) textureScaleFactor
        );

        ErrorGuard.pushPoseStack(new GuiPoseStack(pose));
        renderable.render(drawContext);
        ErrorGuard.popPoseStack();
        pose.end();
    }

    private RenderContext2 wrapContext(RenderContext2 srcCtx) {
        // The phase is captured once, when the context is wrapped, so every submission during this
        // HUD pass carries the same phase.
        final var phase =
                class_310.method_1551().field_1755 != null
                        ? RenderPhase.GUI_START
                        : RenderPhase.GUI_END;
        return new RenderContext2(
                srcCtx.getDrawContext(),
                srcCtx.getRenderSource(),
                new Native() {
                    @Override
                    public void submitSceneData(RenderCommand bufferData) {
                        // Scene data and geometry go to the CosmeticsManager instead of being
                        // drawn directly, keyed by the captured phase.
                        eventBus.addInstance(phase, bufferData);
                    }

                    @Override
                    public void submitGeometry(Geometry state) {
                        eventBus.addGeometry(phase, state);
                    }
                });
    }

    /**
     * Returns the context unchanged.
     */
    private RenderContext2 passThrough(RenderContext2 srcCtx) {
        return srcCtx;
    }

    private boolean isInSpecialScreen() {
        return this.client.field_1755 instanceof OverlayScreen;
    }

    public void setTarget(@Nullable RenderModMessage target) {
        this.target = target;
        // Clearing the target also drops the renderable, and renderFocusedTarget then returns at
        // its first check.
        if (target == null) {
            this.renderable = null;
            return;
        }

        this.renderable = this.rendererRegistry.getByKey(
                target.getMod()
        );

        // A hidden HudContainer is initialized and made visible once; onTick runs on every
        // setTarget call for such a container.
        if (this.renderable instanceof HudContainer renderable) {
            if (!renderable.isVisible()) {
                renderable.onInit();
                renderable.setVisible(true);
            }

            renderable.onTick();
        }
    }

    public OverlayType getLayer() {
        return layer;
    }

    public void setLayer(OverlayType layer) {
        this.layer = layer;
    }
}
