/*
 * Tracks whether the entity being rendered is the player's current target and draws a line overlay
 * for it in a deferred pass. `update2` creates a byte buffer and a line render type. It also
 * registers an end-of-frame listener that opens a fresh `class_287` whenever none is pending, plus
 * a cache handler that schedules `OverlayFlushHandler` at `WORLD_AFTER_TRANSLUCENCY`. The flush
 * pass takes `pendingBuffer`, clears the field and draws the built mesh. Because the listener and
 * the pass share `pendingBuffer`, a new buffer opens only after the previous one has been
 * consumed. `targeted`, set from target lookups, decides whether `applyOutlineTint` swaps in the
 * fill color.
 */
package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1934;
import net.minecraft.class_287;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_9801;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Renders an overlay on the mob that the player is targeting.
 */
@Singleton
@ThemeBinding(
        primaryType = ModuleType.MOB_OVERLAY,
        secondaryType = @ModuleInfo2(
                translationKey = "feather.modulename.moboverlay",
                iconUrl = "https://assets.example/game/mods/moboverlay.svg",
                description = "feather.moduledescription.moboverlay",
                keywords = {}
        )
)
public class OutlineRenderState extends ToggleableModule<OutlineRenderState.MobOverlaySettings> {

    // Output data
    // True when the target entity is currently targeted
    public boolean targeted;
    // Matrices stored when the target entity is rendered
    public class_4587 matrices;

    // Backing buffer for the line vertices
    public SmartValue bufferBuilder;

    // Pending buffer collected at END_FRAME to draw in the deferred pass
    @Nullable
    public class_287 pendingBuffer;

    // Render layer for line rendering
    public NamedRenderType overlayLayer;

    // Utility classes
    private final TargetFinder targetFinder;
    // Supplies the command recorder that `update2` registers the flush cache handler with.
    private final FrameExecutor pipelineRegistry;

    @Inject
    public OutlineRenderState(TargetFinder targetFinder, FrameExecutor pipelineRegistry) {
        // Both collaborators are stored before `bind` so the finder is wired up at construction
        // time.
        this.targetFinder = targetFinder;
        this.pipelineRegistry = pipelineRegistry;

        // Method references let the finder query the loaded state and reach distance each time it
        // needs them, not just once.
        this.targetFinder.bind(this::isLoaded, this::getReachDistance);
    }

    // Each call allocates a new buffer and render layer and registers one more end-frame listener
    // and one more cache handler, so it is expected to run once.
    @Override
    public void update2() {
        // Buffer for collecting line vertices during the frame
        this.bufferBuilder = new SmartValue(8192);

        // Create the render layer for line rendering with transparency support
        this.overlayLayer = new NamedRenderType(
                "mob_overlay",
                LegacyRenderPipelines.getTranslucentBuilder()
                        .withSurfaces(SurfaceShaders.getSurfaceLines())
                        .withDepthTest()
                        .withCull()
                        .withDepthWrite()
                        .withVertexSlot(VertexElements.ElementSlots.SLOT_1)
        );
        // Set the line width
        this.overlayLayer.getRenderState().setFloat("LineWidth", 2.5f);

        // Collect the buffer at END_FRAME
        RenderEvents.endFrameEvent.register(context -> {
            // While the module is off, no buffer is opened, so the flush pass finds null and draws
            // nothing.
            if (!isLoaded()) return;

            // A non-null buffer has not yet been taken by the flush pass, so it is kept rather
            // than replaced, and vertices already written to it survive.
            if (this.pendingBuffer != null) {
                return;
            } else {
                // Create a new buffer for collecting fresh each frame
                this.pendingBuffer = new class_287(
                        this.bufferBuilder,
                        this.overlayLayer.feather$mode().getDrawMode(),
                        this.overlayLayer.feather$format()
                );
            }
        });

        // One handler instance is shared by every scheduling made through the cache handler below.
        OverlayFlushHandler flushHandler = new OverlayFlushHandler();
        // Register the cache with the pipeline to draw the collected buffer
        this.pipelineRegistry.getCommandRecorder().register(new CacheHandler() {
            @Override
            public String name() {
                // Identifier this cache handler is registered under.
                return "feather:mob_overlay";
            }

            @Override
            public void update2() {
                // No initialization needed
            }

            @Override
            public void close() {
                // No cleanup needed
            }

            // Passes this module as the data argument, which arrives as `overlay` in
            // `OverlayFlushHandler.render`.
            @Override
            public void bind(PassScheduler scheduler, ResourceHandleFactory handles) {
                // Schedule the overlay rendering at the end of translucency
                scheduler.schedule(RenderPhase.WORLD_AFTER_TRANSLUCENCY, flushHandler, OutlineRenderState.this);
            }
        });
    }

    /**
     * Checks if this is the current target, and if so stores the matrices
     * so we can draw the mob overlay.
     *
     * @param entity   entity being rendered.
     * @param matrices matrices used to render the entity.
     */
    private void updateTargeted(@NotNull class_1297 entity, double p1, double p2, double p3, class_4587 matrices, class_4597 vertexConsumers) {
        // Does nothing when the module is unloaded, leaving `targeted` as it was.
        if (!this.isLoaded()) return;

        // `targeted` becomes true only when a buffer is open, so the overlay is marked only on
        // frames that have somewhere to write vertices.
        if (entity.equals(this.getTarget()) && this.pendingBuffer != null) {
            this.targeted = true;
            this.matrices = matrices;
        } else {
            this.targeted = false;
        }
    }

    // Draws a single-color box outline by using the same color for both color sets.
    public static void drawBox(
            class_4587 matrices,
            class_4588 buffer,
            double x1,
            double y1,
            double z1,
            double x2,
            double y2,
            double z2,
            float red,
            float green,
            float blue,
            float alpha) {
        // Red, green and blue are passed again as the second color, so the three axis edges mix
        // identical channels and come out in one color.
        drawBoxColored(matrices, buffer, x1, y1, z1, x2, y2, z2, red, green, blue, alpha, red, green, blue);
    }

    /**
     * Draws a colored box outline using line primitives
     */
    public static void drawBoxColored(
            class_4587 matrices,
            class_4588 buffer,
            double x1,
            double y1,
            double z1,
            double x2,
            double y2,
            double z2,
            float red,
            float green,
            float blue,
            float alpha,
            float red2,
            float green2,
            float blue2
    ) {
        // The entry is taken once and reused for every vertex position and normal below.
        class_4587.class_4665 entry = matrices.method_23760();

        // The double corners are narrowed to floats once, because the vertex calls take floats.
        float fx1 = (float) x1;
        float fy1 = (float) y1;
        float fz1 = (float) z1;
        float fx2 = (float) x2;
        float fy2 = (float) y2;
        float fz2 = (float) z2;

        // Draw X
        buffer.method_56824(entry, fx1, fy1, fz1).method_22915(red, green2, blue2, alpha).method_60831(entry, 1, 0, 0);
        buffer.method_56824(entry, fx2, fy1, fz1).method_22915(red, green2, blue2, alpha).method_60831(entry, 1, 0, 0);
        // Draw Y
        buffer.method_56824(entry, fx1, fy1, fz1).method_22915(red2, green, blue2, alpha).method_60831(entry, 0, 1, 0);
        buffer.method_56824(entry, fx1, fy2, fz1).method_22915(red2, green, blue2, alpha).method_60831(entry, 0, 1, 0);
        // Draw z
        buffer.method_56824(entry, fx1, fy1, fz1).method_22915(red2, green2, blue, alpha).method_60831(entry, 0, 0, 1);
        buffer.method_56824(entry, fx1, fy1, fz2).method_22915(red2, green2, blue, alpha).method_60831(entry, 0, 0, 1);

        // The remaining nine edges use the primary color only, making twelve edges, or 24
        // vertices. Each pair of calls is one line segment, and its normal points from the first
        // vertex to the second; for example, the x2→x1 edge below uses (-1, 0, 0).
        buffer.method_56824(entry, fx2, fy1, fz1).method_22915(red, green, blue, alpha).method_60831(entry, 0, 1, 0);
        buffer.method_56824(entry, fx2, fy2, fz1).method_22915(red, green, blue, alpha).method_60831(entry, 0, 1, 0);

        buffer.method_56824(entry, fx2, fy2, fz1).method_22915(red, green, blue, alpha).method_60831(entry, -1, 0, 0);
        buffer.method_56824(entry, fx1, fy2, fz1).method_22915(red, green, blue, alpha).method_60831(entry, -1, 0, 0);
        buffer.method_56824(entry, fx1, fy2, fz1).method_22915(red, green, blue, alpha).method_60831(entry, 0, 0, 1);
        buffer.method_56824(entry, fx1, fy2, fz2).method_22915(red, green, blue, alpha).method_60831(entry, 0, 0, 1);

        buffer.method_56824(entry, fx1, fy2, fz2).method_22915(red, green, blue, alpha).method_60831(entry, 0, -1, 0);
        buffer.method_56824(entry, fx1, fy1, fz2).method_22915(red, green, blue, alpha).method_60831(entry, 0, -1, 0);

        buffer.method_56824(entry, fx1, fy1, fz2).method_22915(red, green, blue, alpha).method_60831(entry, 1, 0, 0);
        buffer.method_56824(entry, fx2, fy1, fz2).method_22915(red, green, blue, alpha).method_60831(entry, 1, 0, 0);

        buffer.method_56824(entry, fx2, fy1, fz2).method_22915(red, green, blue, alpha).method_60831(entry, 0, 0, -1);
        buffer.method_56824(entry, fx2, fy1, fz1).method_22915(red, green, blue, alpha).method_60831(entry, 0, 0, -1);

        buffer.method_56824(entry, fx1, fy2, fz2).method_22915(red, green, blue, alpha).method_60831(entry, 1, 0, 0);
        buffer.method_56824(entry, fx2, fy2, fz2).method_22915(red, green, blue, alpha).method_60831(entry, 1, 0, 0);

        buffer.method_56824(entry, fx2, fy1, fz2).method_22915(red, green, blue, alpha).method_60831(entry, 0, 1, 0);
        buffer.method_56824(entry, fx2, fy2, fz2).method_22915(red, green, blue, alpha).method_60831(entry, 0, 1, 0);

        buffer.method_56824(entry, fx2, fy2, fz1).method_22915(red, green, blue, alpha).method_60831(entry, 0, 0, 1);
        buffer.method_56824(entry, fx2, fy2, fz2).method_22915(red, green, blue, alpha).method_60831(entry, 0, 0, 1);
    }

    /**
     * Unsets the current targeted state.
     *
     * @param entity entity being rendered.
     */
    private void clearTargeted(@NotNull class_1297 entity, double p1, double p2, double p3, class_4587 matrices, class_4597 vertexConsumers
                                ) {
        // The arguments are ignored; only the loaded check and the reset matter.
        if (!this.isLoaded()) return;

        this.targeted = false;
    }

    public class_1309 getTarget() {
        // Returns null when `field_1761` is absent, so callers such as `updateTargeted` compare
        // against null.
        if (class_310.method_1551().field_1761 == null) return null;
        return this.targetFinder.findTarget(this.getReachDistance());
    }

    public double getReachDistance() {
        // 100.0 is used when `field_1761` is null. Otherwise the reach is 5.0 when the game mode
        // equals `class_1934.field_9220`, and 4.0 for any other mode.
        if (class_310.method_1551().field_1761 == null) return 100.0;
        return class_310.method_1551().field_1761.method_2920() == class_1934.field_9220 ? 5.0 : 4.0;
    }

    /**
     * Replaces the color with the fill color, keeping its alpha, when the full mode
     * is enabled and the target is currently targeted.
     *
     * @param outlineColor current outline color.
     * @return color.
     */
    public int applyOutlineTint(int outlineColor) {
        // The tint applies only in FULL mode while targeted. The fill RGB is combined with the
        // outline's own alpha, so a half-transparent outline stays half-transparent.
        if (this.isLoaded() && this.targeted && this.context.mode == MobOverlaySettings.OverlayMode.FULL)
            return ColorUtil.withAlpha(this.context.fillColor.getColor().getRGB(), ColorUtil.toAlpha(outlineColor));
        return outlineColor;
    }

    static class OverlayFlushHandler extends RenderPass<OutlineRenderState> {

        OverlayFlushHandler() {
        }

        @Override
        public void render(RenderGraphView graph, OutlineRenderState overlay) {
            // Try-with-resources closes the pass builder once its body has been applied.
            try (RasterRenderPassBuilder section = graph.addPass("Mob Overlay Flush")) {
                section.apply(gameCamera -> {
                    // Returns with nothing drawn when the end-frame listener has not opened a
                    // buffer.
                    if (overlay.pendingBuffer == null) return;
                    class_287 bufferToDraw = overlay.pendingBuffer;
                    // The field is cleared before drawing so the next end-frame event opens a
                    // fresh buffer instead of reusing this one.
                    overlay.pendingBuffer = null;
                    class_9801 meshData = bufferToDraw.method_60794();
                    // A null mesh is treated as nothing to draw; the field was already cleared, so
                    // the next frame still starts clean.
                    if (meshData == null) return;
                    // The upload and draw run inside the camera's `execute`, using the layer's
                    // pipeline and its render state with the line width set in `update2`.
                    gameCamera.execute(() -> RenderTypeRenderer.uploadAndDraw(overlay.overlayLayer.getPipeline(), overlay.overlayLayer.getRenderState(), meshData));
                });
            }
        }
    }

    // Display settings for the overlay, grouped under their title descriptors by `Order` values.
    public static class MobOverlaySettings extends ModuleConfig {
        @Order(value = 0)
        public ModDescriptor generalTitle = new ModDescriptor("feather.titles.general");
        /**
         * Defaults to `full`, so `applyOutlineTint` uses the fill color unless the user picks
         * `outline`.
         */
        @SettingInfo(key = "mode", translationKey = "feather.commonterm.mode", defaultValue = "full", order = @Order(value = 1))
        public OverlayMode mode;
        @SettingInfo(key = "fillColor", translationKey = "feather.modules.blockoverlay.fillColor", defaultValue = "false/255/255/255/125", order = @Order(value = 3))
        public ColorSetting fillColor;
        @Order(value = 10)
        public ModDescriptor outlineTitle = new ModDescriptor("feather.titles.outline");
        /**
         * Minimum 1 with no upper bound; defaults to 25.
         */
        @SettingInfo(key = "outlineThickness", translationKey = "feather.commonterm.thickness", defaultValue = "25", order = @Order(value = 11))
        @Range(min = 1)
        public int outlineThickness;
        @SettingInfo(key = "outlineColor", translationKey = "feather.commonterm.color", defaultValue = "false/255/255/255", order = @Order(value = 12))
        public ColorSetting outlineColor;
        @SettingInfo(key = "showAlways", translationKey = "feather.modules.blockoverlay.showAlways", defaultValue = "true", order = @Order(value = 13))
        public boolean showAlways;

        public enum OverlayMode {
            @EnumOption(key = "outline", translationKey = "feather.commonterm.outline") OUTLINE,
            @EnumOption(key = "full", translationKey = "feather.commonterm.full") FULL
        }
    }
}
