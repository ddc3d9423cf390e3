/*
 * Lays out and draws a sidebar scoreboard HUD element from a scoreboard objective. onTick and
 * setContext rebuild a cached layout from a built-in five-line sample objective, and onTick also
 * raises the dirty flag. The renderer's layout pass then rebuilds an override layout from the
 * player's real sidebar objective. getLayout2 prefers that override and falls back to the sample,
 * and the override is cleared when the player-join hook fires. buildLayout turns filtered, sorted
 * score entries into pixel positions, and drawScoreboard submits backgrounds, lines and the title
 * using those positions plus the corner-radius offset stored in extraHeight.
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
import java.util.stream.Collectors;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_2561;
import net.minecraft.class_266;
import net.minecraft.class_268;
import net.minecraft.class_269;
import net.minecraft.class_274;
import net.minecraft.class_310;
import net.minecraft.class_5250;
import net.minecraft.class_8646;
import net.minecraft.class_9011;
import net.minecraft.class_9015;
import net.minecraft.class_9022;
import net.minecraft.class_9025;

import org.jetbrains.annotations.NotNull;

@Singleton
@HudBinding(value = @HudRef(value = ScoreboardModule.ScoreboardRenderer.class))
@ModuleInfo(mod = ModInfo.SCOREBOARD,
        details = @ModuleDetails(name = "feather.modulename.scoreboard", icon = "https://assets.feathercdn.net/game/mods/scoreboard.svg", description = "feather.moduledescription.scoreboard", categories = {Categories.Category.HUD}))
public class ScoreboardModule extends HudContainer<ScoreboardModule.ScoreboardSettings> {
    private static final String TITLE_PREFIX = "§eFeather";
    private static final int SPACER_LINES = 5;
    private static final int MAX_LINES = 15;
    private static final class_266 dummyObjective;
    private static final String SPACER_TEXT = "    ";
    private static final int LINE_HEIGHT = 9;
    private static final String HIDDEN_PREFIX = "#";
    private static final String SEPARATOR = ": ";
    private final class_310 client;
    final Insets topCorners;
    final Insets bottomCorners;
    // Layout of the sample objective, used whenever overrideLayout is null.
    private ScoreboardLayout cachedLayout;
    // Layout of the live sidebar objective, or null when none is shown or it has no visible
    // entries.
    ScoreboardLayout overrideLayout;
    // Set by onTick and markLayoutDirty, and cleared by ScoreboardRenderer.layout once it has
    // rebuilt overrideLayout.
    boolean layoutDirty;
    // Vertical shift added to every drawn line and to the reported height, recomputed on each draw
    // as the corner radius minus 9.
    float extraHeight;
    // Set by each drawScoreboard call and cleared when renderBackground draws, so the background
    // is drawn at most once per draw.
    boolean rendered;
    // Lets the next draw call render even in HUD_OVERLAY mode, and that call resets it.
    boolean forceRender;
    // Orders entries by score value ascending, then by holder name descending ignoring case.
    private static final Comparator<class_9011> LINE_ORDER;

    @Inject
    ScoreboardModule(class_310 client) {
        this.topCorners = new Insets(true, true, false, false);
        this.bottomCorners = new Insets(false, false, true, true);
        this.cachedLayout = null;
        this.overrideLayout = null;
        this.layoutDirty = false;
        this.extraHeight = 1.0F;
        this.rendered = false;
        this.forceRender = false;
        this.client = client;
    }

    @Override
    public void setContext(@NotNull ScoreboardSettings settings) {
        super.setContext(settings);
        this.updateLayout();
    }

    private void updateLayout() {
        this.cachedLayout = this.buildLayout(dummyObjective);
    }

    @Override
    public void update2() {
        PlayerJoinListener.SECOND_HOOK.subscribe((world, player) -> this.overrideLayout = null);
    }

    @Override
    public void onTick() {
        // Rebuilds the sample layout every tick and marks the live layout for rebuilding on the
        // next layout pass.
        this.cachedLayout = this.buildLayout(dummyObjective);
        this.layoutDirty = true;
    }

    public void requestRedraw() {
        this.forceRender = true;
    }

    @NotNull
    ScoreboardLayout getLayout2() {
        // Override first, then the cached sample layout.
        return this.overrideLayout != null ? this.overrideLayout : this.cachedLayout;
    }

    // Width is the widest of the title and each line (line text plus ": " and the score when
    // numbers are shown), plus 4 px. Height is one 9 px row per entry plus a title row and 1 px.
    ScoreboardModule.ScoreboardLayout buildLayout(@NotNull class_266 objective) {
        List<class_9011> scores = getVisibleScores(objective);
        scores.sort(LINE_ORDER);
        // getVisibleScores has already sorted the list by LINE_ORDER before capping it, so the
        // lowest-ordered entries were dropped.
        if (scores.isEmpty()) {
            // Callers get null when every entry was filtered out.
            return null;
        } else {
            // The objective's own number format, or the supplied default when it has none.
            class_9022 numberFormat = objective.method_55380(class_9025.field_47567);
            List<Map.Entry<class_9011, class_2561>> entries = new ArrayList<>(scores.size());
            int originalTitleWidth = ItemRenderUtil.getTextWidth(objective.method_1114());
            int titleWidth = originalTitleWidth;
            int separatorWidth = ItemRenderUtil.getStringWidth(": ");

            for (class_9011 score : scores) {
                String name = score.comp_2127();
                class_2561 name2 = score.method_55387();
                // The entry's display name decorated by the team that the scoreboard assigns to
                // the holder name.
                class_5250 line = class_268.method_1142(objective.method_1117().method_1164(name), name2);
                entries.add(new AbstractMap.SimpleEntry<class_9011, class_2561>(score, line));
                int width = ItemRenderUtil.getTextWidth(line);
                if (this.context.showNumbers) {
                    width += separatorWidth + ItemRenderUtil.getTextWidth(score.method_55386(numberFormat));
                }

                if (width > titleWidth) {
                    titleWidth = width;
                }
            }

            // Example: 3 entries give (3 + 1) * 9 + 1 = 37 px. If the widest line is 60 px, the
            // width is 64.
            int height = (scores.size() + 1) * 9 + 1;
            int width = titleWidth + 4;
            ScoreboardModule.ScoreboardLayout layout = new ScoreboardModule.ScoreboardLayout();
            layout.width = width;
            layout.height = height;
            layout.title = objective.method_1114();
            // Centres the title using its own width. A width of 64 and a title width of 40 give 32
            // - 20 = 12.
            layout.titleX = (float) width / (float) 2.0F - (float) originalTitleWidth / 2.0F;
            layout.lines = new ArrayList<>(scores.size());

            for (int i = 0; i < entries.size(); ++i) {
                Map.Entry<class_9011, class_2561> entry = entries.get(i);
                ScoreboardModule.ScoreboardLayout.ScoreboardLine line = new ScoreboardModule.ScoreboardLayout.ScoreboardLine();
                line.text = entry.getValue();
                // Entry 0, the lowest in LINE_ORDER, sits on the bottom row. With a height of 37,
                // entries 0, 1 and 2 get y = 28, 19 and 10, and the top row is left for the title.
                line.y = (height - (i + 1) * 9);
                if (this.context.showNumbers) {
                    line.scoreText = entry.getKey().method_55386(numberFormat);
                    // Right-aligns the score against the full width. A 6 px score in a 64 px
                    // layout starts at x = 58.
                    line.scoreX = (width - ItemRenderUtil.getTextWidth(line.scoreText));
                }

                layout.lines.add(line);
            }

            return layout;
        }
    }

    public class ScoreboardRenderer extends HudElement {
        @Override
        public void layout(OverlayType mode) {
            // Skipped while the mod layout screen is open, so that screen keeps showing whichever
            // layout it already had.
            if (mode != OverlayType.MOD_LAYOUT) {
                if (ScoreboardModule.this.layoutDirty) {

                    class_266 objective = ScoreboardModule.this.getSidebarObjective();
                    // A null override makes getLayout2 fall back to the sample layout.
                    ScoreboardModule.this.overrideLayout = objective != null ? ScoreboardModule.this.buildLayout(ScoreboardModule.this.getSidebarObjective()) : null;
                    ScoreboardModule.this.layoutDirty = false;
                }
            }

        }

        @Override
        public void draw(OverlayType mode, HudRenderState state) {
            // In HUD_OVERLAY mode it draws only when forceRender is set, and other modes always
            // draw.
            if (mode != OverlayType.HUD_OVERLAY || ScoreboardModule.this.forceRender) {
                ScoreboardModule.this.forceRender = false;
                this.drawScoreboard(state, ScoreboardModule.this.getLayout2());
            }
        }

        @Override
        public void render(HudRenderState state) {
            this.drawScoreboard(state, ScoreboardModule.this.getLayout2());
        }


        @Override
        public int getWidth() {
            return ScoreboardModule.this.getLayout2().width;
        }

        @Override
        public int getHeight() {
            return (int) (ScoreboardModule.this.getLayout2().height + ScoreboardModule.this.extraHeight);
        }

        @Override
        public void renderBackground(RenderBufferSource buffer) {
            // Draws the background only when enabled and only after drawScoreboard has set
            // rendered, then consumes that flag.
            if (ScoreboardModule.this.context.titleStyle.background && ScoreboardModule.this.rendered) {
                super.renderBackground(buffer);
                ScoreboardModule.this.rendered = false;
            }
        }

        private void drawScoreboard(HudRenderState state, ScoreboardLayout layout) {
            ScoreboardModule.this.rendered = true;
            ScoreboardSettings settings = ScoreboardModule.this.context;
            int textColor = settings.textColor.getRgb();
            // Never below 9, so extraHeight is never negative. A configured radius of 12 gives
            // extraHeight 3 and pushes each line down 3 px, while disabling corners gives 9 and an
            // offset of 0.
            float cornerRadius = Math.max(9.0F, settings.disableCornerRadius ? 0.0F : ItemRenderUtil.getConfiguredAlpha());
            ScoreboardModule.this.extraHeight = cornerRadius - (float) 9;
            DrawStyle titleBackground = DrawStyle.DrawStyleBuilder.createDefault().setFill(new ColorModulator(settings.titleBackgroundColor.getRGB())).setBorder(settings.disableCornerRadius ? null : ScoreboardModule.this.topCorners).build();
            DrawStyle backgroundStyle = DrawStyle.DrawStyleBuilder.createDefault().setFill(new ColorModulator(settings.titleStyle.backgroundColor.getRGB())).setBorder(settings.disableCornerRadius ? null : ScoreboardModule.this.bottomCorners).build();
            DrawStyle drawStyle = DrawStyle.DrawStyleBuilder.createDefault().setFill(null).setShadow(new ColorModulator(settings.titleStyle.borderColor.getRGB())).setStrokeWidth((float) settings.titleStyle.borderThickness).setBorderWidth(settings.disableCornerRadius ? (float) 0.0F : Float.MAX_VALUE).build();
            StyledElement background = new StyledElement(RenderLayer.GUI, state.wrapRenderSource(), 0.0F, 0.0F, -0.1F, (float) layout.width, cornerRadius, titleBackground);
            state.getModelRenderer().submit(background);

            if (settings.titleStyle.background) {
                // Reuses the title band's shape, moved to the bottom edge of the layout and
                // restyled with the background fill and the bottom corners.
                state.getModelRenderer().submit(background.modify(e -> e.setHeight(cornerRadius).setY((float) layout.height - cornerRadius + ScoreboardModule.this.extraHeight).setStyle(backgroundStyle)));
            }

            if (settings.titleStyle.border) {
                state.getModelRenderer().submit(background.modify(e -> e.setY((float) layout.height + ScoreboardModule.this.extraHeight).setStyle(drawStyle)));
            }

            ColorModifier colorModifierConfig = settings.textColor.isChroma() ? new IntValueMessage(ColorUtil.fromRgb(textColor)) : new ColorModulator(textColor);
            RenderState2 renderState = RenderState2.RenderStateBuilder.create().textShadow(settings.textShadow).color(colorModifierConfig).build();
            // Title label placed inside the top band. Line labels are derived from it through
            // build, so they share its shadow and color settings.
            StyledLabel label = new StyledLabel(TextLayer.PRIMARY, state.wrapRenderSource(), layout.titleX, cornerRadius - ItemRenderUtil.getBaseSize(), TextComponents.fromText(layout.title), renderState);

            for (ScoreboardModule.ScoreboardLayout.ScoreboardLine line : layout.lines) {
                // Lines start at x = 2, matching half of the 4 px width padding added in
                // buildLayout.
                state.getModelRenderer().submit((TextRenderable) label.build(e -> e.setX(2.0F).setY((float) line.y + ScoreboardModule.this.extraHeight).setText(line.text)));
                if (settings.showNumbers && line.scoreText != null) {
                    state.getModelRenderer().submit((TextRenderable) label.build(e -> e.setX(line.scoreX).setY((float) line.y + ScoreboardModule.this.extraHeight).setText(line.scoreText)));
                }
            }

            // The title label itself is submitted after all lines.
            state.getModelRenderer().submit((TextRenderable) label);
        }

        @Override
        public HudElement2 getLayoutContext() {
            return ScoreboardModule.this.context.titleStyle;
        }
    }

    // Entries with a null name or a name starting with "#" are dropped. The filtered list is sorted
    // by LINE_ORDER, the skip count is taken from it, and the result never exceeds 15 entries.
    private static List<class_9011> getVisibleScores(@NotNull class_266 objective) {
        class_269 scoreboard = objective.method_1117();
        Collection<class_9011> scores = scoreboard.method_1184(objective);
        List<class_9011> filtered = scores.stream().filter((score) -> score.comp_2127() != null && !score.comp_2127().startsWith("#")).collect(Collectors.toList());
        filtered.sort(LINE_ORDER);
        if (filtered.size() > 15) {
            // With 20 entries it skips the first 5 in LINE_ORDER and keeps the 15 highest.
            return Lists.newArrayList(Iterables.skip(filtered, filtered.size() - 15));
        } else {
            return filtered;
        }
    }

    // Returns null when there is no player. Otherwise it uses the objective in the slot for the
    // player's team color when that slot has one, and the general sidebar slot when not.
    class_266 getSidebarObjective() {
        if (this.client.field_1724 == null) {
            return null;
        } else {
            String playerName = this.client.field_1724.method_5820();
            class_269 scoreboard = this.client.field_1687.method_8428();
            class_268 team = scoreboard.method_1164(playerName);
            class_266 objective = null;
            if (team != null) {
                // A negative color index skips the team-specific slot.
                int color = team.method_1202().method_536();
                // team-colored sidebar slots come after the first three display slots
                if (color >= 0) {
                    objective = scoreboard.method_1189(class_8646.values()[3 + color]);
                }
            }

            return objective != null ? objective : scoreboard.method_1189(class_8646.field_45157);
        }
    }

    static {
        dummyObjective = createDummyObjective();
        // Example: entries (5, "a") and (5, "B") tie on value, so "B" sorts before "a" because the
        // name comparison is reversed.
        LINE_ORDER = Comparator.comparing(class_9011::comp_2128).thenComparing((l, r) -> r.comp_2127().compareToIgnoreCase(l.comp_2127()));
    }

    // sample objective used while no sidebar objective is shown
    private static class_266 createDummyObjective() {
        class_269 scoreboard = new class_269();
        class_266 objective = scoreboard.method_1168("dummy", class_274.field_1468, TextUtil.literalText("§eFeather"), class_274.class_275.field_1472, false, null);
        StringBuilder text = new StringBuilder("    ");

        // Creates five holders whose names are 4 to 8 spaces, so each name is distinct. The
        // 4-space name gets score 5 and the 8-space name gets score 1.
        for (int i = 5; i > 0; --i) {
            scoreboard.method_1180(class_9015.method_55422(text.toString()), objective).method_55410(i);
            text.append(' ');
        }

        return objective;
    }

    public void markLayoutDirty() {
        this.layoutDirty = true;
    }


    static class ScoreboardLayout {
        int width;
        int height;
        class_2561 title;
        float titleX;
        List<ScoreboardLine> lines;

        static class ScoreboardLine {
            class_2561 text;
            float y;
            class_2561 scoreText;
            float scoreX;
        }
    }

    @ConfigRoot(movable = true)
    public static class ScoreboardSettings extends ModuleConfig {
        @Layout(order = @Order(0))
        @HudElementAnnotation(anchor = Anchor.CENTER_RIGHT, offsetX = -1.0D, offsetY = -0.5D)
        @Properties({@Property(name = "backgroundColor", defaultValue = "0/0/0/80")})
        public BackgroundSettings titleStyle;
        @Order(10)
        public NamedEntry title = new NamedEntry("feather.titles.scoreboard");
        @Option(key = "showNumbers", name = "feather.modules.scoreboard.showNumbers", order = @Order(11))
        public boolean showNumbers;
        @Option(key = "disableCornerRadius", name = "feather.modules.scoreboard.disableCornerRadius", defaultValue = "false", order = @Order(12))
        public boolean disableCornerRadius;
        @Order(20)
        public NamedEntry colorsTitle = new NamedEntry("feather.titles.colors");
        @Option(key = "textColor", name = "feather.commonterm.textcolor", defaultValue = "false/255/255/255", order = @Order(21))
        public ChromaColor textColor;
        @Option(key = "textShadow", name = "feather.commonterm.textshadow", defaultValue = "false", order = @Order(22))
        public boolean textShadow;
        @Option(key = "titleBackgroundColor", name = "feather.modules.scoreboard.titleBackgroundColor", defaultValue = "0/0/0/96", order = @Order(24))
        public Color titleBackgroundColor;
    }
}
