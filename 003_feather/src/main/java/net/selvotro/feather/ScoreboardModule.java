/*
 * Draws a sidebar-style scoreboard as a HUD element. buildLayout turns an objective's visible
 * scores into a ScoreboardLayout of sized, positioned rows, and the inner renderer submits bars
 * and text for that layout to one of two render queues. Two layouts are kept: a preview built from
 * a private five-row dummy objective, and a live one built from the player's objective on the
 * first rendered frame after layoutDirty is set. getLayout2 prefers the live layout and falls back
 * to the preview, so size queries and layout-editor drawing can still measure something. Settings
 * changes rebuild only the preview.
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
import java.util.stream.Collectors;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_2561;
import net.minecraft.class_266;
import net.minecraft.class_268;
import net.minecraft.class_269;
import net.minecraft.class_274;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_5250;
import net.minecraft.class_8646;
import net.minecraft.class_9011;
import net.minecraft.class_9015;
import net.minecraft.class_9022;
import net.minecraft.class_9025;

import org.jetbrains.annotations.NotNull;
import org.joml.Matrix4f;

@Singleton
@ModuleDefinition(
        type = ModuleType.SCOREBOARD,
        metadata = @ModuleMetadata(
                nameKey = "feather.modulename.scoreboard",
                iconUrl = "https://assets.feathercdn.net/game/mods/scoreboard.svg",
                descriptionKey = "feather.moduledescription.scoreboard",
                categories = {ModuleCategories.ModCategory.HUD}
        )
)
@ModuleRenderer(
        renderer = @RendererBinding(
                value = ScoreboardModule.ScoreboardRenderer.class
        )
)
public class ScoreboardModule extends HudModule2<ScoreboardModule.ScoreboardSettings> {

    // Title of the dummy objective, so it appears only in layouts built from DUMMY_OBJECTIVE.
    private static final String TITLE = "§eFeather";
    // Number of rows createDummyObjective adds, scored from this value down to 1.
    private static final int DUMMY_ROWS = 5;
    private static final int MAX_ENTRIES = 15;
    private static final class_266 DUMMY_OBJECTIVE = createDummyObjective();
    // Name of the first dummy row; each later row gets one more trailing space, which keeps every
    // name distinct.
    private static final String INDENT = "    ";
    // Vertical step between rows, and the minimum height of the title and bottom bars.
    private static final int ROW_HEIGHT = 9;
    private static final String HIDDEN_PREFIX = "#";
    // Only its width is used, reserved between a name and its score when numbers are shown; the
    // separator itself is never drawn.
    private static final String SEPARATOR = ": ";

    final class_310 client;
    private final HudLayerRenderer renderQueue;
    private final GuiBatchRenderer overlayQueue;
    // Passed as the shadow of the title bar style unless disableCornerRadius is set.
    final Margin4f topBackground = new Margin4f(true, true, false, false);
    // Passed as the shadow of the bottom bar style unless disableCornerRadius is set.
    final Margin4f bottomBackground = new Margin4f(false, false, true, true);

    // Preview layout built only from DUMMY_OBJECTIVE and rebuilt by applySettings and update2.
    private ScoreboardLayout layout3 = null;
    // Live layout of the player's objective; null before the first rebuild, after a login event,
    // or when the player has no objective or no visible scores.
    ScoreboardLayout cachedLayout = null;
    // Set by update2 and markLayoutDirty; renderContent rebuilds cachedLayout on the next frame
    // and then clears this flag.
    boolean layoutDirty = false;
    // getHeight adds this value, and so does the y of every row and of the bottom bar. drawLayout
    // sets it to barHeight minus ROW_HEIGHT, so the starting 1 applies only before the first draw.
    float extraHeight = 1.0F;
    // Set by drawLayout and consumed by drawBackground, so a background is drawn only after a
    // layout has been drawn.
    boolean renderedThisFrame = false;

    // Sorts ascending by comp_2128. Ties are broken by comp_2127 in reverse case-insensitive order
    // because b is compared with a. For equal values, "Beta" sorts before "alpha". The first
    // entries are the lowest, and buildLayout places them at the bottom.
    private static final Comparator<class_9011> SCORE_ORDER = Comparator
            .comparing(class_9011::comp_2128)
            .thenComparing((a, b) -> b.comp_2127().compareToIgnoreCase(a.comp_2127()));

    @Inject
    ScoreboardModule(class_310 client, HudLayerRenderer renderQueue, GuiBatchRenderer overlayQueue) {
        this.client = client;
        this.renderQueue = renderQueue;
        this.overlayQueue = overlayQueue;
    }

    @Override
    public void applySettings(@NotNull ScoreboardSettings newSettings) {
        super.applySettings(newSettings);
        // Only the preview is rebuilt here; cachedLayout keeps its old rows until something marks
        // it dirty.
        refreshLayout();
    }

    private void refreshLayout() {
        this.layout3 = buildLayout(DUMMY_OBJECTIVE);
    }

    @Override
    public void registerListeners() {
        ConnectionListener2.loginEvent.add((player, connection) -> {
            // With the live layout cleared, getLayout2 falls back to the preview and renderContent
            // draws nothing until a dirty mark triggers a rebuild.
            this.cachedLayout = null;
        });
    }

    @Override
    public void update2() {
        this.layout3 = buildLayout(DUMMY_OBJECTIVE);
        // Also makes the next rendered frame rebuild the live layout.
        this.layoutDirty = true;
    }

    @NotNull
    ScoreboardLayout getLayout2() {
        return this.cachedLayout != null ? this.cachedLayout : this.layout3;
    }

    ScoreboardLayout buildLayout(@NotNull class_266 objective) {
        List<class_9011> scores = getVisibleScores(objective);
        scores.sort(SCORE_ORDER);

        // A null result is stored as cachedLayout by renderContent, which then draws nothing.
        if (scores.isEmpty()) {
            return null;
        }

        // The same format is passed to method_55386 both when measuring and when storing score
        // text, so the measured widths match the drawn text.
        class_9022 fallbackFormat = objective.method_55380(class_9025.field_47567);
        List<AbstractMap.SimpleEntry<class_9011, class_2561>> rows = new ArrayList<>(scores.size());

        // Width starts at the title's width, so a title wider than every row sets the layout
        // width; titleWidth keeps that value for centring.
        int maxWidth = TextRenderHelper.getTextWidth(objective.method_1114());
        int titleWidth = maxWidth;
        int separatorWidth = TextRenderHelper.getStringWidth(SEPARATOR);

        for (class_9011 score : scores) {
            String playerName = score.comp_2127();
            class_2561 scoreName = score.method_55387();
            // Row text comes from class_268.method_1142, applied to the team that method_1164
            // finds for playerName and to the score's method_55387 text.
            class_5250 name = class_268.method_1142(
                    objective.method_1117().method_1164(playerName),
                    scoreName);
            rows.add(new AbstractMap.SimpleEntry<>(score, name));
            int width = TextRenderHelper.getTextWidth(name);
            // The separator and score widths count only when numbers are shown, so rows are
            // narrower otherwise.
            if (this.settings.showNumbers) {
                width += separatorWidth + TextRenderHelper.getTextWidth(score.method_55386(fallbackFormat));
            }
            if (width > maxWidth) {
                maxWidth = width;
            }
        }

        // One extra row band holds the title, and the margin and the single extra unit pad the
        // box. Example: 5 rows, a title 40 wide and a widest row of 60 give height (5+1)*9+1 = 55
        // and width 64.
        int totalHeight = (scores.size() + 1) * ROW_HEIGHT;
        int margin = 4;
        maxWidth += margin;
        totalHeight += 1;

        ScoreboardLayout layout = new ScoreboardLayout();
        layout.width = maxWidth;
        layout.height = totalHeight;
        layout.title = objective.method_1114();
        // Centres the title: with width 64 and title width 40, x = 32 - 20 = 12.
        layout.x = (float) maxWidth / 2.0F - titleWidth / 2.0F;
        layout.rows = new ArrayList<>(scores.size());

        for (int i = 0; i < rows.size(); ++i) {
            AbstractMap.SimpleEntry<class_9011, class_2561> entry = rows.get(i);

            ScoreboardLayout.LayoutRow row = new ScoreboardLayout.LayoutRow();
            row.name = entry.getValue();
            // Rows fill upward from the bottom. In the example, index 0 (lowest in SCORE_ORDER)
            // gets y = 55 - 9 = 46 and index 4 gets 10, leaving the top band for the title.
            row.y = totalHeight - (i + 1) * ROW_HEIGHT;

            if (this.settings.showNumbers) {
                row.score = entry.getKey().method_55386(fallbackFormat);
                // Right-aligns the score against the padded width, while drawLayout starts names
                // at x = 2.
                row.scoreX = maxWidth - TextRenderHelper.getTextWidth(row.score);
            }

            layout.rows.add(row);
        }

        return layout;
    }

    // renderContent draws only the live layout, scaled at the element's position; render and
    // renderElement draw whichever layout getLayout2 returns.
    public class ScoreboardRenderer extends AbstractHudElement {

        public void renderContent(boolean hasBackground, class_4587 matrices) {
            if (!ScoreboardModule.this.isEnabled()) {
                return;
            }

            // Skips drawing while the client's field_1755 screen is an InjectedScreen.
            if (ScoreboardModule.this.client.field_1755 instanceof InjectedScreen) {
                return;
            }

            // The rebuild happens lazily on the render path. A null objective leaves cachedLayout
            // null, and renderLayout then draws nothing.
            if (ScoreboardModule.this.layoutDirty) {
                class_266 objective = ScoreboardModule.this.getPlayerObjective();
                ScoreboardModule.this.cachedLayout = objective != null ? ScoreboardModule.this.buildLayout(ScoreboardModule.this.getPlayerObjective()) : null;
                ScoreboardModule.this.layoutDirty = false;
            }

            float scale = (float) this.getLayout().getScale();

            // Translation is applied before scaling, so the layout scales about its render
            // position; the push and pop keep both transforms out of later drawing.
            matrices.method_22903();
            matrices.method_22904(this.getRenderX(), this.getRenderY(), 0);
            matrices.method_22905(scale, scale, 1);
            this.renderLayout(hasBackground, matrices);
            matrices.method_22909();
        }

        @Override
        public void renderElement(LayoutMode layoutMode, class_4587 matrices) {
            // Only the layout-editor mode draws here, using the preview when no live layout
            // exists.
            if (layoutMode == LayoutMode.MOD_LAYOUT) {
                this.drawLayout(false, matrices, ScoreboardModule.this.getLayout2());
            }
        }

        @Override
        public void render(class_4587 matrices) {
            this.drawLayout(false, matrices, ScoreboardModule.this.getLayout2());
        }

        @Override
        public int getWidth() {
            return ScoreboardModule.this.getLayout2().width;
        }

        @Override
        public int getHeight() {
            // Adds extraHeight so the reported height covers a bottom bar pushed down by a tall
            // title bar.
            return (int) (ScoreboardModule.this.getLayout2().height + ScoreboardModule.this.extraHeight);
        }

        @Override
        public void drawBackground(BufferSource buffer) {
            if (!ScoreboardModule.this.settings.style.background) {
                return;
            }

            // Draws only if drawLayout has run since the last call, then clears the flag so the
            // same drawing is not backed twice.
            if (ScoreboardModule.this.renderedThisFrame) {
                super.drawBackground(buffer);
                ScoreboardModule.this.renderedThisFrame = false;
            }
        }

        private void renderLayout(boolean hasBackground, class_4587 matrices) {
            // Unlike render and renderElement, in-game drawing never falls back to the preview
            // layout.
            if (ScoreboardModule.this.cachedLayout == null) {
                return;
            }
            this.drawLayout(hasBackground, matrices, ScoreboardModule.this.getLayout2());
        }

        private void drawLayout(boolean hasBackground, class_4587 matrices, ScoreboardLayout layout) {
            ScoreboardModule.this.renderedThisFrame = true;

            int textColor = ScoreboardModule.this.settings.textColor.getRgb();

            RenderMatrices.pushPose(matrices);

            // Bars are at least ROW_HEIGHT tall and grow to the GUI scale when corner radius is
            // on; extraHeight records that growth. Example: a scale of 12 gives barHeight 12 and
            // extraHeight 3, and with corner radius off extraHeight is always 0.
            float barHeight = Math.max(ROW_HEIGHT, ScoreboardModule.this.settings.disableCornerRadius ? 0 : GuiDraw.getGuiScale());
            ScoreboardModule.this.extraHeight = barHeight - ROW_HEIGHT;

            ShapeStyle topBarStyle = ShapeStyle.ShapeStyleBuilder.defaults()
                    .setBackground(new SolidColor(ScoreboardModule.this.settings.titleBackgroundColor.getRGB()))
                    .setShadow(ScoreboardModule.this.settings.disableCornerRadius ? null : ScoreboardModule.this.topBackground)
                    .build();
            ShapeStyle bottomBarStyle = ShapeStyle.ShapeStyleBuilder.defaults()
                    .setBackground(new SolidColor(ScoreboardModule.this.settings.style.backgroundColor.getRGB()))
                    .setShadow(ScoreboardModule.this.settings.disableCornerRadius ? null : ScoreboardModule.this.bottomBackground)
                    .build();
            // The border quad has no background fill; its colour is set as the overlay, with the
            // configured border width.
            ShapeStyle borderStyle = ShapeStyle.ShapeStyleBuilder.defaults()
                    .setBackground((TextureSource) null)
                    .setOverlay(new SolidColor(ScoreboardModule.this.settings.style.borderColor.getRGB()))
                    .setBorderWidth((float) ScoreboardModule.this.settings.style.borderThickness)
                    .setShadowRadius(ScoreboardModule.this.settings.disableCornerRadius ? 0 : Float.MAX_VALUE)
                    .build();

            // The title bar spans the full layout width from the origin. The bottom and border
            // quads are copies of it with a changed y, height or style.
            TexturedQuad quad = new TexturedQuad(
                    QuadRenderType.WITH_CATEGORY,
                    new Matrix4f(RenderMatrices.currentModelMatrix()),
                    0,
                    0,
                    hasBackground ? 0f : -0.1f,
                    layout.width,
                    barHeight,
                    topBarStyle
            );

            ScoreboardModule.this.submit(quad, hasBackground);
            if (ScoreboardModule.this.settings.style.background) {
                // The bottom bar ends at layout.height plus extraHeight, so it moves down together
                // with the rows.
                ScoreboardModule.this.submit(quad.build((e) -> e.setHeight(barHeight).setY(layout.height - barHeight + ScoreboardModule.this.extraHeight).setStyle(bottomBarStyle)), hasBackground);
            }

            if (ScoreboardModule.this.settings.style.border) {
                // The border quad starts at y = layout.height + extraHeight, where the bottom bar
                // ends.
                ScoreboardModule.this.submit(quad.build((e) -> e.setY(layout.height + ScoreboardModule.this.extraHeight).setStyle(borderStyle)), hasBackground);
            }

            // Shared text state: setEnabled receives textShadow, and textColor is the primary
            // colour.
            RenderState baseRenderState = RenderState.RenderStateBuilder.create()
                    .setEnabled(ScoreboardModule.this.settings.textShadow)
                    .setPrimary(new SolidColor(textColor))
                    .build();

            // The title sits at the bottom of the title bar, one line height up, at the centred x
            // from buildLayout; rows reuse this placement through edit, changing only position and
            // text.
            Placement baseTitle = new Placement(
                    TextRenderType.DEFAULT_PRIMARY,
                    new Matrix4f(RenderMatrices.currentModelMatrix()),
                    layout.x,
                    barHeight - TextRenderHelper.getLineHeight(),
                    FormattedText.fromComponent(layout.title),
                    baseRenderState

            );

            for (ScoreboardLayout.LayoutRow row : layout.rows) {
                ScoreboardModule.this.submit(baseTitle.edit((e) -> e.setX(2).setY(row.y + ScoreboardModule.this.extraHeight).setText(row.name)), hasBackground);
                // row.score is null for rows built while showNumbers was off, so turning numbers
                // on draws no scores until the layout is rebuilt.
                if (ScoreboardModule.this.settings.showNumbers && row.score != null) {
                    ScoreboardModule.this.submit(baseTitle.edit((e) -> e.setX(row.scoreX).setY(row.y + ScoreboardModule.this.extraHeight).setText(row.score)), hasBackground);
                }
            }

            // The title is submitted after all rows.
            ScoreboardModule.this.submit(baseTitle, hasBackground);

            RenderMatrices.popPose();
        }

        @Override
        public HudLayout getLayout() {
            return ScoreboardModule.this.settings.style;
        }
    }

    void submit(Placement2 element, boolean background) {
        // Background elements go to overlayQueue.renderBatch; all others are queued on renderQueue
        // under layer 17.
        if (background) {
            this.overlayQueue.renderBatch(element);
        } else {
            this.renderQueue.submitForLayer(17L, element);
        }
    }

    private static List<class_9011> getVisibleScores(@NotNull class_266 objective) {
        Collection<class_9011> scores = objective.method_1117().method_1184(objective);
        // Entries with a null name or a name starting with "#" are dropped before the count limit,
        // so hidden entries never take one of the slots.
        List<class_9011> list = scores.stream().filter((score) -> score.comp_2127() != null && !score.comp_2127().startsWith("#")).collect(Collectors.toList());

        // Keeps at most 15 entries, the last ones in SCORE_ORDER, which are the highest scores.
        // buildLayout sorts them again.
        list.sort(SCORE_ORDER);
        if (list.size() > 15) {
            return Lists.newArrayList(Iterables.skip(list, list.size() - 15));
        } else {
            return list;
        }
    }

    class_266 getPlayerObjective() {
        // Without a player there is no objective, and therefore no live layout.
        if (this.client.field_1724 == null) {
            return null;
        }

        String playerName = this.client.field_1724.method_5820();
        class_269 scoreboard = this.client.field_1687.method_8428();
        class_268 team = scoreboard.method_1164(playerName);
        class_266 objective = null;

        if (team != null) {
            // A negative slot skips the team path. Slot 2, for example, reads
            // class_8646.values()[5].
            int slot = team.method_1202().method_536();

            if (slot >= 0) {
                // team-coloured sidebar slots follow the first three display slots
                objective = scoreboard.method_1189(class_8646.values()[3 + slot]);
            }
        }

        // The field_45157 slot is used when the player has no team, when the team slot is
        // negative, or when that slot holds no objective.
        class_266 sidebarObjective = objective != null ? objective : scoreboard.method_1189(class_8646.field_45157);

        return sidebarObjective;
    }

    private static class_266 createDummyObjective() {
        // A fresh class_269 instance, separate from the client's, so preview rows never touch live
        // data.
        class_269 scoreboard = new class_269();
        class_266 objective = scoreboard.method_1168("dummy", class_274.field_1468, TextUtil.literal(TITLE), class_274.class_275.field_1472, false, null);
        StringBuilder builder = new StringBuilder(INDENT);

        // Names run from 4 to 8 spaces and scores from 5 down to 1. After sorting, the row scored
        // 5 is drawn on top.
        for (int i = ScoreboardModule.DUMMY_ROWS; i > 0; --i) {
            scoreboard.method_1180(class_9015.method_55422(builder.toString()), objective).method_55410(i);
            builder.append(' ');
        }

        return objective;
    }

    // Public way to request a rebuild of the live layout on the next rendered frame.
    public void markLayoutDirty() {
        this.layoutDirty = true;
    }

    // Sizes and positions in the layout's unscaled units, with rows stored bottom-up in
    // SCORE_ORDER.
    static class ScoreboardLayout {

        int width;
        int height;
        class_2561 title;
        /**
         * Left edge of the centred title.
         */
        float x;
        List<LayoutRow> rows;

        static class LayoutRow {

            class_2561 name;
            /**
             * Measured from the layout's top, before extraHeight is added.
             */
            float y;
            /**
             * score stays null and scoreX stays 0 when showNumbers was off at build time.
             */
            class_2561 score;
            float scoreX;

        }
    }

    @SettingsRoot(enabled = true)
    public static class ScoreboardSettings extends ModuleConfig2 {

        /**
         * Supplies the background, border, scale and colours read by drawLayout, drawBackground
         * and getLayout; the element is anchored at CENTER_RIGHT.
         */
        @Setting(order = @Order(0))
        @HudElement(x=-1.0, y = -0.5, anchor = HudAnchor.CENTER_RIGHT)
        @Style(properties = {
            @StyleProperty(
                    key = "backgroundColor",
                    defaultValue = "0/0/0/80"
            )
        })
        public HudStyleSettings style;

        @Order(10)
        public ModInfo titleText = new ModInfo("feather.titles.scoreboard");

        @Option(
                key = "showNumbers",
                nameKey = "feather.modules.scoreboard.showNumbers",
                order = @Order(11)
        )
        public boolean showNumbers;

        /**
         * Also holds the bars to ROW_HEIGHT and drops the bar shadows and the border's shadow
         * radius.
         */
        @Option(
                key = "disableCornerRadius",
                nameKey = "feather.modules.scoreboard.disableCornerRadius",
                order = @Order(12),
                defaultValue = "false"
        )
        public boolean disableCornerRadius;

        @Order(20)
        public ModInfo colorsTitle = new ModInfo("feather.titles.colors");

        @Option(
                key = "textColor",
                nameKey = "feather.commonterm.textcolor",
                order = @Order(21),
                defaultValue = "false/255/255/255"
        )
        public ColorSetting textColor;

        @Option(
                key = "textShadow",
                nameKey = "feather.commonterm.textshadow",
                order = @Order(22),
                defaultValue = "false"
        )
        public boolean textShadow;

        /**
         * Fills only the title bar; the bottom bar uses the style's backgroundColor.
         */
        @Option(
                key = "titleBackgroundColor",
                nameKey = "feather.modules.scoreboard.titleBackgroundColor",
                order = @Order(24),
                defaultValue = "0/0/0/96"
        )
        public Color titleBackgroundColor;
    }
}
