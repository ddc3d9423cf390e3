/*
 * Builds and draws a sidebar scoreboard on the HUD. buildCache turns an objective's scores into a
 * ScoreboardCache of sized and positioned text lines. The default cache comes from a fixed preview
 * objective, and the override cache comes from the live sidebar objective; currentCache prefers
 * the override. ScoreboardRenderer rebuilds the override when needsRefresh is set, decides each
 * frame whether its render node may be cached, and submits the background, border and text
 * commands from the current cache. Reloads and config changes rebuild the default cache, and the
 * leave event clears the override.
 */
package net.selvotro.feather;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.awt.Color;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_2561;
import net.minecraft.class_266;
import net.minecraft.class_268;
import net.minecraft.class_269;
import net.minecraft.class_274;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3262;
import net.minecraft.class_3298;
import net.minecraft.class_3300;
import net.minecraft.class_5352;
import net.minecraft.class_8646;
import net.minecraft.class_9011;
import net.minecraft.class_9015;
import net.minecraft.class_9022;
import net.minecraft.class_9025;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Singleton
@ThemeBinding(primaryType = ModuleType.SCOREBOARD, secondaryType = @ModuleInfo2(translationKey = "wish.modulename.scoreboard", iconUrl = "https://assets.brand.example/assets/game/mods/scoreboard.svg", description = "wish.moduledescription" +
        ".scoreboard", sides = Module.Category.HUD))
@HudModule(hudElements = @ModuleInfo3(moduleClass = ScoreboardModule.ScoreboardRenderer.class))
public class ScoreboardModule extends HudModule2<ScoreboardModule.ScoreboardConfig> {
    final class_310 minecraft;

    /**
     * The title sets the first two flags and the body the last two, so each rounds the corners the
     * other leaves square, and together they form one box.
     */
    final CornerRadii titleBackground = new CornerRadii(true, true, false, false);
    final CornerRadii mainBackground = new CornerRadii(false, false, true, true);

    /**
     * Built from previewObjective. It stays null until setConfig or onReload runs, and it is also
     * null if buildCache finds no scores.
     */
    private ScoreboardCache defaultCache = null;

    @Inject
    ScoreboardModule(class_310 minecraft) {
        this.minecraft = minecraft;
    }

    /**
     * The default cache is rebuilt after super.setConfig because buildCache reads
     * config.showNumbers when it measures line widths. Rebuilding first would measure with the old
     * config.
     */
    @Override
    public void setConfig(@NotNull ScoreboardConfig config) {
        super.setConfig(config);
        refreshDefaultCache();
    }

    private void refreshDefaultCache() {
        defaultCache = buildCache(previewObjective);
    }

    /**
     * Checks if a builtin Minecraft shader is being used.
     *
     * @param location Identifier of builtin Minecraft shader
     * @return true if the resource is missing or comes from a builtin source, false otherwise
     */
    private boolean isBuiltinShader(class_2960 location) {
        class_3300 resourceManager = minecraft.method_1478();
        Optional<class_3298> resource = resourceManager.method_14486(location);
        if (resource.isEmpty())
            return true;
        class_3262 resources = resource.get().method_45304();
        class_5352 source = resources.method_56926().comp_2331();
        // Only these two class_5352 constants count as builtin; any other source makes the result
        // false.
        return source == class_5352.field_25348 || source == class_5352.field_40048;
    }

    @Override
    public void initialize() {
        // The live-objective cache is dropped on the leave event, so currentCache falls back to
        // the preview cache.
        PlayerHandlerListener.leaveEvent.register((player, handler) -> overrideCache = null);
        ReloadListener.reloadEvent.register(() -> {
            class_2960 vertexLocation = Identifiers.minecraftId("shaders/core/gui.vsh");
            class_2960 fragmentLocation = Identifiers.minecraftId("shaders/core/gui.fsh");

            // The module is compatible only when both shader locations are either missing or come
            // from a source isBuiltinShader accepts; isCompatible returns this flag.
            supported = isBuiltinShader(vertexLocation) && isBuiltinShader(fragmentLocation);

            // The module is reloaded through ModuleLoader after the flag is updated; this step is
            // skipped when no loader instance is returned.
            ModuleLoader handler = GuiceServices.getInstance(ModuleLoader.class);
            if (handler != null) {
                handler.load(this);
            }
        });
    }

    /**
     * Starts true, so the module counts as compatible before the first reload event.
     */
    private boolean supported = true;

    @Override
    public boolean isCompatible() {
        return supported;
    }

    /**
     * Volatile because onReload() can set it outside the layer update that clears it.
     */
    volatile boolean dirty = true;

    /**
     * Rebuilds the default cache and flags both the override rebuild and the cacheable check for
     * the next renderLayer call.
     */
    @Override
    public void onReload() {
        defaultCache = buildCache(previewObjective);
        needsRefresh = true;
        dirty = true;
    }

    /**
     * The override is used whenever it is non-null; otherwise the preview-based cache is used.
     */
    @NotNull
    ScoreboardCache currentCache() {
        return overrideCache != null ? overrideCache : defaultCache;
    }

    /**
     * Sorts by comp_2128 ascending and breaks ties by comp_2127 in reverse case-insensitive order.
     * buildCache relies on the ascending order to place the lowest entry at the bottom.
     */
    private static final Comparator<class_9011> SCORE_COMPARATOR = Comparator.comparing(class_9011::comp_2128).thenComparing((p1, p2) -> p2.comp_2127().compareToIgnoreCase(p1.comp_2127()));

    /**
     * Builds the render cache for the given objective, or returns null if it has no visible scores.
     */
    ScoreboardCache buildCache(@NotNull class_266 objective) {
        List<class_9011> scores = collectScores(objective);
        scores.sort(SCORE_COMPARATOR);
        // An objective with no remaining scores yields null rather than an empty cache.
        if (scores.isEmpty())
            return null;
        class_9022 numberFormat = objective.method_55380(class_9025.field_47567);
        List<Map.Entry<class_9011, class_2561>> scoreTexts = new ArrayList<>(scores.size());
        // The widest-line measure starts at the header width, so the box is never narrower than
        // the title.
        int headerWidth = Fonts.textWidth(objective.method_1114());
        int textWidth = headerWidth;
        int separatorWidth = Fonts.stringWidth(SCORE_SEPARATOR);
        for (class_9011 score : scores) {
            String owner = score.comp_2127();
            class_2561 ownerName = score.method_55387();
            class_268 team = objective.method_1117().method_1164(owner);
            class_2561 name = class_268.method_1142(team, ownerName);
            scoreTexts.add(new AbstractMap.SimpleEntry<>(score, name));
            int width = Fonts.textWidth(name);
            // With numbers shown, a line measures name, separator and formatted score. For
            // example, a name 40 wide plus separatorWidth plus a score 12 wide.
            if (config.showNumbers) {
                width += separatorWidth;
                width += Fonts.textWidth(score.method_55386(numberFormat));
            }
            if (width > textWidth)
                textWidth = width;
        }
        // Adds one LINE_HEIGHT row per score, one row for the header and one extra unit. Five
        // scores give (5 + 1) * 9 + 1 = 55.
        int height = (scores.size() + 1) * LINE_HEIGHT + 1;
        int width = textWidth + 4;
        ScoreboardCache objectiveCache = new ScoreboardCache();
        objectiveCache.width = width;
        objectiveCache.height = height;
        objectiveCache.header = TextSequence.fromComponent(objective.method_1114());
        // Centres the header: width 80 and headerWidth 40 give headerX 80/2 - 40/2 = 20.
        objectiveCache.headerX = width / 2.0f - headerWidth / 2.0f;
        objectiveCache.lines = new ArrayList<>(scores.size());
        objectiveCache.hasFormattedText = hasFormattedText(objectiveCache.header);
        for (int i = 0; i < scoreTexts.size(); i++) {
            var entry = scoreTexts.get(i);
            var line = new ScoreboardCache.CacheLine();
            line.nameText = TextSequence.fromComponent(entry.getValue());
            // Rows are placed from the bottom up. In the 55-high example, index 0 (the lowest
            // after sorting) sits at y = 55 - 9 = 46, and index 4 sits at 55 - 45 = 10.
            line.y = height - (i + 1) * LINE_HEIGHT;
            if (config.showNumbers) {
                line.scoreText = TextSequence.fromComponent(entry.getKey().method_55386(numberFormat));
                line.scoreX = width - line.scoreText.getCodePointCount();
            }
            // Check formatted text
            if (hasFormattedText(line.nameText) || hasFormattedText(line.scoreText))
                objectiveCache.hasFormattedText = true;
            objectiveCache.lines.add(line);
        }
        return objectiveCache;
    }

    /**
     * True when accept returns false. That happens when the visitor returns false, which it does
     * for the first code point whose style answers true to method_10987. A null sequence counts as
     * unformatted.
     */
    private static boolean hasFormattedText(@Nullable TextSequence content) {
        return content != null && !content.toSequence().accept((index, style, codePoint) -> !style.method_10987());
    }

    /**
     * An inner class, so it reads the module's config, caches and flags directly. renderLayer
     * prepares state, and drawScoreboard submits the draw commands.
     */
    public class ScoreboardRenderer extends AbstractLayoutElement {
        @Nullable
        private CacheableRenderNode adapter;

        @Override
        @Nullable
        public SceneNode getTooltip() {
            return adapter;
        }

        @Override
        public void renderLayer(OverlayType layer) {
            // The mod layout layer gets no refresh and no cacheable check.
            if (layer == OverlayType.MOD_LAYOUT)
                return;

            // markDirty only sets needsRefresh, so the rebuild happens here on the render path.
            // With no sidebar objective, the override is cleared and the preview cache is shown.
            if (needsRefresh) {
                var objective = findSidebarObjective();
                overrideCache = objective != null ? buildCache(findSidebarObjective()) : null;
                needsRefresh = false;
            }

            if (layer == OverlayType.HUD_OVERLAY && FeatureToggles.isEnabled()) {
                var adapter = this.adapter;
                // The node is created once and kept. Its callback draws through render with
                // HUD_OVERLAY, so the health check in render also applies to cached drawing.
                if (adapter == null) {
                    adapter = new CacheableRenderNode("Scoreboard", context -> render(OverlayType.HUD_OVERLAY, context));
                    this.adapter = adapter;
                    // Always mark it as dirty to force a cache refresh
                    dirty = true;
                }

                var cache = currentCache();
                boolean shown = ScoreboardHealthCheck.hasHealthObjective(minecraft);
                // The cacheable setting is recomputed only after a forced refresh, a different
                // cache instance (compared by identity) or a change in the health check. Chroma
                // text, or any styled code point in the cache, turns caching off.
                if (dirty || cache != lastCache || shown != lastShown) {
                    dirty = false;
                    lastCache = cache;
                    lastShown = shown;
                    adapter.setCacheable(!config.textColor.isChroma() && !cache.hasFormattedText);
                }
            }
        }

        private @Nullable ScoreboardCache lastCache;
        private boolean lastShown;

        @Override
        public void render(OverlayType layer, GuiContext context) {
            // In the HUD overlay nothing is drawn unless ScoreboardHealthCheck.hasHealthObjective
            // returns true; other layers always draw.
            if (layer == OverlayType.HUD_OVERLAY && !ScoreboardHealthCheck.hasHealthObjective(minecraft))
                return;

            drawScoreboard(context, currentCache());
        }

        /**
         * Draws without the health check that render applies.
         */
        @Override
        public void applyState(GuiContext guiFrameContext) {
            drawScoreboard(guiFrameContext, currentCache());
        }

        @Override
        public int getWidth() {
            return currentCache().width;
        }

        @Override
        public int getHeight() {
            // Adds the headerOffset from the most recent drawScoreboard, so the height lags a
            // corner-size change until the next draw.
            return (int) (currentCache().height + headerOffset);
        }

        @Override
        public void renderBlur(BufferSource blurBufferSource, ZLayerMatrixStack matrixStack) {
            // Blur runs at most once per draw: drawScoreboard sets rendered and this method clears
            // it, so no blur is drawn unless drawScoreboard has run since the last blur.
            if (config.background.background && rendered) {
                super.renderBlur(blurBufferSource, matrixStack);
                rendered = false;
            }
        }

        private void drawScoreboard(GuiContext guiContext, ScoreboardCache cache) {
            rendered = true;

            int textColor = config.textColor.getRgb();

            // The title bar is at least one line tall, and any extra height becomes headerOffset.
            // A scale of 12 gives headerHeight 12 and offset 3; a scale of 4 gives 9 and 0;
            // disabled corners give 9 and 0.
            float cornerSize = config.disableCornerRadius ? 0.0f : Fonts.getScale();
            float headerHeight = Math.max(LINE_HEIGHT, cornerSize);
            headerOffset = headerHeight - LINE_HEIGHT;

            BoxStyle titleStyle = BoxStyle.BoxStyleBuilder.obtain().setBackground(new SolidColor(config.titleBackgroundColor.getRGB())).setRadii(config.disableCornerRadius ? null : titleBackground).build();
            BoxStyle mainElementBgStyle = BoxStyle.BoxStyleBuilder.obtain().setBackground(new SolidColor(config.background.backgroundColor.getRGB())).setRadii(config.disableCornerRadius ? null : mainBackground).build();
            BoxStyle mainElementOutlineStyle = BoxStyle.BoxStyleBuilder.obtain().setBackground(null)
                    .setBorderBrush(new SolidColor(config.background.borderColor.getRGB()))
                    .setBorderThickness((float) config.background.borderThickness)
                    .setCornerRadius(config.disableCornerRadius ? 0.0f : Float.MAX_VALUE).build();

            // All three rectangles derive from this command, which spans the title bar at z -0.1.
            BackgroundRenderCommand baseRect = new BackgroundRenderCommand(RenderState.OPAQUE_BLEND, guiContext.createTransform(), 0, 0, -0.1f, cache.width, headerHeight, titleStyle);

            guiContext.getSceneCollector().submit(baseRect);
            if (config.background.background) {
                // The body starts under the title bar and is cache.height - headerHeight +
                // headerOffset tall, which always equals cache.height - 9.
                guiContext.getSceneCollector().submit(baseRect
                        .update(b -> b.setY(headerHeight)
                                .setHeight(cache.height - headerHeight + headerOffset)
                                .setStyle(mainElementBgStyle)));
            }
            if (config.background.border) {
                // The border spans the whole box from y 0, title bar included.
                guiContext.getSceneCollector().submit(baseRect
                        .update(b -> b.setHeight(cache.height + headerOffset)
                                .setStyle(mainElementOutlineStyle)));
            }

            // Chroma colours keep only the alpha of textColor in an AlphaKey brush; renderLayer
            // disables caching in that case.
            Marker5 textBrush = config.textColor.isChroma() ? new AlphaKey(ColorUtil.getAlpha(textColor)) : new SolidColor(textColor);
            TextStyle2 textStyle = TextStyle2.Builder.obtain()
                    .shadow(config.textShadow)
                    .textBrush(textBrush)
                    .build();

            // The header sits at the bottom of the title bar at the centred headerX. The score
            // lines reuse this element with their own position and content, and the header itself
            // is submitted last.
            TextElement2 baseText = new TextElement2(RenderStateKey.NORMAL, guiContext.createTransform(), cache.headerX, headerHeight - Fonts.baseTextHeight(), cache.header, textStyle);
            for (ScoreboardCache.CacheLine line : cache.lines) {
                // Names start at x 2, and each row moves down by headerOffset to clear a taller
                // title bar.
                guiContext.getSceneCollector().submit(baseText.edit(b -> b.setX(2.0F).setY(line.y + headerOffset).setContent(line.nameText)));
                // scoreText is null if the cache was built with numbers off, so turning
                // showNumbers on skips scores until the cache is rebuilt.
                if (config.showNumbers && line.scoreText != null)
                    guiContext.getSceneCollector().submit(baseText.edit(b -> b.setX(line.scoreX).setY(line.y + headerOffset).setContent(line.scoreText)));
            }
            guiContext.getSceneCollector().submit(baseText);
        }

        @Override
        public AnchoredPosition getConfig() {
            return config.background;
        }
    }

    /**
     * Collects all scores, filtering out hidden scores and limiting count.
     *
     * @param objective The objective to collect scores from
     * @return List of filtered scores
     */
    private static List<class_9011> collectScores(@NotNull class_266 objective) {
        // Drops entries whose comp_2127 is null or starts with HIDDEN_SCORE_PREFIX.
        Collection<class_9011> collection = objective.method_1117().method_1184(objective);

        List<class_9011> list = collection.stream()
                .filter(score -> score.comp_2127() != null && !score.comp_2127().startsWith(HIDDEN_SCORE_PREFIX))
                .collect(Collectors.toList());

        // Keeps only the last MAX_SCORES entries in SCORE_COMPARATOR order, which are the highest
        // scores. buildCache sorts them again.
        list.sort(SCORE_COMPARATOR);
        // With 20 entries, the first 5 are skipped and 15 remain.
        if (list.size() > MAX_SCORES) {
            return Lists.newArrayList(Iterables.skip(list, list.size() - MAX_SCORES));
        }
        return list;
    }

    @Nullable
    class_266 findSidebarObjective() {
        String name;
        // Returns null when field_1724 is null.
        if (minecraft.field_1724 == null)
            return null;
        name = minecraft.field_1724.method_5820();
        class_269 scoreboard = minecraft.field_1687.method_8428();
        class_268 playerTeam = scoreboard.method_1164(name);
        class_266 objective = null;
        // A team whose method_536 index is zero or more selects the class_8646 value at 3 + index.
        // With no team, a negative index or no objective in that slot, the field_45157 slot is
        // used.
        if (playerTeam != null) {
            int idx = playerTeam.method_1202().method_536();
            if (idx >= 0)
                objective = scoreboard.method_1189(class_8646.values()[3 + idx]);
        }
        return objective != null ? objective : scoreboard.method_1189(class_8646.field_45157);
    }


    /**
     * Must not exceed the length of the lines array in createPreviewObjective, which indexes it by
     * PREVIEW_LINE_COUNT - i.
     */
    private static final int PREVIEW_LINE_COUNT = 5;
    private static final int MAX_SCORES = 15;
    private static final String TITLE = "§eBrand";
    /**
     * Sample objective whose scores are added in {@link #createPreviewObjective()}; it backs the default cache.
     */
    private static final class_266 previewObjective = createPreviewObjective();
    private static final int LINE_HEIGHT = 9;
    private static final String HIDDEN_SCORE_PREFIX = "#";
    private static final String SCORE_SEPARATOR = ": ";

    private static class_266 createPreviewObjective() {
        class_269 scoreboard = new class_269();
        class_266 objective = scoreboard.method_1168("dummy", class_274.field_1468, TextUtils.literal(TITLE), class_274.class_275.field_1472, false, null);
        String[] lines = {
                "§fOnline: §a24",
                "§fRank: §bMember",
                "§fCoins: §e1,250",
                "§fMap: §aMeadow",
                "§ebrand.example"
        };
        // Scores count down from 5 to 1, so the first array entry gets the highest score and,
        // after the ascending sort, is drawn at the top.
        for (int i = PREVIEW_LINE_COUNT; i > 0; i--) {
            String line = lines[PREVIEW_LINE_COUNT - i];
            final class_9015 scoreHolder = class_9015.method_55422(line);
            scoreboard.method_1180(scoreHolder, objective).method_55410(i);
        }
        return objective;
    }

    /**
     * Only sets needsRefresh; the override cache is rebuilt on the next renderLayer call.
     */
    public void markDirty() {
        needsRefresh = true;
    }

    /**
     * Additional vertical offset for the header, accounting for rounded corners
     */
    float headerOffset = 1.0f;
    /**
     * Whether this scoreboard has been actively rendered
     */
    boolean rendered = false;
    /**
     * Cache built from the current sidebar objective, used instead of the default cache when present
     */
    ScoreboardCache overrideCache = null;
    /**
     * If the scoreboard needs to be refreshed
     */
    boolean needsRefresh = false;

    /**
     * Precomputed layout for one objective: the box size, the header with its x position, and the
     * text and positions of each line. buildCache produces it and ScoreboardRenderer reads it.
     */
    static class ScoreboardCache {
        int width;
        int height;
        TextSequence header;
        float headerX;
        List<CacheLine> lines;
        boolean hasFormattedText;

        /**
         * scoreText and scoreX stay unset when showNumbers was off at build time.
         */
        static class CacheLine {
            TextSequence nameText;
            float y;
            TextSequence scoreText;
            float scoreX;
        }
    }

    /**
     * Settings read by buildCache and drawScoreboard. showNumbers is baked into the caches, so a
     * change reaches them through setConfig.
     */
    public static class ScoreboardConfig extends ModuleConfig {
        @ConfigOption(order = @Order(value = 0))
        @HudPosition(anchor = Anchor.CENTER_RIGHT, offsetX = -1.0, offsetY = -0.5)
        @SettingOverrides(overrides = {
                @SettingOverride(key = "backgroundColor", defaultValue = "0/0/0/80")
        })
        public BackgroundConfig background;

        @Order(value = 10)
        public ModDescriptor sectionTitle = new ModDescriptor("wish.titles.scoreboard");

        /**
         * Whether to show the numbers on the right side of the objective text
         */
        @SettingInfo(key = "showNumbers", translationKey = "wish.modules.scoreboard.showNumbers", order = @Order(value = 11))
        public boolean showNumbers;

        @SettingInfo(key = "disableCornerRadius", translationKey = "wish.modules.scoreboard.disableCornerRadius", defaultValue = "false", order = @Order(value = 12))
        public boolean disableCornerRadius;

        @Order(value = 20)
        public ModDescriptor colorsTitle = new ModDescriptor("wish.titles.colors");

        @SettingInfo(key = "textColor", translationKey = "wish.commonterm.textcolor", defaultValue = "false/255/255/255", order = @Order(value = 21))
        public ColorSetting textColor;

        @SettingInfo(key = "textShadow", translationKey = "wish.commonterm.textshadow", defaultValue = "false", order = @Order(value = 22))
        public boolean textShadow;

        @SettingInfo(key = "titleBackgroundColor", translationKey = "wish.modules.scoreboard.titleBackgroundColor", defaultValue = "0/0/0/96", order = @Order(value = 24))
        public Color titleBackgroundColor;
    }
}
