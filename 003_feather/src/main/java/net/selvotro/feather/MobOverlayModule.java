/*
 * Highlights the living entity the player is aiming at and manages a line buffer drawn during
 * world rendering. The constructor registers the enabled check and reach distance with
 * EntityTargeter and hooks per-entity before and after render callbacks. initialize then creates
 * the cache and line pipeline, plus two render-graph callbacks: one opens a class_287 builder
 * before WORLD_AFTER_ENTITIES, and the other builds it after translucency and submits it for
 * drawing. While a builder is open, onBeforeEntityRender flags the targeted entity,
 * onAfterEntityRender clears the flag, and applyHighlightColor recolours while it is set.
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

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Singleton
@ThemeBinding(
    primaryType = ModuleType.MOB_OVERLAY,
    secondaryType = @ModuleInfo2(
        translationKey = "feather.modulename.moboverlay",
        iconUrl = "https://assets.modcdn.example/game/mods/moboverlay.svg",
        description = "feather.moduledescription.moboverlay",
        keywords = {}
    )
)
public class MobOverlayModule extends ModBase<MobOverlayModule.MobOverlaySettings> {

    // Set only between the before and after hooks of the targeted entity, so colour queries made
    // during that entity's rendering see true.
    public boolean hasTarget;
    // Keeps the matrices object passed to onBeforeEntityRender for the target; it is not reset
    // when the target is lost.
    public class_4587 lastMatrices;

    public SmartCache buffer;
    // Non-null only between the two render-graph callbacks: the first opens it, the second builds
    // it and nulls it.
    @Nullable
    public class_287 pendingBuffer;
    // Line pipeline built in initialize, used both to open each builder and to draw the built
    // mesh.
    public Pipeline overlayLayer;

    private final EntityTargeter targetFinder;
    private final RenderGraphExecutor renderEvents;

    @Inject
    public MobOverlayModule(EntityTargeter targetFinder, RenderGraphExecutor renderEvents) {
        this.targetFinder = targetFinder;
        this.renderEvents = renderEvents;
        // The world render hooks are registered here, but initialize sets up the buffer and
        // layer they rely on.
        this.targetFinder.register(this::isEnabled, this::getReachDistance);

        WorldRenderCallback.BEFORE_RENDER.register(this::onBeforeEntityRender);
        WorldRenderCallback.AFTER_RENDER.register(this::onAfterEntityRender);
    }

    @Override
    public void initialize() {
        // Created once; each frame's class_287 builder is opened on this same cache.
        buffer = new SmartCache(8192);

        // Lines shader with blending, no culling and no depth writes on the basic vertex format;
        // the line width uniform is set to 2.5 right after.
        overlayLayer = new Pipeline(
            "mob_overlay",
            PipelinePresets.getPipelineOne()
                .withShader(CoreShaders.getLinesShader())
                .withBlend()
                .withoutCull()
                .withoutDepthWrite()
                .withVertexFormat(VertexFormats.FormatHolders.basicFormatHolder)
        );

        overlayLayer.getState().setUniform("LineWidth", 2.5f);

        // open a fresh line buffer before entities are rendered
        renderEvents.addCallback(
            RenderPhase.WORLD_AFTER_ENTITIES.previous(),
            (t, m) -> {
                // Returns early while a builder is still open, so at most one builder exists at a
                // time.
                if (pendingBuffer != null) return;
                pendingBuffer = new class_287(
                    buffer,
                    overlayLayer.feather$mode().toVanilla(),
                    overlayLayer.feather$format()
                );
            }
        );

        // hand the filled buffer over to the entity pass for drawing
        renderEvents.addCallback(
            RenderPhase.WORLD_AFTER_TRANSLUCENCY,
            (t, m) -> {
                if (pendingBuffer == null) return;
                // The builder's mesh is built here and the field is cleared, so the next frame
                // can open a new buffer on the cache while this mesh is still queued for drawing.
                var drawBuffer = this.pendingBuffer.method_60794();
                this.pendingBuffer = null;
                // When method_60794 yields null, nothing is submitted this frame.
                if (drawBuffer == null) return;

                // The item goes to the WORLD_AFTER_ENTITIES framebuffer pass with sort key 0 and
                // depth 0 and draws the captured mesh with overlayLayer.
                t.getPassRegistry().findPass(
                    RenderPhase.WORLD_AFTER_ENTITIES,
                    FramebufferRenderPass.class
                ).submit(new RenderItem() {
                    @Override public long getSortKey() { return 0; }
                    @Override public double getDepth() { return 0.f; }

                    @Override
                    public void render(PassContext context) {
                        BufferDrawer.drawPipeline(overlayLayer, drawBuffer);
                    }
                });
            }
        );
    }

    // The target is flagged only while a builder is open, so outside the window between the two
    // render-graph callbacks hasTarget stays false; any other entity clears the flag.
    private void onBeforeEntityRender(
        @NotNull class_1297 entity,
        double x,
        double y,
        double z,
        class_4587 matrices,
        class_4597 vertexConsumers
    ) {
        if (!isEnabled3()) return;

        // getTargetEntity queries the targeter again for every entity rendered; a null target
        // never equals the entity.
        if (entity.equals(this.getTargetEntity()) && pendingBuffer != null) {
            this.hasTarget = true;
            this.lastMatrices = matrices;
        } else {
            this.hasTarget = false;
        }
    }

    // Passes red, green and blue as the second colour too, so every edge comes out in one colour.
    public static void drawOutlineBox(
        class_4587 matrices,
        class_4588 consumer,
        double minX,
        double minY,
        double minZ,
        double maxX,
        double maxY,
        double maxZ,
        float red,
        float green,
        float blue,
        float alpha
    ) {
        drawOutlineBoxWithColor(matrices, consumer, minX, minY, minZ, maxX, maxY, maxZ, red, green, blue, alpha, red, green, blue);
    }

    // Emits 24 vertices as 12 pairs, one pair per box edge, each with a normal along its edge. The
    // three edges from the min corner mix channels: X uses red with green2 and blue2, Y uses green
    // with red2 and blue2, Z uses blue with red2 and green2. With (1, 1, 1) and (0, 0, 0) those
    // three come out pure red, green and blue, and the other nine edges white.
    public static void drawOutlineBoxWithColor(
        class_4587 matrices,
        class_4588 consumer,
        double minX,
        double minY,
        double minZ,
        double maxX,
        double maxY,
        double maxZ,
        float red,
        float green,
        float blue,
        float alpha,
        float red2,
        float green2,
        float blue2
    ) {
        // Every vertex is transformed by this one pose entry, with the double bounds narrowed to
        // float first.
        class_4587.class_4665 matrixEntry = matrices.method_23760();
        float f = (float)minX;
        float g = (float)minY;
        float h = (float)minZ;
        float i = (float)maxX;
        float j = (float)maxY;
        float k = (float)maxZ;
        consumer.method_56824(matrixEntry, f, g, h)
            .method_22915(red, green2, blue2, alpha)
            .method_60831(matrixEntry, 1.0f, 0.0f, 0.0f);
        consumer.method_56824(matrixEntry, i, g, h)
            .method_22915(red, green2, blue2, alpha)
            .method_60831(matrixEntry, 1.0f, 0.0f, 0.0f);
        consumer.method_56824(matrixEntry, f, g, h)
            .method_22915(red2, green, blue2, alpha)
            .method_60831(matrixEntry, 0.0f, 1.0f, 0.0f);
        consumer.method_56824(matrixEntry, f, j, h)
            .method_22915(red2, green, blue2, alpha)
            .method_60831(matrixEntry, 0.0f, 1.0f, 0.0f);
        consumer.method_56824(matrixEntry, f, g, h)
            .method_22915(red2, green2, blue, alpha)
            .method_60831(matrixEntry, 0.0f, 0.0f, 1.0f);
        consumer.method_56824(matrixEntry, f, g, k)
            .method_22915(red2, green2, blue, alpha)
            .method_60831(matrixEntry, 0.0f, 0.0f, 1.0f);
        consumer.method_56824(matrixEntry, i, g, h)
            .method_22915(red, green, blue, alpha)
            .method_60831(matrixEntry, 0.0f, 1.0f, 0.0f);
        consumer.method_56824(matrixEntry, i, j, h)
            .method_22915(red, green, blue, alpha)
            .method_60831(matrixEntry, 0.0f, 1.0f, 0.0f);
        consumer.method_56824(matrixEntry, i, j, h)
            .method_22915(red, green, blue, alpha)
            .method_60831(matrixEntry, -1.0f, 0.0f, 0.0f);
        consumer.method_56824(matrixEntry, f, j, h)
            .method_22915(red, green, blue, alpha)
            .method_60831(matrixEntry, -1.0f, 0.0f, 0.0f);
        consumer.method_56824(matrixEntry, f, j, h)
            .method_22915(red, green, blue, alpha)
            .method_60831(matrixEntry, 0.0f, 0.0f, 1.0f);
        consumer.method_56824(matrixEntry, f, j, k)
            .method_22915(red, green, blue, alpha)
            .method_60831(matrixEntry, 0.0f, 0.0f, 1.0f);
        consumer.method_56824(matrixEntry, f, j, k)
            .method_22915(red, green, blue, alpha)
            .method_60831(matrixEntry, 0.0f, -1.0f, 0.0f);
        consumer.method_56824(matrixEntry, f, g, k)
            .method_22915(red, green, blue, alpha)
            .method_60831(matrixEntry, 0.0f, -1.0f, 0.0f);
        consumer.method_56824(matrixEntry, f, g, k)
            .method_22915(red, green, blue, alpha)
            .method_60831(matrixEntry, 1.0f, 0.0f, 0.0f);
        consumer.method_56824(matrixEntry, i, g, k)
            .method_22915(red, green, blue, alpha)
            .method_60831(matrixEntry, 1.0f, 0.0f, 0.0f);
        consumer.method_56824(matrixEntry, i, g, k)
            .method_22915(red, green, blue, alpha)
            .method_60831(matrixEntry, 0.0f, 0.0f, -1.0f);
        consumer.method_56824(matrixEntry, i, g, h)
            .method_22915(red, green, blue, alpha)
            .method_60831(matrixEntry, 0.0f, 0.0f, -1.0f);
        consumer.method_56824(matrixEntry, f, j, k)
            .method_22915(red, green, blue, alpha)
            .method_60831(matrixEntry, 1.0f, 0.0f, 0.0f);
        consumer.method_56824(matrixEntry, i, j, k)
            .method_22915(red, green, blue, alpha)
            .method_60831(matrixEntry, 1.0f, 0.0f, 0.0f);
        consumer.method_56824(matrixEntry, i, g, k)
            .method_22915(red, green, blue, alpha)
            .method_60831(matrixEntry, 0.0f, 1.0f, 0.0f);
        consumer.method_56824(matrixEntry, i, j, k)
            .method_22915(red, green, blue, alpha)
            .method_60831(matrixEntry, 0.0f, 1.0f, 0.0f);
        consumer.method_56824(matrixEntry, i, j, h)
            .method_22915(red, green, blue, alpha)
            .method_60831(matrixEntry, 0.0f, 0.0f, 1.0f);
        consumer.method_56824(matrixEntry, i, j, k)
            .method_22915(red, green, blue, alpha)
            .method_60831(matrixEntry, 0.0f, 0.0f, 1.0f);
    }

    // Clears the flag after each entity, so the highlight does not carry over to the next one.
    private void onAfterEntityRender(
        @NotNull class_1297 entity,
        double x,
        double y,
        double z,
        class_4587 matrices,
        class_4597 vertexConsumers
    ) {
        if (!isEnabled3()) return;

        this.hasTarget = false;
    }

    // Returns null when field_1761 is null; otherwise asks the targeter for the entity within
    // getReachDistance().
    public class_1309 getTargetEntity() {
        if (class_310.method_1551().field_1761 == null) {
            return null;
        }

        return targetFinder.entityAtDistance(getReachDistance());
    }

    // Gives 100 when field_1761 is null, otherwise 5 when method_2920() is field_9220 and 4 for
    // anything else; the constructor registers this same method with the targeter.
    public double getReachDistance() {
        if (class_310.method_1551().field_1761 == null) {
            return 100.0d;
        }

        return class_310.method_1551().field_1761.method_2920() ==
               class_1934.field_9220
            ? 5d
            : 4d;
    }

    // swaps the colour for the fill colour while keeping the original alpha
    public int applyHighlightColor(int original) {
        // Recolours only in FULL mode while the target flag is set; for example, 0x80FF0000 with a
        // white fill colour becomes 0x80FFFFFF, keeping alpha 0x80.
        if (
            isEnabled3() &&
            hasTarget &&
            config.mode == MobOverlaySettings.OverlayMode.FULL
        ) {
            int alpha = ColorUtil.getAlpha(original);

            return ColorUtil.withAlpha(
                settings.fillColor.getColor().getRGB(),
                alpha
            );
        }

        return original;
    }

    // mode decides whether applyHighlightColor recolours, and fillColor supplies the RGB it uses.
    public static class MobOverlaySettings extends ModuleConfig {

        @Order(value = 0)
        public ModInfo generalTitle = new ModInfo("feather.titles.general");

        @SettingInfo(
            key = "mode",
            translationKey = "feather.commonterm.mode",
            defaultValue = "full",
            order = @Order(value = 1)
        )
        public OverlayMode mode;

        @SettingInfo(
            key = "fillColor",
            translationKey = "feather.modules.blockoverlay.fillColor",
            defaultValue = "false/255/255/255/125",
            order = @Order(value = 3)
        )
        public ColorSetting fillColor;

        @Order(value = 10)
        public ModInfo outlineTitle = new ModInfo("feather.titles.outline");

        @SettingInfo(
            key = "outlineThickness",
            translationKey = "feather.commonterm.thickness",
            defaultValue = "25",
            order = @Order(value = 11)
        )
        @Range(min = 1)
        public int outlineThickness;

        @SettingInfo(
            key = "outlineColor",
            translationKey = "feather.commonterm.color",
            defaultValue = "false/255/255/255",
            order = @Order(value = 12)
        )
        public ColorSetting outlineColor;

        @SettingInfo(
            key = "showAlways",
            translationKey = "feather.modules.blockoverlay.showAlways",
            defaultValue = "true",
            order = @Order(value = 13)
        )
        public boolean showAlways;

        /**
         * Only FULL turns on the fill recolouring in applyHighlightColor.
         */
        public enum OverlayMode {
            @EnumOption(key = "outline", translationKey = "feather.commonterm.outline")
            OUTLINE,
            @EnumOption(key = "full", translationKey = "feather.commonterm.full")
            FULL,
        }
    }
}
