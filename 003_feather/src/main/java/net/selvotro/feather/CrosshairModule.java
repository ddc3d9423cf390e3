/*
 * Drives the crosshair: it holds the settings, picks a renderer for the chosen style, and decides
 * each frame whether and how to draw. It also keeps a user-drawn 15 by 15 pixel grid. The
 * constructor loads that grid from custom_crosshair.json, uploads it as a texture and sends it to
 * the frontend. saveCrosshair, reached through SaveCrosshairAction, writes the grid back and
 * re-uploads it. Each frame, shouldRender or render calls renderCrosshair, which gets the lazily
 * built renderers and passes them the render state and color; listeners from registerListeners and
 * updateHudSelection set the hide flags that shouldRender reads.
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
import java.util.UUID;
import java.util.stream.Collectors;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.annotation.Nullable;
import net.selvotro.vendor.javax.inject.Inject;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1291;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1321;
import net.minecraft.class_1588;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1839;
import net.minecraft.class_1934;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_310;
import net.minecraft.class_3908;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_4587;
import net.minecraft.class_5498;
import net.minecraft.class_6880;

import org.jetbrains.annotations.NotNull;
import org.lwjgl.opengl.GL11;

@Singleton
@ModuleDefinition(
    type = ModuleType.CROSSHAIR,
    metadata =
        @ModuleMetadata(
            titleKey = "feather.modulename.crosshair",
            iconUrl = "https://assets.feathercdn.net/game/mods/crosshair.svg",
            descriptionKey = "feather.moduledescription.customcrosshair",
            category = ModCategory.PVP,
            cosmetic = Cosmetic.CROSSHAIR))
public class CrosshairModule extends Module<CrosshairModule.CrosshairSettings> implements Renderable2 {
    /**
     * Side length of the drawable grid, and also the base that getSize scales.
     */
    public static final int DRAW_SIZE = 15;
    /**
     * The depth test always passes and depth is never written, so the crosshair draws over
     * everything and hides nothing behind it. The two states differ only in their blend.
     */
    public static final LayoutKey normalRenderState =
        new LayoutKey(DepthState.ALWAYS_NO_WRITE, BlendState.ALPHA_BLEND, ColorMask.ALL);
    public static final LayoutKey invertedRenderState =
        new LayoutKey(
            DepthState.ALWAYS_NO_WRITE,
            BlendState.INVERT_BLEND,
            ColorMask.ALL);
    /**
     * Checked by isFallingForCrit: having this effect makes that check false.
     */
    private static final class_6880<class_1291> restrictingEffect = class_1294.field_5919;
    private final class_310 client;
    private final GuiBatchRenderer guiState;
    private final HudLayerRenderer renderBuffer;
    private final ComponentRegistry actionRegistry;
    private final WindowLauncher configSync;
    /**
     * Assigned only in getRenderer, together with renderer. renderCrosshair depends on getRenderer
     * running before it reads this field.
     */
    private CrosshairRenderer dotRenderer = null;
    private CrosshairRenderer renderer = null;
    /**
     * Set by the tick listener from the custom HUD object share. It keeps its last value while the
     * module is disabled or while the share holds no String.
     */
    private boolean hideForCustomHud = false;
    /**
     * Written only by the listener that updateHudSelection registers, so it stays false if that
     * method is never called.
     */
    private boolean hudSelectionOpen = false;
    /**
     * Grid indices in row-major upload order: index i is column i % 15 and row i / 15, so 16 is
     * (1, 1).
     */
    private Set<Integer> enabledPixels;
    private final File configFile;
    /**
     * Each upload closes and replaces it.
     */
    private FeatherTexture texture;

    @Inject
    CrosshairModule(
        class_310 client,
        GuiBatchRenderer guiState,
        HudLayerRenderer renderBuffer,
        @FeatherModule3.MiscDirQualifier Path modDir,
        @NotNull ComponentRegistry actionRegistry,
        @NotNull WindowLauncher configSync) {
        this.client = client;
        this.guiState = guiState;
        this.renderBuffer = renderBuffer;
        this.actionRegistry = actionRegistry;
        this.configFile = modDir.resolve("custom_crosshair.json").toFile();

        // Any failure while reading, including a missing file, leaves an empty grid rather than
        // failing construction.
        try {
            FileSource fileSource = Sources.fromFile(this.configFile);
            this.enabledPixels = fileSource.readAs(new TypeToken<HashSet<Integer>>() {
            }.getType());
            fileSource.close();
        } catch (Exception e) {
            this.enabledPixels = new HashSet<>();
        }

        // Runs even for an empty grid, so getTexture has a texture right after construction.
        this.uploadCrosshairTexture();
        this.configSync = configSync;
        // Sends the loaded indices as a list, so the frontend starts from the stored grid.
        this.configSync.openInFrontend(
            new CrosshairSetting(this.enabledPixels.stream().collect(Collectors.toList())));
    }

    /**
     * Each call adds one more listener. The flag follows whether the latest page set contains the
     * HUD selection page, and shouldRender skips drawing while it does.
     */
    public void updateHudSelection() {
        PageUpdateListener.EVENT.addListener(
            (pages) -> this.hudSelectionOpen = pages.contains(SidebarPage.HUD_SELECTION));
    }

    /**
     * A failed write is logged. The in-memory set and texture still change, so the new drawing
     * shows for this session even when it was not saved.
     */
    public void saveCrosshair(List<Integer> pixels) {
        // try-with-resources closes the source even when writeJson throws.
        try (FileSource source = Sources.fromFile(this.configFile)) {
            source.writeJson(pixels);
        } catch (Exception e) {
            FeatherLog.logger.error("Crosshair", "Failed to save custom crosshair: " + e);
        }

        // The set is cleared and refilled in place, so the set object that uploadCrosshairTexture
        // reads stays the same.
        this.enabledPixels.clear();
        this.enabledPixels.addAll(pixels);
        RenderMatrices.runWithErrorCheck(
            this::uploadCrosshairTexture,
            "Crosshair::updateCrosshair"
        );
    }

    /**
     * Must agree with configureBlend, so the draw state and the pipeline blend use the same
     * inversion choice.
     */
    public LayoutKey getRenderState() {
        return (((CrosshairSettings) this.getSettings()).invertColor)
            ? invertedRenderState
            : normalRenderState;
    }

    /**
     * In the inverted branch, a white crosshair gives a color of src·(1 − dst) + dst·(1 − src) = 1
     * − dst, the inverse of the pixels beneath. Alpha comes from the source alone.
     */
    public void configureBlend(RenderPipelineBuilder renderPipeline) {
        if (((CrosshairSettings) this.getSettings()).invertColor) {
            renderPipeline.setBlendFunctions(
                BlendFactor.ONE_MINUS_DST_COLOR,
                BlendFactor.ONE_MINUS_SRC_COLOR,
                BlendFactor.ONE,
                BlendFactor.ZERO);
        } else {
            renderPipeline.enableAlphaBlend();
        }
    }

    public void uploadCrosshairTexture() {
        if (this.texture != null) {
            this.texture.close();
        }

        ByteBuffer buffer = BufferUtil.allocateNativeBuffer(1024);

        // Writes one 32-bit value per cell in index order. -1 has every bit set, so all four RGBA
        // bytes are at maximum and the cell is opaque white; 0 leaves the cell fully transparent.
        for (int i = 0; i < 15 * 15; i++) {
            if (this.enabledPixels.contains(i)) {
                buffer.putInt(-1);
            } else {
                buffer.putInt(0);
            }
        }

        this.texture = FeatherTextures.createTextureFromPath(
            "drawn_crosshair",
            new FeatherTexture.TextureDescriptor(
                CrosshairModule.DRAW_SIZE,
                CrosshairModule.DRAW_SIZE,
                FeatherTexture.PixelFormat.RGBA8));
        this.texture.upload(new FeatherTexture.PixelData(buffer, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE));
        // Nearest filtering keeps each grid cell a hard-edged square when the 15 by 15 texture is
        // scaled up.
        this.texture.setFilter(GL11.GL_NEAREST);

        // A nonzero GL error after the upload is only logged, and the new texture is kept.
        int glError = GL11.glGetError();
        if (glError != 0) {
            FeatherLog.logger.error(
                "Crosshair",
                "Error while uploading a custom crosshair: " + glError);
        }
    }
    public FeatherTexture getTexture() {
        return this.texture;
    }

    @Override
    public void registerListeners() {
        this.actionRegistry.registerComponent(
            new SaveCrosshairAction(this));
        // The hook is added only when that mod is loaded; otherwise hideForCustomHud stays false.
        if (FabricLoader.getInstance().isModLoaded("custom_hud")) {
            TickEvents.tickListeners.addListener(
                (phase) -> {
                    if (this.isEnabled() && phase == TickEvents.TickPhase.END) {
                        if (FabricLoader.getInstance().getObjectShare().get("customhud:crosshair")
                            instanceof String
                            crosshair) {
                            // Any String other than "normal" hides this crosshair. The check runs
                            // once per tick, at END, and only while the module is enabled.
                            this.hideForCustomHud = !crosshair.equals("normal");
                        }
                    }
                });
        }
    }

    @Override
    public void render(class_4587 poseStack) {
        // Wraps the caller's pose so the renderers' own pushes stack on it. Passing 0 for both
        // sizes centres the shapes at the pose origin.
        RenderMatrices.pushPose(poseStack);
        this.renderCrosshair(0, 0);
        RenderMatrices.popPose();
    }

    public boolean shouldRender() {
        // This is the only path that returns false. The remaining checks decide whether anything
        // is drawn, not the return value.
        if (!this.isEnabled() || this.hideForCustomHud) {
            return false;
        }

        if (this.isVisibleForTarget() && !this.hudSelectionOpen) {
            // With this setting on, the two listed perspectives return without drawing.
            if (((CrosshairSettings) this.getSettings()).hideInPerspective1) {
                class_5498 perspective = this.client.field_1690.method_31044();
                if (perspective.equals(class_5498.field_26665) || perspective.equals(class_5498.field_26666)) {
                    return true;
                }
            }

            // The WindowHelper values go in as screen width and height, and the renderers halve
            // them to find the centre.
            this.renderCrosshair(WindowHelper.getX(), WindowHelper.getY());
            return true;
        }

        return true;
    }

    private void renderCrosshair(int x, int y) {
        RenderMatrices.pushStack();
        // This offset is pushed once around both the main renderer and the dot renderer, so it
        // applies equally to each.
        RenderMatrices.translate(0.01f, 0.01f, 10.0f);
        LayoutKey renderState = this.getRenderState();
        // getRenderer must run before the dot branch, because it is the call that creates
        // dotRenderer.
        this.getRenderer().render(renderBuffer, renderState, x, y, this.getColor());
        if (this.shouldRenderDot()) {
            // The dot uses its own color setting, never the ally or enemy color from getColor.
            this.dotRenderer.render(renderBuffer, renderState, x, y,
                ((CrosshairSettings) this.getSettings()).dotColor.getDisplayRgb());
        }
        RenderMatrices.popStack();
    }

    /**
     * With ignoreGuiScale on, a scale factor of 4 gives 0.5 and a factor of 2 gives 1. The
     * crosshair therefore keeps the size it has at factor 2.
     */
    public float getScale() {
        return ((CrosshairSettings) this.getSettings()).ignoreGuiScale
            ? (float) (2.0 / WindowHelper.getScaleFactor())
            : 1.0f;
    }

    public double getSize() {
        // The division is done in double: the default 5 gives 15, 3 gives 9, 10 gives 30 and 0
        // gives 0.
        return ((CrosshairSettings) this.getSettings()).size / 5.0 * CrosshairModule.DRAW_SIZE;
    }

    public int getColor() {
        // The base color is sampled at chroma position (0, 0). Ally or enemy colors replace it
        // only when colorAllyEnemy is on and the relation is not NEUTRAL.
        int rgb = ((CrosshairSettings) this.getSettings()).color.getChromaRgb(0, 0);
        if (((CrosshairSettings) this.getSettings()).colorAllyEnemy) {
            CrosshairModule.TargetRelation relation = this.getTargetRelation();
            if (relation == CrosshairModule.TargetRelation.ALLY) {
                rgb = ((CrosshairSettings) this.getSettings()).allyColor.getRGB();
            } else if (relation == CrosshairModule.TargetRelation.ENEMY) {
                rgb = ((CrosshairSettings) this.getSettings()).enemyColor.getRGB();
            }
        }

        return rgb;
    }

    public float getOutlineThickness() {
        // Half the setting as a float, so 1 gives 0.5 and 3 gives 1.5. Each cross bar's outline
        // extends this far on every side.
        return (float) ((CrosshairSettings) this.getSettings()).outlineThickness / 2;
    }

    public int getOutlineColor() {
        return ((CrosshairSettings) this.getSettings()).outlineColor.getChromaRgb(10, 10);
    }

    /**
     * Returns more than the plain gap only when there is a player whose method_7325 is false, who
     * holds a non-empty class_1802.field_8102 stack, and disableBowZoom is off.
     */
    public double getGap() {
        class_1657 clientPlayerEntity = this.client.field_1724;
        if (this.client.field_1724 == null || clientPlayerEntity.method_7325()) {
            return ((CrosshairSettings) this.getSettings()).gap;
        }

        class_1799 stack = clientPlayerEntity.method_6047();
        if (stack.method_7960() || ((CrosshairSettings) this.getSettings()).disableBowZoom) {
            return ((CrosshairSettings) this.getSettings()).gap;
        }

        int usedItemTicks = clientPlayerEntity.method_6014();
        if (stack.method_7909() != class_1802.field_8102) {
            return ((CrosshairSettings) this.getSettings()).gap;
        }

        // f is method_7881 minus usedItemTicks, divided by 20; it is capped at 1 and forced to 1
        // when usedItemTicks is 0. The gap then grows by (1 − f)·(gap + 5)·2, so gap 3 and f 0.5
        // give 3 + 0.5·8·2 = 11, while f 1 leaves it at 3.
        float f = (stack.method_7909().method_7881(stack, null) - (float) usedItemTicks)
            / 20.0f;
        if (usedItemTicks == 0 || f > 1.0f) {
            f = 1.0f;
        }

        return ((CrosshairSettings) this.getSettings()).gap + (1 - f) * (((CrosshairSettings) this.getSettings()).gap + 5) * 2;
    }

    /**
     * The first matching check wins. A class_1588 target, or a class_1308 whose method_5968 is a
     * class_1657, is ENEMY before the local player is looked at. A class_1321 is ALLY only when
     * its method_35057 UUID equals the local player's. Another class_1657 is ALLY or ENEMY by
     * method_5722, but only when both players have a non-null method_5781. Anything else,
     * including a null target or null player, is NEUTRAL.
     */
    private CrosshairModule.TargetRelation getTargetRelation() {
        class_1297 target = this.getTarget();
        if (target == null) {
            return CrosshairModule.TargetRelation.NEUTRAL;
        }

        if (target instanceof class_1588) {
            return CrosshairModule.TargetRelation.ENEMY;
        }

        if (target instanceof class_1308 livingTarget && livingTarget.method_5968() instanceof class_1657) {
            return CrosshairModule.TargetRelation.ENEMY;
        }

        if (this.client.field_1724 == null) {
            return CrosshairModule.TargetRelation.NEUTRAL;
        }

        if (target instanceof class_1321) {
            class_1321 tameable = (class_1321) target;
            class_1657 player = null;
            if (tameable.method_35057() == null) {
                return CrosshairModule.TargetRelation.NEUTRAL;
            }

            UUID ownerUUID = tameable.method_35057().method_5667();
            if (ownerUUID != null && ownerUUID.equals(this.client.field_1724.method_5667())) {
                return CrosshairModule.TargetRelation.ALLY;
            }
        } else if (target instanceof class_1657 otherPlayer) {
            if (this.client.field_1724.method_5781() != null && otherPlayer.method_5781() != null) {
                if (this.client.field_1724.method_5722(otherPlayer)) {
                    return CrosshairModule.TargetRelation.ALLY;
                } else {
                    return CrosshairModule.TargetRelation.ENEMY;
                }
            }
        }

        return CrosshairModule.TargetRelation.NEUTRAL;
    }

    /**
     * Used only by shouldRenderDot, where true hides the dot.
     */
    private boolean shouldHideCrosshair() {
        // Returns false, keeping the dot, while the local player's method_6115 is true and for the
        // two use actions in the first cases.
        if (this.client.field_1724 != null && this.client.field_1724.method_6115()) {
            return false;
        }

        switch (this.getActiveItemUseAction()) {
            case field_8947:
            case field_8953:
                return false;
            default:
                // When isToolUsable is false, the dot is kept no matter how the dot-disable
                // settings are set.
                if (!this.isToolUsable()) {
                    return false;
                }

                if (((CrosshairSettings) this.getSettings()).disableDotWhenNoCritMob
                    || ((CrosshairSettings) this.getSettings()).disableDotWhenUnsuitableTool) {
                    if (this.isLookingAtAir()) {
                        return true;
                    }
                }

                // isLookingAtUnsuitableBlock returns false only for a null player, a null world,
                // or a block hit whose method_7924 is at most 1, so only those cases hide the dot
                // here.
                if (((CrosshairSettings) this.getSettings()).disableDotWhenUnsuitableTool
                    && !this.isLookingAtUnsuitableBlock()) {
                    return true;
                }

                // This check requires a non-null field_1692, so with no such target this rule
                // never hides the dot.
                if (((CrosshairSettings) this.getSettings()).disableDotWhenNoCritMob
                    && this.client.field_1692 != null
                    && !this.isFallingForCrit()) {
                    return true;
                }

                return false;
        }
    }

    private boolean isLookingAtAir() {
        class_239 hit = this.client.field_1765;
        // A missing hit result counts as air.
        return hit == null || hit.method_17783() == class_239.class_240.field_1333;
    }

    private class_1839 getActiveItemUseAction() {
        if (this.client.field_1724 != null
            && !this.client.field_1724.method_6047().method_7960()) {
            return this.client.field_1724.method_6047().method_7976();
        }

        return class_1839.field_8952; // NONE
    }

    private boolean isLookingAtUnsuitableBlock() {
        if (this.client.field_1724 == null) {
            return false;
        }

        class_1799 stack = this.client.field_1724.method_6047();
        class_239 hit = this.client.field_1765;
        // A missing hit and a non-block hit both return true, unlike a missing player or world,
        // which return false.
        if (hit == null) {
            return true;
        }

        class_1937 world = this.client.field_1687;
        if (world == null) {
            return false;
        }

        if (hit.method_17783() != class_239.class_240.field_1332) {
            return true;
        }

        // Compares the held stack's method_7924 for the hit block's state against 1.
        return stack.method_7924(
            world.method_8320(((class_3965) hit).method_17777())) > 1;
    }

    /**
     * Every condition must hold, and a null player gives false.
     */
    private boolean isFallingForCrit() {
        class_1657 player = this.client.field_1724;
        return player != null
            && player.field_6017 > 0.0
            && !player.method_24828()
            && !player.method_6101()
            && !player.method_5799()
            && !player.method_6059(restrictingEffect)
            && player.method_5854() == null;
    }

    private boolean shouldRenderDot() {
        return (((CrosshairSettings) this.getSettings()).dot) && !this.shouldHideCrosshair();
    }

    private boolean isVisibleForTarget() {
        if (!this.passesTargetFilter()) {
            return false;
        }

        return this.isTargetInteractable();
    }

    /**
     * Passes when the setting is off, when overrideDisableWithTool is on and isToolUsable holds,
     * or when the hit is not air.
     */
    private boolean passesTargetFilter() {
        if (!((CrosshairSettings) this.getSettings()).disableWhenWithoutTarget) {
            return true;
        }

        if (((CrosshairSettings) this.getSettings()).overrideDisableWithTool && this.isToolUsable()) {
            return true;
        }

        return !this.isLookingAtAir();
    }

    /**
     * For use action field_8952 with method_7838 false, the result is method_7936 > 0. Any other
     * non-empty held stack counts as usable.
     */
    private boolean isToolUsable() {
        if (this.client.field_1724 == null) {
            return false;
        }

        class_1799 stack = this.client.field_1724.method_6047();
        if (stack.method_7960()) {
            return false;
        }

        if (this.getActiveItemUseAction() == class_1839.field_8952
            && !stack.method_7909().method_7838(stack)) {
            return stack.method_7936() > 0;
        }

        return true;
    }

    /**
     * Restricts only when disableWhenRestricted is on and field_1761 is null or its method_2920
     * equals class_1934.field_9219. A block hit then passes when its state's method_26196 is
     * non-null, and an entity hit when the entity is a class_3908. A null or other hit fails.
     */
    private boolean isTargetInteractable() {
        class_239 hit = this.client.field_1765;
        if (!((CrosshairSettings) this.getSettings()).disableWhenRestricted) {
            return true;
        }

        if (this.client.field_1761 != null
            && this.client.field_1761.method_2920() != class_1934.field_9219) {
            return true;
        }

        if (hit == null) {
            return false;
        }

        switch (hit.method_17783()) {
            case field_1332:
                class_1937 world = this.client.field_1687;
                if (world == null) {
                    return false;
                }

                class_2338 pos = ((class_3965) hit).method_17777();
                return world.method_8320(pos).method_26196(world, pos) != null;
            case field_1331:
                return ((class_3966) hit).method_17782() instanceof class_3908;
            default:
                return false;
        }
    }

    @Nullable
    public class_1297 getTarget() {
        return this.client.field_1692;
    }

    @Override
    public int getWidth2() {
        return 0;
    }

    @Override
    public int getHeight2() {
        return 0;
    }

    /**
     * Only renderer is dropped. The next getRenderer builds a new renderer and a new dot renderer
     * from the current settings, which is how a style change takes effect.
     */
    @Override
    public void clearRenderer() {
        this.renderer = null;
    }

    private CrosshairRenderer createSelectedRenderer() {
        return this.createRenderer(((CrosshairSettings) this.getSettings()).style);
    }

    /**
     * DEFAULT, and any style not listed, falls to CrosshairElement. A null style makes the switch
     * throw NullPointerException.
     */
    private CrosshairRenderer createRenderer(CrosshairSettings.CrosshairStyle type) {
        switch (type) {
            case CROSS:
                return new CrossCrosshairRenderer(this);
            case CIRCLE:
                return new CircleCrosshairRenderer(this);
            case SQUARE:
                return new ColorSquareElement(this);
            case DRAWN:
                return new TargetedCrosshairElement(this);
            case ARROW:
                return new ArrowCrosshairRenderer(this);
            default:
                return new CrosshairElement(this);
        }
    }

    /**
     * Built on first use after construction or after clearRenderer.
     */
    private CrosshairRenderer getRenderer() {
        if (this.renderer == null) {
            this.renderer = this.createSelectedRenderer();
            this.dotRenderer = new DotCrosshairRenderer(this);
        }

        return this.renderer;
    }

    /**
     * Display order comes from the SortOrder indexes, not from field order; the indexes leave gaps
     * between groups.
     */
    public static class CrosshairSettings extends ModuleConfig2 {
        @SortOrder(index = 0)
        public ModInfo title = new ModInfo("feather.titles.crosshair");

        @ModSetting(id = "type", titleKey = "feather.commonterm.type", defaultValue = "cross", sortOrder = @SortOrder(index = 1))
        public CrosshairSettings.CrosshairStyle style;

        @ModSetting(id = "ignoreGuiScale", titleKey = "feather.modules.crosshair.ignoreGuiScale", defaultValue = "true", sortOrder = @SortOrder(index = 2))
        public boolean ignoreGuiScale;

        /**
         * getSize multiplies this by 3, so the maximum of 50 gives 150.
         */
        @ModSetting(id = "size2", titleKey = "feather.modules.crosshair.size", defaultValue = "5", sortOrder = @SortOrder(index = 3))
        @Range(max = 50)
        public int size;

        @ModSetting(id = "gap", titleKey = "feather.modules.crosshair.gap", defaultValue = "3", sortOrder = @SortOrder(index = 4))
        @Range(max = 50)
        public int gap;

        @ModSetting(id = "thickness", titleKey = "feather.commonterm.thickness", defaultValue = "1", sortOrder = @SortOrder(index = 5))
        @Range(min = 1, max = 50)
        public int thickness;

        @ModSetting(id = "color", titleKey = "feather.commonterm.color", defaultValue = "false/255/255/255/255", sortOrder = @SortOrder(index = 6))
        public ColorSetting color;

        @ModSetting(id = "invertColor", titleKey = "feather.modules.crosshair.invertColor", defaultValue = "false", sortOrder = @SortOrder(index = 7))
        public boolean invertColor;

        @ModSetting(id = "colorAllyEnemy", titleKey = "feather.modules.crosshair.colorAllyEnemy", defaultValue = "false", sortOrder = @SortOrder(index = 8))
        public boolean colorAllyEnemy;

        @ModSetting(id = "allyColor", titleKey = "feather.modules.crosshair.allyColor", defaultValue = "0/255/0/255", dependsOn = @SettingDependency(id = "colorAllyEnemy"), sortOrder = @SortOrder(index = 9))
        public Color allyColor;

        @ModSetting(id = "enemyColor", titleKey = "feather.modules.crosshair.enemyColor", defaultValue = "255/0/0/255", dependsOn = @SettingDependency(id = "colorAllyEnemy"), sortOrder = @SortOrder(index = 10))
        public Color enemyColor;

        @SortOrder(index = 10)
        public ModInfo dotTitle = new ModInfo("feather.titles.dot");

        @ModSetting(id = "dot", titleKey = "feather.modules.crosshair.dot", sortOrder = @SortOrder(index = 11))
        public boolean dot;

        @ModSetting(id = "dotColor", titleKey = "feather.modules.crosshair.dotColor", defaultValue = "false/255/255/255/255", sortOrder = @SortOrder(index = 12))
        public ColorSetting dotColor;

        @SortOrder(index = 20)
        public ModInfo outlineTitle = new ModInfo("feather.titles.outline");

        @ModSetting(id = "outline", titleKey = "feather.commonterm.outline", defaultValue = "true", sortOrder = @SortOrder(index = 21))
        public boolean outline;

        @ModSetting(id = "outlineThickness", titleKey = "feather.commonterm.thickness", defaultValue = "1", sortOrder = @SortOrder(index = 22))
        @Range(min = 1, max = 50)
        public int outlineThickness;

        @ModSetting(id = "outlineColor", titleKey = "feather.commonterm.color", defaultValue = "false/0/0/0/255", sortOrder = @SortOrder(index = 23))
        public ColorSetting outlineColor;

        @SortOrder(index = 30)
        public ModInfo dynamicTitle = new ModInfo("feather.titles.dynamicCrosshair");

        @ModSetting(id = "disableWhenRestricted", titleKey = "feather.commonterm.disableWhenRestricted", defaultValue = "true", sortOrder = @SortOrder(index = 31))
        public boolean disableWhenRestricted;

        @ModSetting(id = "removeCrosshairInPerspective1", titleKey = "feather.modules.crosshair.removeCrosshairInPerspective", defaultValue = "true", sortOrder = @SortOrder(index = 32))
        public boolean hideInPerspective1;

        @ModSetting(id = "disableBowZoom", titleKey = "feather.modules.crosshair.disableBowZoom", defaultValue = "false", sortOrder = @SortOrder(index = 33))
        public boolean disableBowZoom;

        @ModSetting(id = "disableWhenWithoutTarget", titleKey = "feather.modules.crosshair.disableWhenWithoutTarget", defaultValue = "false", sortOrder = @SortOrder(index = 34))
        public boolean disableWhenWithoutTarget;

        @ModSetting(id = "overrideDisableWithTool", titleKey = "feather.modules.crosshair.overrideDisableWithTool", defaultValue = "false", sortOrder = @SortOrder(index = 35))
        public boolean overrideDisableWithTool;

        @ModSetting(id = "disableDotWhenUnsuitableTool", titleKey = "feather.modules.crosshair.disableDotWhenUnsuitableTool", defaultValue = "false", sortOrder = @SortOrder(index = 36))
        public boolean disableDotWhenUnsuitableTool;

        @ModSetting(id = "disableDotWhenNoCritMob", titleKey = "feather.modules.crosshair.disableDotWhenNoCritMob", defaultValue = "false", sortOrder = @SortOrder(index = 37))
        public boolean disableDotWhenNoCritMob;

        @Override
        public Boolean getCanRenderMod() {
            return true;
        }

        /**
         * The default value "cross" on style matches the id of CROSS.
         */
        public enum CrosshairStyle {
            @ChoiceOption(id = "cross", titleKey = "feather.commonterm.cross") CROSS,
            @ChoiceOption(id = "circle", titleKey = "feather.modules.crosshair.CrosshairType.circle") CIRCLE,
            @ChoiceOption(id = "square", titleKey = "feather.modules.crosshair.CrosshairType.square") SQUARE,
            @ChoiceOption(id = "default", titleKey = "feather.commonterm.default") DEFAULT,
            @ChoiceOption(id = "drawn", titleKey = "feather.modules.crosshair.CrosshairType.drawn") DRAWN,
            @ChoiceOption(id = "arrow", titleKey = "feather.modules.crosshair.CrosshairType.arrow") ARROW
        }
    }

    /**
     * The result of getTargetRelation. Only ALLY and ENEMY change the color in getColor.
     */
    enum TargetRelation {
        ENEMY,
        ALLY,
        NEUTRAL;
    }
}
