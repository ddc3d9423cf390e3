package net.selvotro.feather;

import gg.telvavio.renderer.matrix.IWorldMatrixStack;

import java.util.UUID;
import java.util.function.BiFunction;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_287;
import net.minecraft.class_2960;
import net.minecraft.class_310;

import org.jetbrains.annotations.NotNull;

/**
 * Draws player nametags, an optional level-head line, border, voice indicator and tier marks into
 * two buffer sources: one for normal depth-tested drawing and one for see-through drawing.
 */
public abstract class AbstractNametagRenderer implements AutoCloseable {

    protected final NametagsModule module;

    protected final RenderPipeline3.Builder normalBuilder, seeThroughBuilder;
    protected final RenderTypePair outlineRenderTypes, nametagRenderTypes;

    protected final NineSlice outlineRenderer;
    protected final PriorityBufferSource normalBufferSource, transparentBufferSource;

    /**
     * 15728880 is 0xF000F0, the same value used below for full-bright. It is replaced on every
     * renderNametag call.
     */
    protected int lightmap = 15728880;

    /**
     * A single instance is reused by every buildBatchData call, so data returned from one call is
     * overwritten by the next. Callers must not keep it.
     */
    private final NametagsModule.NametagRenderData legacyBatchData = new NametagsModule.NametagRenderData();

    private final TextRunCache fontRenderer = TextRunCache.create();

    protected AbstractNametagRenderer(NametagsModule module, PriorityBufferSource normalPassBufferSource, PriorityBufferSource transparentPassBufferSource) {
        this.module = module;
        // Runs before the buffer sources, builders and render types below are assigned. Overrides
        // must not read those final fields because they are still null.
        onInit();
        this.normalBufferSource = normalPassBufferSource;
        this.transparentBufferSource = transparentPassBufferSource;

        normalBuilder = createNormalBuilder();
        seeThroughBuilder = createSeeThroughBuilder();

        nametagRenderTypes = new RenderTypePair(normalBuilder, seeThroughBuilder, Textures.BACKGROUND_TEXTURE, "nametag_bg");
        outlineRenderTypes = new RenderTypePair(normalBuilder, seeThroughBuilder, Textures.OUTLINE_TEXTURE, "nametag_outline");
        // The background render types get priority 100 in both buffer sources.
        normalBufferSource.setPriority(nametagRenderTypes.normal, 100);
        transparentBufferSource.setPriority(nametagRenderTypes.seeThrough, 100);
        outlineRenderer = new NineSlice(Textures.OUTLINE_TEXTURE, 137, 131, 68, 65, 69, 66);
    }

    protected void onInit(){}

    @Override
    public void close() {
        normalBufferSource.reset();
        transparentBufferSource.reset();
    }

    public abstract void setPrepared(boolean prepared);

    public void onDisplayModeChanged(Fonts.TextRenderMode displayMode) {
        TextUtils.init();
    }

    public void onRenderEnd() {
        TextUtils.init();
    }

    /**
     * Returns the Y to use for the next element. Without a level-head line this equals the input
     * additionalY. With one, it is lower by baseTextHeight + offsetY + 1.
     */
    public float renderNametag(IWorldMatrixStack matrixStack, class_2561 name, TextRenderParams batchData, float additionalY, int lightmap) {
        if (Toggles.isDisabled()) {
            return 0;
        }
        // Nametags are not drawn during shader shadow passes
        if (IrisCompat.IrisApiBridge.isRenderingShadowPass() ||
            OptiFineMod.ShadersHooks.isShadowPass.getBooleanValue()) {
            return 0;
        }
        NametagsModule.NametagRenderData legacyBatchData = buildBatchData(batchData);

        // Moves to the text's vertical centre. The return value undoes this shift.
        additionalY += Fonts.baseTextHeight() / 2f;

        this.lightmap = lightmap;
        final VisibilityIntegration.Settings visibilitySettings = batchData.visibilitySettings;
        // Full-bright visibility settings override the lightmap passed in.
        if (visibilitySettings != null && visibilitySettings.isFullbright()) {
            this.lightmap = 0xF000F0;
        }
        RenderHelper.getRenderer().setLight(this.lightmap);
        // The level-head label takes the original Y and the name moves up one line. iconState is
        // then cleared so the name's renderLabel takes the plain single-text path in renderText.
        if (legacyBatchData.iconState != null && !legacyBatchData.isScoreboard) {
            float oldAdditionalY = additionalY;
            additionalY -= Fonts.baseTextHeight() + legacyBatchData.offsetY + 1;
            renderLabel(matrixStack, TextUtils.literal(legacyBatchData.iconState.text), legacyBatchData, oldAdditionalY);
            legacyBatchData.iconState = null;
        }
        renderLabel(matrixStack, name, legacyBatchData, additionalY);
        if (legacyBatchData.entity != null) {
            NametagRenderCallback.EVENT.invoker().render(legacyBatchData.entity, name, additionalY, 0, legacyBatchData.padding, this.lightmap, matrixStack, normalBufferSource, transparentBufferSource);
        }
        return additionalY - Fonts.baseTextHeight() / 2f;
    }

    public PriorityBufferSource getBufferSource(Fonts.TextRenderMode displayMode) {
        return displayMode == Fonts.TextRenderMode.SEE_THROUGH ? transparentBufferSource : normalBufferSource;
    }

    public class_287 getVertexConsumer(String name, class_2960 location, Fonts.TextRenderMode displayMode) {
        return getBufferSource(displayMode).getBuffer(createRenderType(name, location, displayMode));
    }

    /**
     * Render types are memoized per texture and mode. The name argument is not part of the key, so
     * every cached type is named "nametag_unknown".
     */
    public NamedRenderType createRenderType(String name, class_2960 location, Fonts.TextRenderMode displayMode) {
        return renderTypeCache.apply(location, displayMode);
    }

    public RenderPipeline3.Builder getBuilder(Fonts.TextRenderMode displayMode) {
        return displayMode == Fonts.TextRenderMode.SEE_THROUGH ? seeThroughBuilder : normalBuilder;
    }

    protected abstract RenderPipeline3.Builder createNormalBuilder();

    protected abstract RenderPipeline3.Builder createSeeThroughBuilder();
    protected abstract void renderLabel(IWorldMatrixStack matrixStack, class_2561 name, @NotNull NametagsModule.NametagRenderData batchData, float additionalY);
    private final BiFunction<class_2960, Fonts.TextRenderMode, NamedRenderType> renderTypeCache = FunctionUtils.memoizeBiFunction((location, mode) -> {
        RenderPipeline3.Builder builder = getBuilder(mode);
        NamedRenderType renderType = new NamedRenderType("nametag_unknown", builder);
        renderType.getProgramData().setSamplerLocation(location);
        return renderType;
    });

    /**
     * Drawing order is border, voice indicator, name text, then tier tag. The tier icon is placed
     * at the X offset that renderTier returns.
     */
    protected void renderContents(IWorldMatrixStack matrixStack, class_2561 name, @NotNull NametagsModule.NametagRenderData batchData, float additionalY, Fonts.TextRenderMode displayMode) {
        renderBorder(matrixStack, batchData, additionalY, displayMode);
        module.getVoiceIndicator().renderNametag(matrixStack, module, batchData, additionalY, displayMode);
        renderText(matrixStack, name, batchData, 0, additionalY, module.getConfig().textShadow, displayMode);

        float xOffset = 0;
        xOffset = module.getTierTagger().renderInNametag(matrixStack, module, batchData, additionalY, displayMode);
        module.getFeatherCore().getLogoRenderer().renderNametagLogo(matrixStack, module, batchData, xOffset, additionalY, displayMode);

    }

    private void renderText(IWorldMatrixStack matrixStack, class_2561 name, NametagsModule.NametagRenderData batchData, float x, float y, boolean shadow, Fonts.TextRenderMode mode) {
        int textColor;
        BufferSource bufferSource = getBufferSource(mode);
        // The background is pushed back along Z and then restored, so the text drawn after it sits
        // in front.
        float backgroundZOffset = -0.1f;
        // With no level-head state, one coloured text is drawn. padding holds the text colour
        // here.
        if (batchData.iconState == null) {
            textColor = module.applyBatchAlpha(batchData.padding, batchData);
            float width = batchData.bubbleX + batchData.offsetX;
            float height = Fonts.baseTextHeight() + batchData.offsetY;
            if (batchData.background) {
                matrixStack.translate(0f, 0f, backgroundZOffset);
                ShapeRenderer2.RectDrawer.drawCenteredRoundedRect(bufferSource, nametagRenderTypes.forMode(mode), Transform.of3D(matrixStack.last()), x, y, 0, width, height, batchData.bubbleY, batchData.scale);
                matrixStack.translate(0f, 0f, -backgroundZOffset);

            }
            float posX = x - batchData.bubbleX / 2.0f;
            final float posY = y - Fonts.baseTextHeight() / 2.0f + 0.5f;
            // TextUtils.init runs before and after the text draw so that both sides of the draw
            // start from the same state.
            onDisplayModeChanged(mode);
            fontRenderer.draw(class_310.method_1551().field_1772, name, posX, posY, textColor, shadow, matrixStack.last(), bufferSource, Fonts.fontDisplayMode(mode), lightmap);
            onRenderEnd();
            return;
        }
        // The level-head path has no +0.5 vertical nudge, unlike the plain path.
        float levelHeadPosX = x - batchData.bubbleX / 2.0f;
        float levelHeadPosY = y - Fonts.baseTextHeight() / 2.0f;
        if (batchData.background) {
            matrixStack.translate(0f, 0f, backgroundZOffset);
            ShapeRenderer2.RectDrawer.drawCenteredRoundedRect(bufferSource, nametagRenderTypes.forMode(mode), Transform.of3D(matrixStack.last()), x, y, 0, batchData.bubbleX + batchData.offsetX, Fonts.baseTextHeight() + batchData.offsetY, batchData.bubbleY, batchData.scale);
            matrixStack.translate(0f, 0f, -backgroundZOffset);
        }
        onDisplayModeChanged(mode);
        LevelHeadModule levelHead = module.getHypixelApi();
        textColor = resolveChromaColor(levelHead.getConfig().levelHeadPrefixColor, levelHeadPosX, levelHeadPosY);
        textColor = module.applyBatchAlpha(textColor, batchData);
        // Each draw returns the X where its text ends, so the three segments sit side by side.
        // Each chroma colour is sampled at its segment's starting position.
        levelHeadPosX = TextRenderer.TextRenderHelper.drawComponentAndMeasure(matrixStack.last(), bufferSource, TextUtils.literal(batchData.iconState.prefix), levelHeadPosX, levelHeadPosY, textColor, shadow, mode, 0, lightmap);
        textColor = resolveChromaColor(levelHead.getConfig().levelHeadLevelColor, levelHeadPosX, levelHeadPosY);
        textColor = module.applyBatchAlpha(textColor, batchData);
        levelHeadPosX = TextRenderer.TextRenderHelper.drawComponentAndMeasure(matrixStack.last(), bufferSource, TextUtils.literal(batchData.iconState.level), levelHeadPosX, levelHeadPosY, textColor, shadow, mode, 0, lightmap);
        textColor = resolveChromaColor(levelHead.getConfig().levelHeadSuffixColor, levelHeadPosX, levelHeadPosY);
        textColor = module.applyBatchAlpha(textColor, batchData);
        TextRenderer.TextRenderHelper.drawComponentAndMeasure(matrixStack.last(), bufferSource, TextUtils.literal(batchData.iconState.suffix), levelHeadPosX, levelHeadPosY, textColor, shadow, mode, 0, lightmap);
        onRenderEnd();
    }

    private void renderBorder(IWorldMatrixStack matrixStack, NametagsModule.NametagRenderData batchData, float additionalY, Fonts.TextRenderMode mode) {
        // A border is drawn only when the module is enabled, border and background are both on,
        // and the player-only filter passes.
        if (!module.isEnabled()) {
            return;
        }
        NametagsModule.NametagsSettings config = module.getConfig();
        if (!config.border || !config.background) {
            return;
        }
        if (config.borderPlayersOnly && !(batchData.entity instanceof class_1657)) {
            return;
        }
        int color = config.borderColor.colorAt(0, (int) (additionalY - batchData.bubbleX / 2.0f));
        color = module.applyBatchAlpha(color, batchData);
        float borderThickness = 0.35f;
        float width = batchData.bubbleX + batchData.offsetX;
        float height = Fonts.baseTextHeight() + batchData.offsetY;
        float offset = 0.2f;
        float posX = 0 - width / 2.0f - offset;
        float posY = additionalY - height / 2.0f - offset;
        float posZ = -0.05f;

        BufferSource bufferSource = getBufferSource(mode);
        outlineRenderer.setRenderType(outlineRenderTypes.forMode(mode));
        Transform nametagTransform = Transform.of3D(matrixStack.last());
        // scale 0 means square corners and uses the outlined rectangle. Otherwise the nine-slice
        // draws with a corner size equal to scale.
        if (batchData.scale == 0) {
            ShapeRenderer2.RectDrawer.drawOutlinedRoundedRect(bufferSource, outlineRenderer.getRenderTypeValue(), nametagTransform, posX, posY, posZ, width + offset,
                    height + offset, color, borderThickness, batchData.scale);
            return;
        }
        outlineRenderer.setColorValue(color);
        outlineRenderer.setCornerSize(batchData.scale);
        outlineRenderer.draw(bufferSource, nametagTransform, posX, posY, posZ, width + offset, height + offset, 1.0f);

    }

    /**
     * Translates TextRenderParams into the shared render data. Later steps override earlier ones:
     * hurt colour, then the forced font colour, then the visibility settings' colours.
     */
    private NametagsModule.NametagRenderData buildBatchData(TextRenderParams batchData) {
        NametagsModule.NametagRenderData legacyBatchData = this.legacyBatchData;
        legacyBatchData.reset();
        legacyBatchData.entity = batchData.entity;
        legacyBatchData.isScoreboard = batchData.isScoreboard;
        legacyBatchData.hideNametag = batchData.isScoreboard;
        if (legacyBatchData.entity != null) {
            final UUID playerUuid = legacyBatchData.entity.method_5667();
            final Integer color = module.getFeatherCore().getLogoRenderer().getRankColour(playerUuid);
            // sneaking is true exactly when a tier colour exists for this entity's UUID.
            legacyBatchData.sneaking = color != null;
            legacyBatchData.tierIconColor = color;
        }

        int originalColor;
        int startFontColor = legacyBatchData.padding;
        if (module.isEnabled()) {
            NametagsModule.NametagsSettings config = module.getConfig();
            legacyBatchData.bubbleY = config.backgroundColor.getRGB();
            legacyBatchData.background = config.background;
            legacyBatchData.offsetX = (float) (config.extraSize + 1);
            legacyBatchData.offsetY = (float) config.extraSize;
            // Rounded corners give scale 2. Square corners give 0, which selects the plain outline
            // in renderBorder.
            legacyBatchData.scale = config.roundedCorners ? 2 : 0;
            // -1 is 0xFFFFFFFF, opaque white.
            originalColor = -1;
            legacyBatchData.padding = -1;
            if (module.shouldApplyHurtColor() && legacyBatchData.entity instanceof class_1309 entity) {
                final float health = entity.method_6032();
                final float maxHealth = entity.method_6063();
                // This is float division. For example, 10 health of 20 gives 0.5.
                final float hurtStrength = health / maxHealth;
                legacyBatchData.padding = module.applyHurtColor(originalColor, hurtStrength);
            }
        } else {
            float bgOption = class_310.method_1551().field_1690.method_19343(0.25f);
            // This gives black with the option as alpha. For example, 0.25 × 255 = 63.75 truncates
            // to 63, giving 0x3F000000.
            legacyBatchData.bubbleY = (int) (bgOption * 255.0f) << 24;
            legacyBatchData.background = true;
            legacyBatchData.scale = 0;
            legacyBatchData.padding = 0xFFFFFFFF;
            legacyBatchData.offsetX = 2;
            legacyBatchData.offsetY = 1;
        }
        // The caller's flag can only turn the background off here. The visibility settings below
        // assign it directly.
        legacyBatchData.background &= batchData.canDrawBackground;
        legacyBatchData.shadow = batchData.canSeeThrough;
        // Scoreboard nametags never get a level-head line.
        if(!legacyBatchData.isScoreboard) {
            legacyBatchData.iconState = module.getHypixelApi().getLevelHeadText(legacyBatchData.entity);
        }
        if (batchData.shouldOverrideFontColor) {
            legacyBatchData.padding = batchData.overriddenFontColor;
        }
        final VisibilityIntegration.Settings visibilitySettings = batchData.visibilitySettings;
        if (visibilitySettings != null) {
            legacyBatchData.padding = visibilitySettings.getForegroundColor();
            legacyBatchData.bubbleY = visibilitySettings.getBackgroundColor();
            legacyBatchData.background = batchData.canDrawBackground;
            legacyBatchData.batchAlpha = 1;
        }
        return legacyBatchData;
    }
    private int resolveChromaColor(ColorSetting chromaColor, float x, float y) {
        int color = chromaColor.getRgb();
        if(chromaColor.isChroma()){
            color = ChromaMode.coreCalculate(chromaColor, x, y);
        }
        return color;
    }
    /**
     * Holds the normal and see-through render types for one texture. forMode returns seeThrough
     * for every mode other than NORMAL.
     */
    protected static class RenderTypePair {

        public final NamedRenderType normal;
        public final NamedRenderType seeThrough;

        public RenderTypePair(RenderPipeline3.Builder normalBuilder, RenderPipeline3.Builder seeThroughBuilder, class_2960 location, String name) {
            normal = new NamedRenderType("normal" + name, normalBuilder);
            normal.getProgramData().setSamplerLocation(location);
            seeThrough = new NamedRenderType("see_through_" + name, seeThroughBuilder);
            seeThrough.getProgramData().setSamplerLocation(location);
        }

        public NamedRenderType forMode(Fonts.TextRenderMode displayMode) {
            return displayMode == Fonts.TextRenderMode.NORMAL ? normal : seeThrough;
        }

        public NamedRenderType forNormal(boolean isNormal) {
            return isNormal ? normal : seeThrough;
        }
    }

}
