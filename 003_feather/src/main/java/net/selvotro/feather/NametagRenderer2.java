/*
 * Draws a world-space nametag as up to two lines: an optional level line of prefix, level and
 * suffix segments, then the name line, each over an optional textured background and outline.
 * renderNameTag builds a fresh NametagState per call from the module settings, the player level
 * cache and the entity, then passes each line to the subclass's renderText; renderLabel is the
 * shared routine that draws one line in one display mode. Separate buffer sets, pipeline builders
 * and pipelines exist for normal and see-through drawing, and TextDisplayMode picks between them.
 * The packedLight field carries the light from the latest renderNameTag call into every text draw.
 */
package net.selvotro.feather;

import java.util.UUID;
import java.util.function.BiFunction;

import net.selvotro.feather.NametagModule.NametagSettings;
import net.selvotro.feather.NametagModule.NametagState;
import net.selvotro.feather.TextRenderHelper.TextDisplayMode;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_287;
import net.minecraft.class_2960;
import net.minecraft.class_310;

import org.jetbrains.annotations.NotNull;

/**
 * Base class for nametag renderers that draw world text with an optional
 * background, outline and level display.
 */
public abstract class NametagRenderer2 implements AutoCloseable {

    /**
     * Source of settings, name censoring, transparency, hurt colour, icon drawing and the player
     * level cache used while drawing.
     */
    protected final NametagModule context;
    protected final NametagSettings renderSettings;
    /**
     * Set by the subclass hooks in the constructor; the background and outline pairs and every
     * cached pipeline are built from these two builders.
     */
    protected final RenderPipeline3.Builder normalProvider;
    protected final RenderPipeline3.Builder seeThroughProvider;

    protected final RenderablePair backgroundNametag;
    protected final RenderablePair outlineNametag;
    protected final RoundedRectangle outlineBox;

    /**
     * Supplied by the caller but closed by close(), so this renderer takes over closing both sets.
     */
    protected final RenderBuffers normalConsumers;
    protected final RenderBuffers seeThroughConsumers;

    /**
     * Holds this value only until the first renderNameTag call overwrites it.
     */
    protected int packedLight = 0xf000f0;

    /**
     * Order matters: initHook runs once context and renderSettings are set but before the buffer
     * sets, builders and pairs exist, so an override sees those as null. As in any Java superclass
     * constructor, subclass fields are not yet initialised when initHook and the create hooks run.
     * The builders must be created before the pairs, which need them.
     */
    protected NametagRenderer2(NametagModule context, RenderBuffers normalConsumers, RenderBuffers seeThroughConsumers) {
        this.context = context;
        this.renderSettings = context.getSettings();
        initHook();
        this.normalConsumers = normalConsumers;
        this.seeThroughConsumers = seeThroughConsumers;
        normalProvider = createNormalProvider();
        seeThroughProvider = createSeeThroughProvider();

        backgroundNametag = new RenderablePair(normalProvider, seeThroughProvider, UiResources.BACKGROUND_TEXTURE, "nametag_bg");
        outlineNametag = new RenderablePair(normalProvider, seeThroughProvider, UiResources.OUTLINE_TEXTURE, "nametag_outline");

        // Only the background pipelines are registered with the buffer sets, each with the value
        // 100; the outline pipelines are not registered here.
        this.normalConsumers.register(backgroundNametag.normal, 100);
        this.seeThroughConsumers.register(backgroundNametag.seeThrough, 100);

        outlineBox = new RoundedRectangle(UiResources.OUTLINE_TEXTURE, 137, 131, 68, 65, 69, 66);
    }

    protected void initHook() {
    }

    @Override
    public void close() {
        normalConsumers.close();
        seeThroughConsumers.close();
    }

    public abstract void setHidden(boolean hidden);

    /**
     * Called just before every text draw in renderLabelBody, as afterRender is just after; both
     * default to the private, empty onUpdate.
     */
    public void onRenderModeChanged(TextDisplayMode renderState) {
        onUpdate();
    }

    public void afterRender() {
        onUpdate();
    }

    /**
     * Returns 0 when nothing is drawn. Otherwise, with line height L, the name line is centred at
     * yPos + L/2 when there is no level line; with one, the level line takes that spot and the
     * name line sits at yPos + L/2 - (L + extraSize + 1). The return is the name line's y minus
     * L/2: for yPos 0, L 9 and extraSize 1 it is -11 with a level line and 0 without.
     */
    public float renderNameTag(class_2561 text, NametagData nametag, float yPos, int packedLight) {
        if (RenderPassState.isNotLegacy()) return 0;
        // nothing is drawn while a shader shadow pass is running
        if (!IrisSupport.IrisApi.isRenderingShadowPass() && !OptifineCompat.ShadersHooks.isShadowPassMethod.getBooleanValue()) {
            NametagState renderData = buildRenderData(nametag);
            float renderYOffset = yPos + TextRenderHelper.getLineHeight() / 2.0F;
            // Kept in the field so every drawText call in renderLabelBody uses this call's light,
            // and pushed to the shared DrawHelper buffer as well.
            this.packedLight = packedLight;
            DrawHelper.getBuffer().light(this.packedLight);
            if (renderData.levelHeadText != null && !renderData.isScoreboard) {
                float baseY = renderYOffset;
                renderYOffset -= TextRenderHelper.getLineHeight() + renderData.extraSize + 1.0F;
                // The literal text here only sets the measured width; because levelHeadText is
                // still set, renderLabelBody draws its prefix, level and suffix segments instead.
                renderText(TextUtil.literal(renderData.levelHeadText.text), renderData, baseY);
                // Cleared so the name line that follows takes renderLabelBody's plain-text branch;
                // left set, the level segments would be drawn again in place of the name.
                renderData.levelHeadText = null;
            }
            renderText(text, renderData, renderYOffset);
            if (renderData.entity != null) {
                // Lets other code draw extra content for the entity at the name line's y, with
                // both buffer sets; skipped when the nametag has no entity.
                RenderNametagCallback.EVENT.getValue().render(renderData.entity, text, renderYOffset, 0.0F, renderData.textColor, packedLight, this.normalConsumers, this.seeThroughConsumers);
            }
            renderYOffset -= TextRenderHelper.getLineHeight() / 2.0F;
            return renderYOffset;
        }
        return 0;
    }

    /**
     * Any mode other than SEE_THROUGH maps to the normal set, whereas RenderablePair.getForMode
     * picks its normal pipeline only for NORMAL.
     */
    public RenderBuffers getConsumers(TextDisplayMode renderState) {
        return renderState == TextDisplayMode.SEE_THROUGH ? this.seeThroughConsumers : this.normalConsumers;
    }

    public class_287 getBuilder(String name, class_2960 identifier, TextDisplayMode renderState) {
        // Starts a buffer in the mode's buffer set for the cached pipeline of that identifier and
        // mode.
        return this.getConsumers(renderState).beginBuffer(this.getOrCreateRenderable(name, identifier, renderState));
    }

    /**
     * The name is ignored. Results are cached per identifier and mode pair, so repeated calls
     * return the same Pipeline.
     */
    public Pipeline getOrCreateRenderable(String name, class_2960 identifier, TextDisplayMode renderState) {
        return renderableCache.apply(identifier, renderState);
    }

    public RenderPipeline3.Builder getProvider(TextDisplayMode renderState) {
        return renderState == TextDisplayMode.SEE_THROUGH ? this.seeThroughProvider : this.normalProvider;
    }

    protected abstract RenderPipeline3.Builder createNormalProvider();

    protected abstract RenderPipeline3.Builder createSeeThroughProvider();

    protected abstract void renderText(class_2561 text, @NotNull NametagState nametagState, float yPos);

    /**
     * Steps run in a fixed order: censor the name, measure it, draw the outline, run the config
     * store hook, draw background and text, draw icons, then draw the cached level shifted by the
     * width the icon call returned. The width is stored on the state because the outline and
     * background sizes read it.
     */
    protected void renderLabel(class_2561 text, @NotNull NametagState nametagState, float yPos, TextDisplayMode renderState) {
        if (nametagState.entity != null)
            text = this.context.censorName(nametagState.entity, text);
        nametagState.textWidth = TextRenderHelper.getTextWidth(text);

        // An empty measured name skips everything below, outline, icons and level included.
        if (nametagState.textWidth == 0) return;
        this.renderShadow(nametagState, yPos, renderState);
        this.context.getConfigStore().onRenderNametag(this.context, nametagState, yPos, renderState);
        renderLabelBody(text, nametagState, 0, yPos, renderSettings.textShadow, renderState);
        float iconOffset = 0.0F;
        iconOffset = this.context.getIconSettings().renderNametag(this.context, nametagState, yPos, renderState);
        this.context.getPlayerCache()
                .getLevelCache()
                .render(this.context, nametagState, iconOffset, yPos, renderState);
    }

    /**
     * Plain branch example: textWidth 40 and paddingX 2 give a background 42 wide centred on
     * xOffset, with text starting at xOffset - 20 and shifted 0.5 down from centre. The level
     * branch uses the same layout without the 0.5 shift and draws three segments, each starting at
     * the x returned by the previous drawText.
     */
    private void renderLabelBody(class_2561 text, NametagState nametagState, float xOffset, float yPos, boolean shadow, TextDisplayMode renderState) {
        RenderBuffers source = getConsumers(renderState);
        float zOff = -0.1F;

        if (nametagState.levelHeadText == null) {
            int textColor = this.context.applyTransparency(nametagState.textColor, nametagState);
            float width = nametagState.textWidth + nametagState.paddingX;
            float height = TextRenderHelper.getLineHeight() + nametagState.extraSize;

            if (nametagState.hasBackground) {
                // The background is moved by zOff along z, then moved back by the same amount so
                // the text is drawn at the original depth; the two translates must stay paired or
                // every later draw is shifted.
                RenderMatrices.translate(0, 0, zOff);
                GuiDraw.GuiShapeDrawer.drawTexturedRectCentered(
                        source, backgroundNametag.getForMode(renderState), xOffset, yPos, 0, width, height, nametagState.color, nametagState.radius
                );
                RenderMatrices.translate(0, 0, -zOff);
            }

            float textX = xOffset - nametagState.textWidth / 2.0F;
            float textY = yPos - TextRenderHelper.getLineHeight() / 2.0F + 0.5F;
            this.onRenderModeChanged(renderState);
            TextRenderHelper.TextDrawer.drawText(source, text, textX, textY, textColor, shadow, renderState, 0, this.packedLight);
            this.afterRender();
            return;
        }

        float textX = xOffset - nametagState.textWidth / 2.0F;
        float textY = yPos - TextRenderHelper.getLineHeight() / 2.0F;

        if (nametagState.hasBackground) {
            RenderMatrices.translate(0, 0, zOff);
            GuiDraw.GuiShapeDrawer.drawTexturedRectCentered(
                    source,
                    backgroundNametag.getForMode(renderState),
                    xOffset,
                    yPos,
                    0.0F,
                    nametagState.textWidth + nametagState.paddingX,
                    TextRenderHelper.getLineHeight() + nametagState.extraSize,
                    nametagState.color,
                    nametagState.radius
            );
            RenderMatrices.translate(0, 0, -zOff);
        }

        this.onRenderModeChanged(renderState);

        // name, level and health are drawn one after another, each in its own color
        LevelHead renderContext = this.context.getRenderContext();
        // Each segment's colour is taken at its own start x and textY, so a chroma colour changes
        // along the line.
        int nameRgb = getLightLevel(
                renderContext.getSettings().levelHeadPrefixColor,
                textX,
                textY
        );
        int argbName = this.context.applyTransparency(nameRgb, nametagState);
        float afterName = TextRenderHelper.TextDrawer.drawText(
                source, nametagState.levelHeadText.prefix, textX, textY, argbName, shadow, renderState, 0, this.packedLight
        );
        int levelRgb = getLightLevel(
                renderContext.getSettings().levelHeadLevelColor,
                afterName,
                textY
        );
        int argbLevel = this.context.applyTransparency(levelRgb, nametagState);
        float afterLevel = TextRenderHelper.TextDrawer.drawText(
                source, nametagState.levelHeadText.level, afterName, textY, argbLevel, shadow, renderState, 0, this.packedLight
        );
        int healthRgb = getLightLevel(
                renderContext.getSettings().levelHeadSuffixColor,
                afterLevel,
                textY
        );
        int argbHealth = this.context.applyTransparency(healthRgb, nametagState);
        TextRenderHelper.TextDrawer.drawText(source, nametagState.levelHeadText.suffix, afterLevel, textY, argbHealth, shadow, renderState, 0, this.packedLight);
        this.afterRender();
    }

    /**
     * Draws nothing unless the module is enabled and both the border and background settings are
     * on; with borderPlayersOnly it is also skipped for any entity that is not a class_1657. The
     * box starts 0.2 outside the background's top-left corner and is 0.2 larger: width 42, height
     * 10 and yPos 0 give x -21.2, y -5.2 and size 42.2 by 10.2, centred on x 0 rather than on an
     * xOffset.
     */
    private void renderShadow(NametagState nametagState, float yPos, TextDisplayMode renderState) {
        if (!this.context.isEnabled()) return;
        if (renderSettings.border && renderSettings.background) {
            if (renderSettings.borderPlayersOnly && !(nametagState.entity instanceof class_1657))
                return;
            int borderRgb = renderSettings.borderColor.colorAt(0, (int) (yPos - nametagState.textWidth / 2.0F));
            int color = this.context.applyTransparency(borderRgb, nametagState);
            float brightness = 0.35F;
            float width = nametagState.textWidth + nametagState.paddingX;
            float height = TextRenderHelper.getLineHeight() + nametagState.extraSize;
            float offset = 0.2F;
            float x = 0.0F - width / 2.0F - offset;
            float y = yPos - height / 2.0F - offset;
            float zPos = -0.05F;
            RenderBuffers source = getConsumers(renderState);
            // outlineBox is one shared instance, so its pipeline, colour and radius are set again
            // on every call before drawing.
            this.outlineBox.setRenderType(this.outlineNametag.getForMode(renderState));

            // Square corners use a plain styled rectangle at brightness 0.35; any nonzero radius
            // goes through the rounded rectangle.
            if (nametagState.radius == 0.0F) {
                GuiDraw.GuiShapeDrawer.drawTexturedRectStyled(source, this.outlineBox.getRenderType(),
                        x, y, zPos, width + offset, height + offset, color, brightness, nametagState.radius);
                return;
            }

            this.outlineBox.setColorArgb(color);
            this.outlineBox.setRadius(nametagState.radius);
            this.outlineBox.draw(source, x, y, zPos, width + offset, height + offset, 1.0F);
        }
    }

    /**
     * Builds new per-call drawing state. hasLevel records whether the level cache holds a value
     * for the entity's UUID. When the module is enabled the layout comes from settings, with
     * paddingX one more than extraSize and radius 2 for rounded corners; otherwise a fixed padding
     * of 2 and extraSize of 1 are used.
     */
    private NametagState buildRenderData(NametagData nametag) {
        NametagState state = new NametagState();
        state.entity = nametag.entity;
        state.isScoreboard = nametag.isScoreboard;
        if (state.entity != null) {
            UUID uuid = state.entity.method_5667();
            Integer cacheLevel = this.context.getPlayerCache().getLevelCache().get(uuid);
            state.hasLevel = cacheLevel != null;
            state.level = cacheLevel;
        }

        int previous;
        if (this.context.isEnabled()) {
            state.color = this.renderSettings.backgroundColor.getRGB();
            state.hasBackground = this.renderSettings.background;
            state.paddingX = (float) this.renderSettings.extraSize + 1.0F;
            state.extraSize = (float) this.renderSettings.extraSize;
            state.radius = this.renderSettings.roundedCorners ? 2.0F : 0.0F;
            previous = 0xFFFFFFFF;
            state.textColor = previous;
            if (this.context.shouldRenderHurtColor() && state.entity instanceof class_1309) {
                // Ratio of the two values read from the living entity; for 10 and 20
                // applyHurtColor receives 0.5 along with white.
                float healthPercent = ((class_1309) state.entity).method_6032() / ((class_1309) state.entity).method_6063();
                state.textColor = this.context.applyHurtColor(previous, healthPercent);
            }
        } else {
            // vanilla look: background alpha from the client's text background opacity
            state.color = (int) (class_310.method_1551().field_1690.method_19343(0.25F) * 255.0F) << 24;
            state.hasBackground = true;
            state.radius = 0.0F;
            state.textColor = 0xFFFFFFFF;
            state.paddingX = 2.0F;
            state.extraSize = 1.0F;
        }

        if (!state.isScoreboard) {
            // Looked up even when entity is null; scoreboard lines never get a level line.
            state.levelHeadText = this.context.getRenderContext().getLevelText(state.entity);
        }

        if (nametag.hasScore) {
            // A score colour replaces whatever text colour was set above, hurt colour included.
            state.textColor = nametag.score;
        }

        return state;
    }

    /**
     * Returns the setting's fixed RGB, or, when chroma is on, a colour computed from the given x
     * offset and y.
     */
    private int getLightLevel(ColorSetting setting, float offset, float yPos) {
        int rgb = setting.getRgb();
        if (setting.isChroma())
            rgb = ChromaMode.coreCalculate(setting, offset, yPos);
        return rgb;
    }

    private void onUpdate() {
    }

    /**
     * Builds one pipeline per identifier and mode pair and reuses it afterwards. The lambda runs
     * only on lookup, after the constructor has set the builders. Every pipeline here is named
     * "nametag_unknown" and samples the given identifier.
     */
    private final BiFunction<class_2960, TextDisplayMode, Pipeline> renderableCache = Functions.memoizePair(
            (identifier, renderState) -> {
                RenderPipeline3.Builder provider = getProvider(renderState);
                Pipeline renderable = new Pipeline("nametag_unknown", provider);
                renderable.getState().setSamplerLocation(identifier);
                return renderable;
            }
    );

    /**
     * Holds one normal and one see-through pipeline that sample the same texture, built from the
     * matching builders.
     */
    protected static class RenderablePair {

        public final Pipeline normal;
        public final Pipeline seeThrough;

        public RenderablePair(RenderPipeline3.Builder normalProvider, RenderPipeline3.Builder seeThroughProvider, class_2960 identifier, String name) {
            this.normal = new Pipeline("normal" + name, normalProvider);
            this.normal.getState().setSamplerLocation(identifier);
            this.seeThrough = new Pipeline("see_through_" + name, seeThroughProvider);
            this.seeThrough.getState().setSamplerLocation(identifier);
        }

        public Pipeline getForMode(TextDisplayMode displayMode) {
            return displayMode == TextDisplayMode.NORMAL ? this.normal : this.seeThrough;
        }

        /**
         * true selects the normal pipeline and false the see-through one.
         */
        public Pipeline getForState(boolean displayMode) {
            return displayMode ? this.normal : this.seeThrough;
        }

    }
}
