/*
 * Draws a configurable crosshair, either into a HUD state passed to render or directly into a
 * deferred render pass from shouldRender. The drawn shape comes from a renderer chosen by the
 * configured type, and a second renderer draws the optional dot. The colour can follow the
 * relation of the targeted entity, and the gap can widen while one specific item is being used. A
 * hand-drawn 15 by 15 pattern is read from custom_crosshair.json at construction, sent to the
 * frontend and turned into a GPU texture, which is rebuilt whenever saveCrosshairPixels stores a
 * new set. The renderers and CrosshairVisibility are created lazily and cleared in onTick, so the
 * next draw rebuilds them from the current config.
 */
package net.selvotro.feather;

import com.google.common.reflect.TypeToken;

import java.awt.Color;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.annotation.Nullable;
import net.selvotro.vendor.javax.inject.Inject;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_310;
import net.minecraft.class_5498;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.lwjgl.opengl.GL11;

@Singleton
@ModuleDefinition(type = ModuleType.CROSSHAIR, metadata = @ElementMetadata(id = "feather.modulename.crosshair", author = "https://cdn.example/game/mods/crosshair.svg", version = "feather.moduledescription.customcrosshair", dependencies = ModInfo.Category.PVP, requirements = CustomMenu.CROSSHAIR))
public class CrosshairModule extends ToggleableModule<CrosshairModule.CrosshairSettings> implements TransformedRenderer {

    private static final Logger LOGGER = DevLog.getLogger("Crosshair");
    /**
     * Side length of the hand-drawn pattern. Pixel indices run from 0 to 224, and index i becomes
     * the i-th 4-byte texel in the buffer uploaded by rebuildCrosshairTexture.
     */
    public static final int CROSSHAIR_SIZE = 15;
    /**
     * The two styles differ only in their second argument. getActiveStyle picks INVERTED_STYLE
     * whenever invertColor is set.
     */
    public static final RenderLayer NORMAL_STYLE = new RenderLayer(DepthState.NONE, ObjectRef.TRANSLUCENT, ColorMaskState.ALL, true);
    public static final RenderLayer INVERTED_STYLE = new RenderLayer(DepthState.NONE, ObjectRef.INVERT, ColorMaskState.ALL, true);

    private final class_310 client;
    private final GuiRenderManager settingsStore;
    private final DeferredRenderQueue renderPipeline;
    private final ResponseDispatcher hudEventBus;
    private final MessageSender bufferRegistry;

    /**
     * Created by getActiveRenderer from config.type and cleared by onTick, so a changed type takes
     * effect on the next draw.
     */
    private CrosshairRenderer renderer = null;
    /**
     * Draws the dot. It is assigned only together with renderer in getActiveRenderer, so
     * getActiveRenderer must run before this field is used.
     */
    private CrosshairRenderer outlineRenderer = null;
    /**
     * Updated each tick end by the listener registered in update2 when custom_hud is loaded. While
     * true, shouldRender returns false and draws nothing.
     */
    private boolean customHudOverride = false;
    /**
     * Kept in step by the listener that updateHudSelection registers. While true, shouldRender
     * skips drawing but still returns true.
     */
    private boolean hudSelectionVisible = false;

    /**
     * Indices of lit pixels. saveCrosshairPixels refills this same set in place rather than
     * replacing it.
     */
    private Set<Integer> crosshairPixels;
    private final File configFile;
    /**
     * Both texture and handle are released and recreated together by rebuildCrosshairTexture, and
     * both are null only during a rebuild.
     */
    private Texture drawnTexture;
    private ManagedTexture drawnTextureHandle;
    private final CrosshairTargetClassifier targetClassifier;
    /**
     * Lazily created by ensureVisibility and set back to null by onTick.
     */
    private CrosshairVisibility visibility;

    @Inject
    CrosshairModule(class_310 client, GuiRenderManager settingsStore, DeferredRenderQueue renderPipeline, @CoreModule.MiscDirectory Path path, @NotNull ResponseDispatcher hudEventBus, @NotNull MessageSender bufferRegistry) {
        this.client = client;
        this.settingsStore = settingsStore;
        this.renderPipeline = renderPipeline;
        this.hudEventBus = hudEventBus;
        this.configFile = path.resolve("custom_crosshair.json").toFile();

        // Any failure while opening or parsing the file, including a missing file, leaves an empty
        // set. An empty set yields a fully transparent texture.
        try {
            FileResource entryPoint = ResourceSources.ofFile(configFile);
            this.crosshairPixels = entryPoint.read(new TypeToken<HashSet<Integer>>(){}.getType());
            entryPoint.close();
        } catch (Exception e) {
            this.crosshairPixels = new HashSet<>();
        }
        // Must come after crosshairPixels is assigned, because the rebuild reads every index from
        // it.
        this.rebuildCrosshairTexture();

        this.bufferRegistry = bufferRegistry;
        // The frontend receives the loaded pixels as a list. The order follows the set's iteration
        // order.
        this.bufferRegistry.sendToFrontend(new CustomCrosshairPayload(crosshairPixels.stream().collect(Collectors.toList())));
        this.targetClassifier = new CrosshairTargetClassifier(client);
    }

    /**
     * Binds the visibility rules to the current config object. It runs before every use of
     * visibility, because onTick may have cleared it.
     */
    private void ensureVisibility() {
        if (visibility == null) {
            visibility = new CrosshairVisibility(client, config);
        }
    }

    /**
     * Each call registers one more listener. The listener sets hudSelectionVisible to whether the
     * open pages include HUD_SELECTION.
     */
    public void updateHudSelection() {
        PageUpdateListener.listeners.register(openPages -> hudSelectionVisible = openPages.contains(ScreenPage.HUD_SELECTION));
    }

    /**
     * A write failure is only logged: the in-memory set and the texture still change, so the new
     * pattern shows for the session even if it was not saved. Duplicate indices in the list
     * collapse in the set.
     */
    public void saveCrosshairPixels(List<Integer> pixels) {
        try (FileResource resource = ResourceSources.ofFile(this.configFile)) {
            resource.write(pixels);
        } catch (Exception e) {
            LOGGER.error("Failed to save custom crosshair", e);
        }
        crosshairPixels.clear();
        crosshairPixels.addAll(pixels);
        // The rebuild runs inside a GL error check that is labelled for reporting.
        ErrorGuard.runWithGlErrorCheck(
                this::rebuildCrosshairTexture,
                "Crosshair::updateCrosshair"
        );
    }

    public RenderLayer getActiveStyle() {
        if (this.getContext().invertColor) {
            return INVERTED_STYLE;
        }
        return NORMAL_STYLE;
    }

    /**
     * In the usual separate-blend order, the inverted factors give src·(1−dst)+dst·(1−src). For a
     * white source that is 1−dst, so a background channel of 0.2 is drawn as 0.8. Alpha takes the
     * source value unchanged.
     */
    public void configureBlend(RenderPipeline3.RenderPipelineBuilder builder) {
        if (this.getContext().invertColor) {
            builder.setBlendFunction(BlendFactor.ONE_MINUS_DST_COLOR, BlendFactor.ONE_MINUS_SRC_COLOR, BlendFactor.ONE, BlendFactor.ZERO);
        } else {
            builder.enableTranslucentBlend();
        }
    }

    public void rebuildCrosshairTexture() {
        // Release old GPU resources before creating new ones
        if (this.drawnTextureHandle != null) {
            MinecraftTextureManager.release(this.drawnTextureHandle.getLocation());
            this.drawnTextureHandle = null;
        }
        if (this.drawnTexture != null) {
            this.drawnTexture.close();
            this.drawnTexture = null;
        }

        // 15 × 15 texels at 4 bytes each is 900 bytes.
        ByteBuffer pixelBuffer = BufferAllocator.allocate(CROSSHAIR_SIZE * CROSSHAIR_SIZE * 4);
        for (int i = 0; i < CROSSHAIR_SIZE * CROSSHAIR_SIZE; i++) {
            if (this.crosshairPixels.contains(i)) {
                // A lit index writes all four bytes as 0xFF, which is opaque white. Any other
                // index writes zeros, which is fully transparent.
                pixelBuffer.putInt(0xFFFFFFFF);
            } else {
                pixelBuffer.putInt(0);
            }
        }
        // Resets position to 0 with a limit of 900, so the upload reads the buffer from its start.
        pixelBuffer.flip();

        // Nearest sampling with clamp-to-edge keeps each drawn pixel a hard-edged square when
        // scaled.
        this.drawnTexture = Texture.create(
                "drawn_crosshair",
                RhiTextureDesc.texture2D(CROSSHAIR_SIZE, CROSSHAIR_SIZE, InternalFormat.RGBA8)
                        .build(),
                SamplerDescriptor.NEAREST_CLAMP_TO_EDGE
        );
        this.drawnTexture.upload7(PixelFormat.RGBA, ComponentType.UNSIGNED_BYTE, pixelBuffer);
        this.drawnTextureHandle = MinecraftTextureManager.importTexture("drawn_crosshair", this.drawnTexture)
                .setBlur(false)
                .build();

        // A nonzero GL error is only logged. The texture and handle just built stay in place.
        int errorCode = GL11.glGetError();
        if (errorCode != 0) {
            LOGGER.error("Error while uploading a custom crosshair: " + errorCode);
        }
    }

    /**
     * Returns the handle from the latest rebuild, which is replaced each time saveCrosshairPixels
     * runs.
     */
    public ManagedTexture getCrosshairTexture() {
        return this.drawnTextureHandle;
    }

    @Override
    public void update2() {
        // Hands this module to a listener, which is how saveCrosshairPixels can be reached.
        this.hudEventBus.dispatch(new SaveCustomCrosshairListener(this));
        if (FabricLoader.getInstance().isModLoaded("custom_hud")) {
            TickEvents.clientTicks.register(phase -> {
                if (this.isLoaded() && phase == TickEvents.TickPhase.END) {
                    // Only a String share changes the flag: any value other than "normal" turns
                    // the override on. A missing or non-string value leaves the flag as it was.
                    if (FabricLoader.getInstance().getObjectShare().get("customhud:crosshair") instanceof String s) {
                        this.customHudOverride = !s.equals("normal");
                    }
                }
            });
        }
    }

    /**
     * ensureVisibility must run first, because drawCrosshair dereferences visibility.
     */
    @Override
    public void render(HudRenderState state) {
        this.ensureVisibility();
        this.drawCrosshair(state);
    }

    private void drawCrosshair(HudRenderState state) {
        SceneSink renderer = state.getModelRenderer();
        GuiMatrixStack ds = ((GuiMatrixStack) state.getRenderSource());
        RenderLayer renderStyle = this.getActiveStyle();

        // Draws at 0,0 relative to the state's own matrix stack. Calling getActiveRenderer here
        // also guarantees that outlineRenderer exists on the next line.
        this.getActiveRenderer().render(renderer, ds, renderStyle, 0, 0, this.getCrosshairColor());
        if (this.visibility.shouldDrawDot()) {
            this.outlineRenderer.render(renderer, ds, renderStyle, 0, 0, this.config.dotColor.getCurrentRgb());
        }
    }

    /**
     * Returns true whenever the module is loaded and not overridden, even when nothing was drawn.
     * The actual draw happens here as a side effect, through drawCrosshairAt at the display
     * centre.
     */
    public boolean shouldRender() {
        if (this.isLoaded() && !this.customHudOverride) {
            this.ensureVisibility();
            if (this.visibility.shouldDrawCrosshair()) {
                if (!this.hudSelectionVisible) {
                    // With removeInPerspective1 set, either of the two listed class_5498 values
                    // returns early without drawing. Any other value falls through and draws.
                    if (this.config.removeInPerspective1) {
                        class_5498 type = this.client.field_1690.method_31044();
                        if (type.equals(class_5498.field_26665) || (type.equals(class_5498.field_26666))) {
                            return true;
                        }
                    }

                    this.drawCrosshairAt(Display.getCenterX(), Display.getCenterY());
                }
            }
            return true;
        }
        return false;
    }

    /**
     * When the current screen is an OverlayScreen, the crosshair is queued after the post blur,
     * otherwise before the pre blur.
     */
    private RenderPhase getRenderPhase() {
        return this.client.field_1755 instanceof OverlayScreen
                ? RenderPhase.GUI_BEFORE_POST_BLUR
                : RenderPhase.GUI_BEFORE_PRE_BLUR;
    }

    private void drawCrosshairAt(int centerX, int centerY) {
        // Uses a fresh stack at depth 10 with a 0.01 offset instead of a HUD state's stack, and
        // sends geometry to the renderer for the chosen phase.
        GuiMatrixStack ds = new GuiMatrixStack();
        ds.translate6(0.01F, 0.01F);
        ds.setDepth(10);
        RenderLayer renderStyle = this.getActiveStyle();
        RenderPhase renderPhase = this.getRenderPhase();
        SceneSink renderer = this.renderPipeline.forFrame(renderPhase);

        this.getActiveRenderer().render(renderer, ds, renderStyle, centerX, centerY, this.getCrosshairColor());
        if (this.visibility.shouldDrawDot()) {
            this.outlineRenderer.render(renderer, ds, renderStyle, centerX, centerY, this.config.dotColor.getCurrentRgb());
        }
    }

    /**
     * With ignoreGuiScale set, the scale cancels the GUI scale relative to 2. A GUI scale of 4
     * gives 0.5, and a GUI scale of 2 gives 1.
     */
    public float getScale() {
        return this.config.ignoreGuiScale ? (float) (2d / WindowHelper.getGuiScale()) : 1;
    }

    /**
     * A size of 5, the default, gives 15 units. The maximum of 50 gives 150, and 0 gives 0.
     */
    public double getCrosshairSize() {
        return this.config.size / 5D * CROSSHAIR_SIZE;
    }

    /**
     * Starts from the chroma colour sampled at 0,0. With colorAllyEnemy set, an ALLY or ENEMY
     * relation replaces it, and NEUTRAL keeps it.
     */
    public int getCrosshairColor() {
        int color = this.config.color.getRgbAt(0, 0);
        if (this.config.colorAllyEnemy) {
            CrosshairTargetClassifier.TargetRelation relation = this.targetClassifier.getTargetRelation();
            if (relation == CrosshairTargetClassifier.TargetRelation.ALLY) {
                color = this.config.allyColor.getRGB();
            } else if (relation == CrosshairTargetClassifier.TargetRelation.ENEMY) {
                color = this.config.enemyColor.getRGB();
            }
        }
        return color;
    }

    /**
     * A thickness of 1, the minimum, gives 0.5.
     */
    public float getHalfOutlineThickness() {
        return this.config.outlineThickness / 2f;
    }

    public int getOutlineColor() {
        // Samples the outline chroma at 10,10, whereas getCrosshairColor samples at 0,0.
        return this.config.outlineColor.getRgbAt(10, 10);
    }

    /**
     * Every branch returns config.gap except one: a non-empty held item equal to
     * class_1802.field_8102, with disableBowZoom off.
     */
    public double getCrosshairGap() {
        class_1657 player = this.client.field_1724;
        if (this.client.field_1724 != null && !player.method_7325()) {
            class_1799 heldItem = player.method_6047();
            if (!heldItem.method_7960() && !this.config.disableBowZoom) {
                int useDuration = player.method_6014();
                if (heldItem.method_7909() != class_1802.field_8102) {
                    return this.config.gap;
                } else {
                    // The fraction is (method_7881 result − useDuration)/20, forced to 1 when
                    // useDuration is 0 or the fraction exceeds 1.
                    float chargeFraction = (heldItem.method_7909().method_7881(heldItem, null) - useDuration) / 20.0F;
                    if (useDuration == 0 || chargeFraction > 1) {
                        chargeFraction = 1;
                    }

                    // With gap 3, a fraction of 0.5 gives 3 + 0.5 × 8 × 2 = 11. A fraction of 0
                    // gives 19, and a fraction of 1 gives 3.
                    return this.config.gap + (1 - chargeFraction) * (this.config.gap + 5) * 2f;
                }
            } else {
                return this.config.gap;
            }
        } else {
            return this.config.gap;
        }
    }

    @Nullable
    public class_1297 getTargetEntity() {
        return this.client.field_1692;
    }

    /**
     * Both sizes are 0, so the renderers' geometry does not depend on these bounds.
     */
    @Override
    public int getRenderWidth() {
        return 0;
    }

    @Override
    public int getRenderHeight() {
        return 0;
    }

    /**
     * Also drops visibility. The next render or shouldRender rebuilds both from the current
     * config, and outlineRenderer is replaced together with renderer.
     */
    @Override
    public void onTick() {
        this.renderer = null;
        this.visibility = null;
    }

    private CrosshairRenderer createRenderer() {
        return this.createRendererFor(this.config.type);
    }

    /**
     * DEFAULT and any unlisted constant use TextureCrosshairRenderer. DRAWN maps to
     * ItemCrosshairRenderer.
     */
    private CrosshairRenderer createRendererFor(CrosshairSettings.CrosshairType type) {
        switch (type) {
            case CROSS:
                return new BoxCrosshairRenderer(this);
            case CIRCLE:
                return new CircleCrosshairRenderer(this);
            case SQUARE:
                return new ScaledCrosshairRenderer(this);
            case DRAWN:
                return new ItemCrosshairRenderer(this);
            case ARROW:
                return new DiagonalCrosshairRenderer(this);
            case DEFAULT:
            default:
                return new TextureCrosshairRenderer(this);
        }
    }

    /**
     * Creates the shape renderer and the dot renderer together on first use after construction or
     * after onTick.
     */
    private CrosshairRenderer getActiveRenderer() {
        if (this.renderer == null) {
            this.renderer = this.createRenderer();
            this.outlineRenderer = new SimpleCrosshairRenderer(this);
        }
        return this.renderer;
    }

    public static class CrosshairSettings extends ModuleConfig {

        @SortOrder(0)
        public NamedEntry crosshairTitle = new NamedEntry("feather.titles.crosshair");

        @Setting(
                key = "type",
                label = "feather.commonterm.type",
                defaultValue = "cross",
                order = @SortOrder(1)
        )
        public CrosshairType type;

        @Setting(
                key = "ignoreGuiScale",
                label = "feather.modules.crosshair.ignoreGuiScale",
                defaultValue = "true",
                order = @SortOrder(2)
        )
        public boolean ignoreGuiScale;

        /**
         * The stored key is "size2", not the field name, so values saved under any other key are
         * not read into this field.
         */
        @Setting(
                key = "size2",
                label = "feather.modules.crosshair.size",
                defaultValue = "5",
                order = @SortOrder(3)
        )
        @Limit(max = 50)
        public int size;

        @Setting(
                key = "gap",
                label = "feather.modules.crosshair.gap",
                defaultValue = "3",
                order = @SortOrder(4)
        )
        @Limit(max = 50)
        public int gap;

        @Setting(
                key = "thickness",
                label = "feather.commonterm.thickness",
                defaultValue = "1",
                order = @SortOrder(5)
        )
        @Limit(min = 1, max = 50)
        public int thickness;

        /**
         * Defaults for ChromaColor fields have one more leading part than those for the plain
         * Color fields below.
         */
        @Setting(
                key = "color",
                label = "feather.commonterm.color",
                defaultValue = "false/255/255/255/255",
                order = @SortOrder(6)
        )
        public ChromaColor color;

        @Setting(
                key = "invertColor",
                label = "feather.modules.crosshair.invertColor",
                defaultValue = "false",
                order = @SortOrder(7)
        )
        public boolean invertColor;

        @Setting(
                key = "colorAllyEnemy",
                label = "feather.modules.crosshair.colorAllyEnemy",
                defaultValue = "false",
                order = @SortOrder(8)
        )
        public boolean colorAllyEnemy;

        /**
         * Shown only while colorAllyEnemy is set, which is also the only case in which
         * getCrosshairColor reads it.
         */
        @Setting(
                key = "allyColor",
                label = "feather.modules.crosshair.allyColor",
                defaultValue = "0/255/0/255",
                visibleWhen = @VisibleWhen(key = "colorAllyEnemy"),
                order = @SortOrder(9)
        )
        public Color allyColor;

        @Setting(
                key = "enemyColor",
                label = "feather.modules.crosshair.enemyColor",
                defaultValue = "255/0/0/255",
                visibleWhen = @VisibleWhen(key = "colorAllyEnemy"),
                order = @SortOrder(10)
        )
        public Color enemyColor;

        @SortOrder(10)
        public NamedEntry dotTitle = new NamedEntry("feather.titles.dot");

        @Setting(
                key = "dot",
                label = "feather.modules.crosshair.dot",
                order = @SortOrder(11)
        )
        public boolean dot;

        @Setting(
                key = "dotColor",
                label = "feather.modules.crosshair.dotColor",
                defaultValue = "false/255/255/255/255",
                order = @SortOrder(12)
        )
        public ChromaColor dotColor;

        @SortOrder(20)
        public NamedEntry outlineTitle = new NamedEntry("feather.titles.outline");

        @Setting(
                key = "outline",
                label = "feather.commonterm.outline",
                defaultValue = "true",
                order = @SortOrder(21)
        )
        public boolean outline;

        @Setting(
                key = "outlineThickness",
                label = "feather.commonterm.thickness",
                defaultValue = "1",
                order = @SortOrder(22)
        )
        @Limit(min = 1, max = 50)
        public int outlineThickness;

        @Setting(
                key = "outlineColor",
                label = "feather.commonterm.color",
                defaultValue = "false/0/0/0/255",
                order = @SortOrder(23)
        )
        public ChromaColor outlineColor;

        @SortOrder(30)
        public NamedEntry dynamicTitle = new NamedEntry("feather.titles.dynamicCrosshair");

        @Setting(
                key = "disableWhenRestricted",
                label = "feather.commonterm.disableWhenRestricted",
                defaultValue = "true",
                order = @SortOrder(31)
        )
        public boolean disableWhenRestricted;

        /**
         * Read by shouldRender under the stored key "removeCrosshairInPerspective1".
         */
        @Setting(
                key = "removeCrosshairInPerspective1",
                label = "feather.modules.crosshair.removeCrosshairInPerspective",
                defaultValue = "true",
                order = @SortOrder(32)
        )
        public boolean removeInPerspective1;

        @Setting(
                key = "disableBowZoom",
                label = "feather.modules.crosshair.disableBowZoom",
                defaultValue = "false",
                order = @SortOrder(33)
        )
        public boolean disableBowZoom;

        /**
         * When set, CrosshairVisibility hides the crosshair while looking at nothing, unless
         * overrideDisableWithTool applies while a weapon is held.
         */
        @Setting(
                key = "disableWhenWithoutTarget",
                label = "feather.modules.crosshair.disableWhenWithoutTarget",
                defaultValue = "false",
                order = @SortOrder(34)
        )
        public boolean disableWhenWithoutTarget;

        @Setting(
                key = "overrideDisableWithTool",
                label = "feather.modules.crosshair.overrideDisableWithTool",
                defaultValue = "false",
                order = @SortOrder(35)
        )
        public boolean overrideDisableWithTool;

        @Setting(
                key = "disableDotWhenUnsuitableTool",
                label = "feather.modules.crosshair.disableDotWhenUnsuitableTool",
                defaultValue = "false",
                order = @SortOrder(36)
        )
        public boolean disableDotWhenUnsuitableTool;

        @Setting(
                key = "disableDotWhenNoCritMob",
                label = "feather.modules.crosshair.disableDotWhenNoCritMob",
                defaultValue = "false",
                order = @SortOrder(37)
        )
        public boolean disableDotWhenNoCritMob;

        /**
         * Always returns true, whatever the other settings hold.
         */
        @Override
        public Boolean getRenderFlag() {
            return true;
        }

        /**
         * Each option key is the string stored in config. The "cross" default of the type setting
         * selects CROSS.
         */
        public static enum CrosshairType {
            @Option(key = "cross", label = "feather.commonterm.cross")
            CROSS,
            @Option(key = "circle", label = "feather.modules.crosshair.CrosshairType.circle")
            CIRCLE,
            @Option(key = "square", label = "feather.modules.crosshair.CrosshairType.square")
            SQUARE,
            @Option(key = "default", label = "feather.commonterm.default")
            DEFAULT,
            @Option(key = "drawn", label = "feather.modules.crosshair.CrosshairType.drawn")
            DRAWN,
            @Option(key = "arrow", label = "feather.modules.crosshair.CrosshairType.arrow")
            ARROW
        }
    }
}
