/*
 * Draws the configured crosshair style on the HUD and in a GUI preview, and opens a menu for two
 * pixel-drawn crosshairs stored as JSON files. Renderers are created lazily from crosshairType and
 * reachableType, and getActiveRenderer switches to the reachable one when differentReachable is on
 * and minecraft.field_1692 is non-null. A dot renderer is drawn on top whenever the
 * InteractionChecker reports shouldBlockInput. onReload drops the default renderer and the checker
 * so the next render rebuilds them from the current config. Renderers are constructed with this
 * module, and getters such as getRenderColor, getScale and getDynamicGap derive their values from
 * config and player state.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.rendergraph.scene.ISceneCollector;

import java.awt.Color;
import java.nio.file.Path;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_310;
import net.minecraft.class_5498;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

@Singleton
@ThemeBinding(
        primaryType = ModuleType.CROSSHAIR,
        secondaryType = @ModuleInfo2(translationKey = "wish.modulename.crosshair", iconUrl = "https://assets.client.example/assets/game/mods/crosshair.svg",
                description = "wish.moduledescription.customcrosshair",
                sides = Module.Category.PVP))
public class CrosshairModule extends ModBase<CrosshairModule.CrosshairSettings> implements PreviewableModule {

    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("Crosshair");
    /**
     * The two states differ only in blend state; getRenderState returns invertedRenderState while
     * invertColor is set.
     */
    public static final RenderState normalRenderState = new RenderState(DepthState.ALWAYS_READ_ONLY, BlendState.ALPHA_BLEND,
            ColorComponents.ALL, true);

    public static final RenderState invertedRenderState = new RenderState(DepthState.ALWAYS_READ_ONLY, BlendState.INVERT_BLEND,
            ColorComponents.ALL, true);

    private final class_310 minecraft;
    private final MinecraftGuiRenderManager renderManager;
    /**
     * Supplies a fresh scene collector for the chosen render phase on each renderCrosshair call.
     */
    private final PhaseSceneQueue sceneStorage;
    private final RenderGraphService messagingHandler;
    private final MessageSender outgoingMessagingHandler;
    private final WishScreenRouter router;

    /**
     * These three stay null until the first getActiveRenderer call and are rebuilt together after
     * onReload clears defaultRenderer.
     */
    private       CrosshairRenderer2 dotRenderer      = null;
    private       CrosshairRenderer2 defaultRenderer = null;
    private       CrosshairRenderer2 reachableRenderer = null;
    /**
     * Set by the tick listener, which is registered only when the custom_hud mod is loaded; true
     * when its shared crosshair value is a string other than "normal", and then renderIfVisible
     * returns false.
     */
    private       boolean       customHudActive       = false;
    /**
     * Changes only after subscribeHudSelection has registered its listener; while true,
     * renderIfVisible returns true without drawing.
     */
    private       boolean       hudSelectionOpen       = false;

    /**
     * Backed by custom_crosshair.json and custom_crosshair_reachable.json in the misc directory;
     * selectCrosshairData picks between them by the reachable flag.
     */
    private final DrawnCrosshairRenderer.CrosshairData crosshairData;
    private final DrawnCrosshairRenderer.CrosshairData reachableCrosshairData;
    /**
     * Null until updateReachable first runs, and handleMessage writes into it, so a message
     * arriving before any crosshair option slug change has no data to update.
     */
    private       DrawnCrosshairRenderer.CrosshairData currentCrosshairData;

    private final TargetRelationResolver allegianceTracker;

    private InteractionChecker crosshairState;

    /**
     * The interaction checker is built lazily with the current config and rebuilt after onReload
     * sets it to null.
     */
    private void ensureState() {
        if (crosshairState == null) {
            crosshairState = new InteractionChecker(minecraft, config);
        }
    }

    @Inject
    CrosshairModule(class_310 minecraft,
                    MinecraftGuiRenderManager renderManager, PhaseSceneQueue sceneStorage,
                    @FeatherPathModule.MiscDir Path miscPath,
                    RenderGraphService messagingHandler, MessageSender outgoingMessagingHandler, WishScreenRouter router) {
        this.minecraft = minecraft;
        this.renderManager = renderManager;
        this.sceneStorage = sceneStorage;
        this.messagingHandler = messagingHandler;
        this.outgoingMessagingHandler = outgoingMessagingHandler;
        this.router = router;

        this.crosshairData = new DrawnCrosshairRenderer.CrosshairData(miscPath.resolve("custom_crosshair.json"));
        this.reachableCrosshairData = new DrawnCrosshairRenderer.CrosshairData(miscPath.resolve("custom_crosshair_reachable.json"));

        this.allegianceTracker = new TargetRelationResolver(minecraft);
    }

    /**
     * Each call adds another listener; hudSelectionOpen follows whether the current page hierarchy
     * contains HUD_SELECTION.
     */
    public void subscribeHudSelection() {
        PageListener.LISTENERS.subscribe(pageHierarchy -> {
            this.hudSelectionOpen = pageHierarchy.contains(HubPage.HUD_SELECTION);
        });
    }

    public void handleMessage(CustomCrosshairSettings value) {
        currentCrosshairData.handleUpdate(value);
    }

    public DrawnCrosshairRenderer.CrosshairData selectCrosshairData(boolean reachable) {
        return reachable ? this.reachableCrosshairData : this.crosshairData;
    }

    public RenderState getRenderState() {
        if (getSettings().invertColor) {
            return invertedRenderState;
        }
        return normalRenderState;
    }

    /**
     * Makes the same invertColor choice as getRenderState, so a pipeline built here blends the
     * same way as the chosen RenderState.
     */
    public void configureBlend(RenderPipeline3.Builder builder) {
        if (getSettings().invertColor) {
            builder.setBlendFactors(BlendFactor.ONE_MINUS_DST_COLOR, BlendFactor.ONE_MINUS_SRC_COLOR, BlendFactor.ONE, BlendFactor.ZERO);
        } else {
            builder.enableAlphaBlending();
        }
    }


    @Override
    public void initialize() {
        // A null argument opens the non-reachable screen; a non-null argument must be a Boolean,
        // or the cast throws.
        router.register(WishUiDestination.CROSSHAIR, argument -> Screens2.crosshairScreen(argument != null && (boolean) argument));

        messagingHandler.register(new SaveCrosshairHandler(this));

        // Without this mod, no listener is registered and customHudActive stays false.
        if (FabricLoader.getInstance().isModLoaded("custom_hud")) {

            TickEvents.TICK_LISTENERS.subscribe(phase -> {
                // Work is skipped while the module is disabled and runs only in the END phase, so
                // the shared value is read once per tick.
                if (!this.isEnabled3() || phase != TickEvents.Phase.END) {
                    return;
                }

                Object value = FabricLoader.getInstance().getObjectShare().get("customhud:crosshair");

                // Non-string values, including null, leave customHudActive unchanged.
                if (value instanceof String crosshairValue) {
                    this.customHudActive = !crosshairValue.equals("normal");
                }
            });
        }
    }

    @Override
    public void onSlugChanged(@NotNull String slug) {
        super.onSlugChanged(slug);

        // Only the two drawn-crosshair option slugs open the editor, the first with the default
        // data and the second with the reachable data; other slugs are handled only by super.
        if(slug.equals(config.drawCrosshairOption.getSlug())) {
            updateReachable(false);
        } else if(slug.equals(config.drawCrosshairReachableOption.getSlug())) {
            updateReachable(true);
        }
    }

    private void updateReachable(boolean reachable) {
        // currentCrosshairData, which SAVE_CUSTOM_CROSSHAIR writes, switches on every route, native
        // or web. The pixels are sent before the open-menu message so the menu already has its data.
        DrawnCrosshairRenderer.CrosshairData crosshairData1 = selectCrosshairData(reachable);
        currentCrosshairData = crosshairData1;
        router.route(WishUiDestination.CROSSHAIR,reachable, () -> {
            this.outgoingMessagingHandler.sendToFrontend(crosshairData1.copyPixels());
            this.outgoingMessagingHandler.sendToFrontend(new OpenCrosshairMenuProvider());
        });
    }

    public void applyState(GuiContext guiFrameContext) {
        // Must run first because renderFrame dereferences crosshairState.
        ensureState();
        renderFrame(guiFrameContext);
    }

    private void renderFrame(GuiContext guiContext) {
        ISceneCollector sceneCollector = guiContext.getSceneCollector();
        ZLayerMatrixStack matrixStack = guiContext.getMatrixStack();
        RenderState state = getRenderState();
        // Draws at origin 0, 0 into the GUI context's own collector; getActiveRenderer must run
        // before the dot check because it is what creates dotRenderer.
        getActiveRenderer().render(sceneCollector, matrixStack, state, 0, 0, getRenderColor());
        if (this.crosshairState.shouldBlockInput()) {
            this.dotRenderer.render(sceneCollector, matrixStack, state, 0, 0, this.config.dotColor.getChromaRgb());
        }
    }

    /**
     * Returns false only when the module is disabled or the custom HUD crosshair is active; every
     * other path returns true, including the paths that draw nothing.
     */
    public boolean renderIfVisible(ZLayerMatrixStack matrixStack) {
        if (!this.isEnabled3() || this.customHudActive) {
            return false;
        }

        this.ensureState();

        // Nothing is drawn when the checker reports canAttack false or the HUD selection page is
        // open.
        if (!this.crosshairState.canAttack() || this.hudSelectionOpen) {
            return true;
        }

        if (this.config.removeCrosshairInPerspective) {
            // With removeCrosshairInPerspective on, a camera type equal to class_5498.field_26665
            // or field_26666 suppresses drawing.
            class_5498 cameraType = this.minecraft.field_1690.method_31044();

            if (cameraType.equals(class_5498.field_26665) || cameraType.equals(class_5498.field_26666)) {
                return true;
            }
        }
        // The renderers receive the framebuffer size, not a GUI-scaled size.
        final int screenWidth = WindowInfo.getFramebufferWidth();
        final int screenHeight = WindowInfo.getFramebufferHeight();

        this.renderCrosshair(matrixStack, screenWidth, screenHeight);
        return true;
    }

    /**
     * Inside the HUD editor the crosshair goes to GUI_BEFORE_POST_BLUR; elsewhere it goes to the
     * HUD phase below blur.
     */
    private RenderPhase getRenderPhase() {
        if(MinecraftHelper.getCurrentScreen() instanceof HudEditorScreen) {
            return RenderPhase.GUI_BEFORE_POST_BLUR;
        }
        return RenderPhase.hudBelowBlur();
    }

    private void renderCrosshair(ZLayerMatrixStack matrixStack, int screenWidth, int screenHeight) {
        // The 0.01 offset and z layer 10 apply only until the pop at the end of this method; the
        // dot check repeats renderFrame's.
        matrixStack.pushMatrix();
        matrixStack.translate(0.01f,0.01f);
        matrixStack.setZLayer(10);
        RenderState state = getRenderState();
        RenderPhase renderPhase = getRenderPhase();
        ISceneCollector sceneCollector = this.sceneStorage.createCollector(renderPhase);
        getActiveRenderer()
                .render(sceneCollector, matrixStack, state, screenWidth, screenHeight, getRenderColor());
        if (this.crosshairState.shouldBlockInput()) {
            this.dotRenderer.render(sceneCollector, matrixStack, state, screenWidth, screenHeight, this.config.dotColor.getChromaRgb());
        }
        matrixStack.popMatrix();
    }

    /**
     * With ignoreGuiScale on, the result is 2 / GUI scale: scale 4 gives 0.5, scale 2 gives 1,
     * scale 1 gives 2; otherwise it is 1.
     */
    public float getScale() {
        return this.config.ignoreGuiScale ? (float) (2.0 / WindowInfo.getGuiScale()) : 1F;
    }

    /**
     * size / 5 * 15: the default 5 gives 15, 10 gives 30, and the range limit of 50 gives 150.
     */
    public double getSizeScale() {
        double vanillaCrosshairSize = 15d;
        return this.config.size / 5d * vanillaCrosshairSize;
    }

    /**
     * Starts from the configured color sampled at (0, 0); with colorAllyEnemy on, ALLY and ENEMY
     * relations replace it, and any other relation keeps the base color.
     */
    public int getRenderColor() {
        int renderColor = this.config.color.colorAt(0, 0);

        if (this.config.colorAllyEnemy) {
            TargetRelationResolver.Relation allegiance = this.allegianceTracker.resolveRelation();

            if (allegiance == TargetRelationResolver.Relation.ALLY) {
                renderColor = this.config.allyColor.getRGB();
            } else if (allegiance == TargetRelationResolver.Relation.ENEMY) {
                renderColor = this.config.enemyColor.getRGB();
            }
        }

        return renderColor;
    }

    /**
     * Half the outline thickness: 1 gives 0.5, 3 gives 1.5.
     */
    public float getOutlineOffset() {
        return this.config.outlineThickness / 2f;
    }

    /**
     * Samples the outline color at (10, 10), while getRenderColor samples its color at (0, 0).
     */
    public int getOutlineColor() {
        return this.config.outlineColor.colorAt(10, 10);
    }

    /**
     * Returns config.gap unchanged when there is no player, method_7325 is true, the held item's
     * method_7960 is true, disableBowZoom is on, or the item's method_7909 is not
     * class_1802.field_8102.
     */
    public double getDynamicGap() {
        class_1657 player;
        if (this.minecraft.field_1724 == null || (player = this.minecraft.field_1724).method_7325()) {
            return this.config.gap;
        }
        class_1799 item = player.method_6047();
        if (item.method_7960() || this.config.disableBowZoom) {
            return this.config.gap;
        }
        int itemRemainingTicks = player.method_6014();
        if (item.method_7909() != class_1802.field_8102) {
            return this.config.gap;
        }
        // bowExtension is method_7881 minus the remaining ticks, divided by 20; when 10 ticks have
        // passed it is 0.5, and it is clamped to 1 once it goes above 1 or no ticks remain.
        float bowExtension = (float) (item.method_7909().method_7881(item, null) - itemRemainingTicks) / 20.0f;
        if (itemRemainingTicks == 0 || bowExtension > 1.0f) {
            bowExtension = 1.0f;
        }
        // With gap 3: extension 0 gives 3 + 1 * 8 * 2 = 19, extension 0.5 gives 3 + 0.5 * 16 = 11,
        // and extension 1 gives 3.
        return (float) this.config.gap + (1.0f - bowExtension) * ((float) this.config.gap + 5.0f) * 2.0f;
    }

    @Override
    public int width() {
        return 0;
    }

    @Override
    public int height() {
        return 0;
    }

    /**
     * Nothing is rebuilt here; the next render call recreates both from whatever config is current
     * at that time.
     */
    @Override
    public void onReload() {
        this.defaultRenderer = null;
        this.crosshairState = null;
    }


    /**
     * Only DRAWN uses the passed crosshair data; DEFAULT and any unlisted type fall through to
     * CrosshairHud.
     */
    private CrosshairRenderer2 createRenderer(CrosshairSettings.CrosshairType crosshairType, DrawnCrosshairRenderer.CrosshairData crosshairData) {
        switch (crosshairType) {
            case CROSS -> { return new CrosshairRenderer3(this);}
            case CROSS_WITH_CORNER -> { return new CornerOutlineRenderer(this);}
            case CIRCLE -> { return new CrosshairRenderer(this); }
            case SQUARE -> { return new CrosshairElement(this); }
            case DRAWN -> { return new DrawnCrosshairRenderer(this, crosshairData); }
            case ARROW -> { return new RotatedGuiElement(this); }
            default -> {
                return new CrosshairHud(this);
            }
        }
    }

    /**
     * Only defaultRenderer is tested, so all three renderers are created together on the first
     * call after construction or after onReload.
     */
    private CrosshairRenderer2 getActiveRenderer() {
        if (this.defaultRenderer == null) {
            this.defaultRenderer = this.createRenderer(this.config.crosshairType, this.crosshairData);
            this.reachableRenderer =  this.createRenderer(this.config.reachableType, this.reachableCrosshairData);
            this.dotRenderer = new SquareIconRenderer(this);
        }

        // When differentReachable is off, the default renderer is always used, whatever field_1692
        // holds.
        if(this.config.differentReachable && this.minecraft.field_1692 != null) {
            return reachableRenderer;
        }
        return this.defaultRenderer;
    }

    public static class CrosshairSettings extends ModuleConfig {

        @Order(value = 0)
        public ModDescriptor titleGeneral = new ModDescriptor("wish.titles.crosshair");

        @SettingInfo(key = "type", translationKey = "wish.commonterm.type", defaultValue = "cross", order = @Order(value = 1))
        public CrosshairType crosshairType;

        @Order(value = 2)
        @Dependency(key = "type", value = "drawn")
        public CrosshairOption drawCrosshairOption = new CrosshairOption("wish.modules.crosshair.drawCrosshair",
                "drawCrosshair");

        @SettingInfo(key = "ignoreGuiScale", translationKey = "wish.modules.crosshair.ignoreGuiScale", defaultValue = "true",
                order = @Order(value = 3))
        public boolean ignoreGuiScale;

        /**
         * Consumed through getSizeScale, which multiplies it by 3.
         */
        @SettingInfo(key = "size2", translationKey = "wish.modules.crosshair.size", defaultValue = "5",
                order = @Order(value = 4))
        @Range(max = 50)
        public int size;

        /**
         * Base gap returned by getDynamicGap, and also used in its growth term.
         */
        @SettingInfo(key = "gap", translationKey = "wish.modules.crosshair.gap", defaultValue = "3",
                order = @Order(value = 5))
        @Range(max = 50)
        public int gap;

        @SettingInfo(key = "thickness", translationKey = "wish.commonterm.thickness", defaultValue = "1",
                order = @Order(value = 6))
        @Range(min = 1, max = 50)
        public int thickness;

        /**
         * Default text has five slash-separated parts: the chroma flag, then four numbers.
         */
        @SettingInfo(key = "color", translationKey = "wish.commonterm.color", defaultValue = "false/255/255/255/255",
                order = @Order(value = 7))
        public ColorSetting color;

        @SettingInfo(key = "invertColor", translationKey = "wish.modules.crosshair.invertColor", defaultValue = "true",
                order = @Order(value = 8))
        public boolean invertColor;

        @SettingInfo(key = "colorAllyEnemy", translationKey = "wish.modules.crosshair.colorAllyEnemy", defaultValue = "false",
                order = @Order(value = 9))
        public boolean colorAllyEnemy;

        @SettingInfo(key = "allyColor", translationKey = "wish.modules.crosshair.allyColor", defaultValue = "0/255/0/255",
                dependsOn = @Dependency(key = "colorAllyEnemy"),
                order = @Order(value = 10))
        public Color allyColor;

        @SettingInfo(key = "enemyColor", translationKey = "wish.modules.crosshair.enemyColor", defaultValue = "255/0/0/255",
                dependsOn = @Dependency(key = "colorAllyEnemy"),
                order = @Order(value = 11))
        public Color enemyColor;

        @Order(value = 50)
        public ModDescriptor titleReachable = new ModDescriptor("wish.titles.croshairReachable");

        @SettingInfo(key = "differentReachable", translationKey = "wish.modules.crosshair.differentReachable", defaultValue = "true",
                order = @Order(value = 51))
        public boolean differentReachable;

        @SettingInfo(key = "reachableType", translationKey = "wish.commonterm.type", defaultValue = "crossWithCorner",
                dependsOn = @Dependency(key = "differentReachable"),
                order = @Order(value = 52))
        public CrosshairType reachableType;

        /**
         * Matched in onSlugChanged to open the editor for the reachable drawn crosshair.
         */
        @Order(value = 53)
        @Dependency(key = "reachableType", value = "drawn")
        public CrosshairOption drawCrosshairReachableOption = new CrosshairOption("wish.modules.crosshair.drawCrosshair",
                "drawCrosshairReachable");

        @Order(value = 100)
        public ModDescriptor titleDot = new ModDescriptor("wish.titles.dot");

        @SettingInfo(key = "dot", translationKey = "wish.modules.crosshair.dot",
                order = @Order(value = 101))
        public boolean dot;

        /**
         * Read through getChromaRgb each time the dot renderer draws.
         */
        @SettingInfo(key = "dotColor", translationKey = "wish.modules.crosshair.dotColor", defaultValue = "false/255/255/255/255",
                order = @Order(value = 102))
        public ColorSetting dotColor;

        @Order(value = 200)
        public ModDescriptor titleOutline = new ModDescriptor("wish.titles.outline");

        @SettingInfo(key = "outline", translationKey = "wish.commonterm.outline", defaultValue = "true",
                order = @Order(value = 201))
        public boolean outline;

        @SettingInfo(key = "outlineThickness", translationKey = "wish.commonterm.thickness", defaultValue = "1",
                order = @Order(value = 202))
        @Range(min = 1, max = 50)
        public int outlineThickness;

        @SettingInfo(key = "outlineColor", translationKey = "wish.commonterm.color", defaultValue = "false/0/0/0/255",
                order = @Order(value = 203))
        public ColorSetting outlineColor;

        @Order(value = 300)
        public ModDescriptor titleDynamic = new ModDescriptor("wish.titles.dynamicCrosshair");

        @SettingInfo(key = "disableWhenRestricted", translationKey = "wish.commonterm.disableWhenRestricted", defaultValue = "true",
                order = @Order(value = 301))
        public boolean disableWhenRestricted;

        @SettingInfo(key = "removeCrosshairInPerspective1", translationKey = "wish.modules.crosshair.removeCrosshairInPerspective", defaultValue = "true",
                order = @Order(value = 302))
        public boolean removeCrosshairInPerspective;

        @SettingInfo(key = "disableBowZoom", translationKey = "wish.modules.crosshair.disableBowZoom", defaultValue = "false",
                order = @Order(value = 303))
        public boolean disableBowZoom;

        @SettingInfo(key = "disableWhenWithoutTarget", translationKey = "wish.modules.crosshair.disableWhenWithoutTarget", defaultValue = "false",
                order = @Order(value = 304))
        public boolean disableWhenWithoutTarget;

        @SettingInfo(key = "overrideDisableWithTool", translationKey = "wish.modules.crosshair.overrideDisableWithTool", defaultValue = "false",
                order = @Order(value = 305))
        public boolean overrideDisableWithTool;

        @SettingInfo(key = "disableDotWhenUnsuitableTool", translationKey = "wish.modules.crosshair.disableDotWhenUnsuitableTool", defaultValue = "false",
                order = @Order(value = 306))
        public boolean disableDotWhenUnsuitableTool;

        @SettingInfo(key = "disableDotWhenNoCritMob", translationKey = "wish.modules.crosshair.disableDotWhenNoCritMob", defaultValue = "false",
                order = @Order(value = 307))
        public boolean disableDotWhenNoCritMob;

        public enum CrosshairType {
            @EnumOption(key = "cross", translationKey = "wish.commonterm.cross")
            CROSS,

            @EnumOption(key = "crossWithCorner", translationKey = "wish.modules.crosshair.CrosshairType.crossWithCorner")
            CROSS_WITH_CORNER,

            @EnumOption(key = "circle", translationKey = "wish.modules.crosshair.CrosshairType.circle")
            CIRCLE,

            @EnumOption(key = "square", translationKey = "wish.modules.crosshair.CrosshairType.square")
            SQUARE,

            @EnumOption(key = "default", translationKey = "wish.commonterm.default")
            DEFAULT,

            @EnumOption(key = "drawn", translationKey = "wish.modules.crosshair.CrosshairType.drawn")
            DRAWN,

            @EnumOption(key = "arrow", translationKey = "wish.modules.crosshair.CrosshairType.arrow")
            ARROW
        }

        /**
         * Always reports that the mod can render.
         */
        @Override
        public Boolean getCanRenderMod() {
            return true;
        }
    }
}
