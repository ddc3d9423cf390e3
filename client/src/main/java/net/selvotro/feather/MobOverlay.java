/*
 * Outlines boxes and tints colors for a mob overlay, batching outline vertices per frame and
 * drawing them in one render pass. A frame-start callback opens a vertex builder on the shared
 * buffer while the module is enabled. renderBox appends twelve edges to that builder through the
 * current poseStack. FlushPass, queued after translucent world rendering, takes the builder,
 * clears the field and draws the mesh as lines. The builder field is the shared state: null means
 * no batch is open, and each flush resets it so the next frame can open a new one.
 */
package net.selvotro.feather;

import java.awt.Color;

import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;
import net.minecraft.class_1309;
import net.minecraft.class_1934;
import net.minecraft.class_287;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_9801;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Single instance, so the builder, poseStack and buffer fields are shared by every renderBox
 * caller and by the flush pass.
 */
@Singleton
@ThemeBinding(primaryType = ModuleType.MOB_OVERLAY, secondaryType = @ModuleInfo2(translationKey = "wish.modulename.moboverlay", iconUrl = "https://assets.client.example/assets/game/mods/moboverlay.svg", description = "wish.moduledescription.moboverlay", keywords = {}))
public class MobOverlay extends ModBase<MobOverlay.Settings> {
    // Extra gate read only by applyOverlayTint; renderBox does not check it.
    public boolean mobOverlayEnabled;
    // Transform used by renderBox for positions and normals; it must be set before renderBox runs.
    public class_4587 poseStack;
    // Backing storage reused by every builder this module opens.
    public GrowthBuffer vertexBuffer;
    // Open batch for the current frame, or null when none is open; set by the frame-start callback
    // or ensureBuilder, cleared by FlushPass.
    @Nullable
    public class_287 builder;
    // Line pipeline built in initialize; its mode and format also configure each new builder.
    public NamedRenderType pipeline;
    private final EntityTargeting rayCastUtil;
    private final FrameExecutor frameExecutor;

    @Inject
    public MobOverlay(EntityTargeting mobRayCastUtil, FrameExecutor frameExecutor) {
        this.rayCastUtil = mobRayCastUtil;
        this.frameExecutor = frameExecutor;
        // Passes isEnabled3 and getRayCastDistance as method references rather than values, so the
        // rule can read the current state when it runs.
        mobRayCastUtil.addRule(this::isEnabled3, this::getRayCastDistance);
    }

    @Override
    public void initialize() {
        this.vertexBuffer = new GrowthBuffer(8192);
        // Alpha-blended, depth-tested, unculled and drawn as LINES, so each vertex pair from
        // drawBoxOutline becomes one edge.
        this.pipeline = new NamedRenderType(
                "mob_overlay",
                RenderPipelines.getQuadTextured().toBuilder().enableAlphaBlending()
                        .setShader(SurfaceRenderTypes.getLineSurface())
                        .enableDepth()
                        .disableCulling()
                        .setPrimitiveType(PrimitiveType.LINES).build()
        );

        FrameRenderCallback.preEvent.register((FrameRenderCallback) () -> {
            if (!isEnabled3())
                return;

            // A builder that is still open is kept, not replaced, so vertices already added to it
            // are not lost.
            if (this.builder != null)
                return;

            this.builder = new class_287(this.vertexBuffer, RhiBridge.toVertexTopology(pipeline.feather$mode()), pipeline.feather$format());
        });

        FlushPass flushPipeline = new FlushPass();

        frameExecutor.getPassRegistry().register(new RenderFeature() {
            @Override
            public String getName() {
                return "feather:mob_overlay";
            }

            @Override
            public void initialize() {

            }

            @Override
            public void close() {

            }

            @Override
            public void bind(RenderQueue2 queue, ResourceLoader pool) {
                // Flushes after translucent world geometry, passing this module as the pass data.
                queue.enqueue(RenderPhase.WORLD_AFTER_TRANSLUCENCY, flushPipeline, MobOverlay.this);
            }
        });
    }

    // Opens a builder like the frame-start callback but skips the isEnabled3 check.
    public void ensureBuilder() {
        if (this.builder != null)
            return;

        this.builder = new class_287(this.vertexBuffer, RhiBridge.toVertexTopology(pipeline.feather$mode()), pipeline.feather$format());
    }

    public void renderBox(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
        final Settings config = getConfig();
        // && binds before ||, so this reads (FULL and showAlways) or OUTLINE; FULL without
        // showAlways draws nothing here.
        if (config.mode == Settings.Mode.FULL && config.showAlways || config.mode == Settings.Mode.OUTLINE) {
            Color color = config.outlineColor.isChroma() ? new Color(Fonts.rainbowColor()) : config.outlineColor.getColor();
            int r = color.getRed();
            int g = color.getGreen();
            int b = color.getBlue();
            // Alpha always comes from the configured color, even when chroma replaces the RGB.
            int a = config.outlineColor.getColor().getAlpha();

            // Inputs are divided by 16, so a box from 0 to 16 becomes 0.0 to 1.0.
            drawBoxOutline(poseStack, builder, minX / 16f, minY / 16f, minZ / 16f, maxX / 16f, maxY / 16f, maxZ / 16f, r, g, b, a);
        }
    }

    // Emits 24 vertices, which form 12 line segments, one per box edge; each pair's normal points
    // from its first vertex to its second.
    private static void drawBoxOutline(class_4587 poseStack, class_287 buffer, float minX, float minY, float minZ, float maxX, float maxY, float maxZ, int r, int g, int b, int a) {

        Matrix4f pose = poseStack.method_23760().method_23761();
        Matrix3f normal = poseStack.method_23760().method_23762();

        VertexData vertex = RenderHelper.getRenderer();

        // Three edges leaving the min corner, along +x, +y and +z.
        vertex.setPositionMatrix(pose, minX, minY, minZ).setColor(r, g, b, a).setNormalTransformed(normal, 1.0F, 0.0F, 0.0F).finishVertex(buffer);
        vertex.setPositionMatrix(pose, maxX, minY, minZ).setColor(r, g, b, a).setNormalTransformed(normal, 1.0F, 0.0F, 0.0F).finishVertex(buffer);
        vertex.setPositionMatrix(pose, minX, minY, minZ).setColor(r, g, b, a).setNormalTransformed(normal, 0.0F, 1.0F, 0.0F).finishVertex(buffer);
        vertex.setPositionMatrix(pose, minX, maxY, minZ).setColor(r, g, b, a).setNormalTransformed(normal, 0.0F, 1.0F, 0.0F).finishVertex(buffer);
        vertex.setPositionMatrix(pose, minX, minY, minZ).setColor(r, g, b, a).setNormalTransformed(normal, 0.0F, 0.0F, 1.0F).finishVertex(buffer);
        vertex.setPositionMatrix(pose, minX, minY, maxZ).setColor(r, g, b, a).setNormalTransformed(normal, 0.0F, 0.0F, 1.0F).finishVertex(buffer);

        // Vertical edge at maxX/minZ, top edge back to minX, then the top edge along z at minX.
        vertex.setPositionMatrix(pose, maxX, minY, minZ).setColor(r, g, b, a).setNormalTransformed(normal, 0.0F, 1.0F, 0.0F).finishVertex(buffer);
        vertex.setPositionMatrix(pose, maxX, maxY, minZ).setColor(r, g, b, a).setNormalTransformed(normal, 0.0F, 1.0F, 0.0F).finishVertex(buffer);
        vertex.setPositionMatrix(pose, maxX, maxY, minZ).setColor(r, g, b, a).setNormalTransformed(normal, -1.0F, 0.0F, 0.0F).finishVertex(buffer);
        vertex.setPositionMatrix(pose, minX, maxY, minZ).setColor(r, g, b, a).setNormalTransformed(normal, -1.0F, 0.0F, 0.0F).finishVertex(buffer);
        vertex.setPositionMatrix(pose, minX, maxY, minZ).setColor(r, g, b, a).setNormalTransformed(normal, 0.0F, 0.0F, 1.0F).finishVertex(buffer);
        vertex.setPositionMatrix(pose, minX, maxY, maxZ).setColor(r, g, b, a).setNormalTransformed(normal, 0.0F, 0.0F, 1.0F).finishVertex(buffer);

        // Downward edge at minX/maxZ, bottom edge along x at maxZ, then back along -z at maxX.
        vertex.setPositionMatrix(pose, minX, maxY, maxZ).setColor(r, g, b, a).setNormalTransformed(normal, 0.0F, -1.0F, 0.0F).finishVertex(buffer);
        vertex.setPositionMatrix(pose, minX, minY, maxZ).setColor(r, g, b, a).setNormalTransformed(normal, 0.0F, -1.0F, 0.0F).finishVertex(buffer);
        vertex.setPositionMatrix(pose, minX, minY, maxZ).setColor(r, g, b, a).setNormalTransformed(normal, 1.0F, 0.0F, 0.0F).finishVertex(buffer);
        vertex.setPositionMatrix(pose, maxX, minY, maxZ).setColor(r, g, b, a).setNormalTransformed(normal, 1.0F, 0.0F, 0.0F).finishVertex(buffer);
        vertex.setPositionMatrix(pose, maxX, minY, maxZ).setColor(r, g, b, a).setNormalTransformed(normal, 0.0F, 0.0F, -1.0F).finishVertex(buffer);
        vertex.setPositionMatrix(pose, maxX, minY, minZ).setColor(r, g, b, a).setNormalTransformed(normal, 0.0F, 0.0F, -1.0F).finishVertex(buffer);

        // The three edges that meet at the max corner.
        vertex.setPositionMatrix(pose, minX, maxY, maxZ).setColor(r, g, b, a).setNormalTransformed(normal, 1.0F, 0.0F, 0.0F).finishVertex(buffer);
        vertex.setPositionMatrix(pose, maxX, maxY, maxZ).setColor(r, g, b, a).setNormalTransformed(normal, 1.0F, 0.0F, 0.0F).finishVertex(buffer);
        vertex.setPositionMatrix(pose, maxX, minY, maxZ).setColor(r, g, b, a).setNormalTransformed(normal, 0.0F, 1.0F, 0.0F).finishVertex(buffer);
        vertex.setPositionMatrix(pose, maxX, maxY, maxZ).setColor(r, g, b, a).setNormalTransformed(normal, 0.0F, 1.0F, 0.0F).finishVertex(buffer);
        vertex.setPositionMatrix(pose, maxX, maxY, minZ).setColor(r, g, b, a).setNormalTransformed(normal, 0.0F, 0.0F, 1.0F).finishVertex(buffer);
        vertex.setPositionMatrix(pose, maxX, maxY, maxZ).setColor(r, g, b, a).setNormalTransformed(normal, 0.0F, 0.0F, 1.0F).finishVertex(buffer);
    }

    // Returns null when the client's field_1761 is null; otherwise the target is found within
    // getRayCastDistance.
    public class_1309 getTargetMob() {
        if (class_310.method_1551().field_1761 == null)
            return null;
        return rayCastUtil.findTarget(this.getRayCastDistance());
    }

    public double getRayCastDistance() {
        if (class_310.method_1551().field_1761 == null)
            return 100;
        // 5 when method_2920() equals class_1934.field_9220, else 4; 100 is used when field_1761
        // is null.
        return class_310.method_1551().field_1761.method_2920() == class_1934.field_9220 ? 5 : 4;
    }

    // In FULL mode with both gates on, keeps originalColor's alpha and takes the RGB from
    // fillColor; otherwise originalColor is returned unchanged.
    public int applyOverlayTint(int originalColor) {
        boolean isMobOverlay = isEnabled3() && mobOverlayEnabled && this.config.mode == Settings.Mode.FULL;
        if (isMobOverlay) {
            Color fillColor = this.config.fillColor.getColor();
            originalColor = ColorUtil.withAlpha(fillColor.getRGB(), ColorUtil.getAlpha(originalColor));
        }
        return originalColor;
    }

    // Draws one frame's batch and hands ownership of the builder back by nulling the field.
    static class FlushPass extends RenderPass2<MobOverlay> {
        @Override
        public void build(RenderGraphBuilder renderGraphBuilder, MobOverlay data) {
            try (RenderPassBuilder pass = renderGraphBuilder.findResource("Mob Overlay Flush")) {
                pass.onScreenEvent(cmdList -> {
                    if (data.builder == null)
                        return;

                    class_287 builderCache = data.builder;
                    // Cleared before the mesh check, so even an empty batch is dropped and the
                    // next frame opens a fresh builder.
                    data.builder = null;

                    class_9801 meshData = builderCache.method_60794();
                    // A null mesh means nothing is drawn this frame.
                    if (meshData == null) return;

                    // Line width and screen size are set on each flush, so a window resize takes
                    // effect on the next frame.
                    data.pipeline.getProgramData().setFloat("LineWidth", 2.5f);
                    data.pipeline.getProgramData().setVec2("ScreenSize", WindowInfo.getWidth(), WindowInfo.getHeight());

                    cmdList.executeOnRender(() -> RenderTypeRenderer.drawPipeline(data.pipeline.getPipeline(), data.pipeline.getProgramData(), meshData));
                });
            }
        }
    }


    // Settings are ordered by @Order; titles at 0 and 10 head the general and outline groups.
    public static class Settings extends ModuleConfig {
        @Order(value = 0)
        public ModDescriptor generalTitle = new ModDescriptor("wish.titles.general");

        /**
         * Selects whether applyOverlayTint fills (FULL) and when renderBox outlines.
         */
        @SettingInfo(translationKey = "wish.commonterm.mode", key = "mode", defaultValue = "full", order = @Order(value = 1))
        public Mode mode;

        /**
         * Used only by applyOverlayTint, and only in FULL mode.
         */
        @SettingInfo(translationKey = "wish.modules.blockoverlay.fillColor", defaultValue = "false/255/255/255/125", key = "fillColor", order = @Order(value = 3))
        public ColorSetting fillColor;

        @Order(value = 10)
        public ModDescriptor outlineTitle = new ModDescriptor("wish.titles.outline");

        @SettingInfo(translationKey = "wish.commonterm.color", defaultValue = "false/255/255/255", key = "outlineColor", order = @Order(value = 12))
        public ColorSetting outlineColor;

        /**
         * Read by renderBox only in FULL mode; OUTLINE always outlines.
         */
        @SettingInfo(translationKey = "wish.modules.blockoverlay.showAlways", defaultValue = "true", key = "showAlways", order = @Order(value = 13))
        public boolean showAlways;

        public enum Mode {
            @EnumOption(translationKey = "wish.commonterm.outline", key = "outline") OUTLINE,
            @EnumOption(translationKey = "wish.commonterm.full", key = "full") FULL
        }
    }
}
