/*
 * Shows horse stats in two places: while a horse inventory screen is open, one line of stat text
 * is drawn right-aligned near its top edge, and a GUI-end overlay draws a panel with multi-line
 * stats for the horse held in minecraft.field_1692. Screen render callbacks only record which
 * horse is open and flag it for refresh. The end-of-tick listener rebuilds both texts with
 * HorseStat.describeStats and moves the panel, so drawing always uses text from an earlier tick.
 * The overlay subscription stays active only while the module and cursorStats are both enabled,
 * and is re-synced on enable changes and reloads.
 */
package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_1277;
import net.minecraft.class_1496;
import net.minecraft.class_1661;
import net.minecraft.class_1724;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_491;

@Singleton
@ThemeBinding(
        primaryType = ModuleType.HORSES,
        secondaryType = @ModuleInfo2(
                translationKey = "wish.modulename.horses",
                iconUrl = "https://assets.example/assets/game/mods/horses.svg",
                description = "wish.moduledescription.horses",
                keywords = {}
        )
)
public class HorseStatsModule extends ModBase<HorseStatsModule.HorseStatsConfig> {
    public static int panelX = 20;
    public static int panelY = 40;
    public static int barWidth = 6;
    public static int barHeight = 16;
    // Switched on and off by updateOverlayVisibility; its listener also rechecks the same two
    // conditions on each frame.
    private ListenerSubscription overlay;

    // Size of the horse screen, used to find its top-left corner: with a screen width of 480,
    // leftPos is (480 - 176) / 2 = 152.
    private static final int GUI_WIDTH = 176;
    private static final int GUI_HEIGHT = 166;
    private final class_310 minecraft;
    private final MinecraftGuiRenderManager renderManager;
    // Written on every frame a horse screen renders and read by the tick listener; it is not reset
    // when the screen closes.
    private HorseStatSource screenHorse;
    // Set each frame together with screenHorse and cleared by updateHorseText, so the screen text
    // is rebuilt at most once per tick.
    private boolean needsRefresh;
    // Last horse whose stats went into the panel; the panel is enabled only while
    // minecraft.field_1692 is this same object.
    private HorseStatSource lastScreenEntity;
    // Stays empty until the first tick after a horse screen opens, so the first frame draws an
    // empty string.
    private String horseStatsText = "";
    private String entityText = "";
    private final ThicknessFlowLayout panel = new ThicknessFlowLayout(null, 0, FlowLayout.FlowDirection.DOWN);
    private final MultiLineText textBlock = new MultiLineText("");
    private final WrappedElement overlayRenderer = new WrappedElement(null, panel);

    @Inject
    HorseStatsModule(final class_310 minecraft, final MinecraftGuiRenderManager minecraftRenderManager) {
        this.minecraft = minecraft;
        this.renderManager = minecraftRenderManager;
    }

    @Override
    public void initialize() {
        // Layout is set up once here; updateInfoPanel later only moves, enables and restyles the
        // panel.
        panel.addChild(textBlock);
        panel.setHeader(4);
        panel.setTail(4);
        panel.setPadding(8);

        textBlock.setCenterX(true);

        // Runs for every screen that draws an overlay; only class_491 screens pass, and the horse
        // is reached through the HorseHolder accessor on the result of method_17577.
        ScreenRenderListener.beforeOverlay.subscribe((screen, matrices) -> {
            if (!(screen instanceof class_491)) return;
            if (isEnabled3() && getConfig().showHorseStats) {
                final var container = (HorseHolder) ((class_491) screen).method_17577();
                screenHorse = (HorseStatSource) container.feather$getHorse();
                needsRefresh = true;
                final int leftPos = (screen.field_22789 - GUI_WIDTH) / 2;
                final int topPos = (screen.field_22790 - GUI_HEIGHT) / 2;

                final var textStyle = TextStyle2.Builder.obtain()
                        .shadow(false)
                        .textBrush(new SolidColor(0xFFFFFFFF))
                        .build();

                // x right-aligns the text 6 units inside the screen's right edge: with leftPos 152
                // and a 60-wide string, x = 152 + 176 - 60 - 6 = 262.
                var textData = new TextElement2(
                        RenderStateKey.NORMAL,
                        matrices.createTransform(),
                        leftPos + GUI_WIDTH - Fonts.stringWidth(horseStatsText) - 6,
                        topPos + 6,
                        TextSequence.ofText(horseStatsText),
                        textStyle
                );

                renderManager.submitText(textData);
            }
        });

        overlay = new ListenerSubscription(Events3.guiEnd, 1000, ctx -> {
            if (isEnabled3() && getConfig().cursorStats.isEnabled()) {
                final GuiContext guiContext = ctx.get(GuiContext.class);
                // When the event carries no GuiContext, nothing is drawn for that frame.
                if (guiContext == null) {
                    return;
                }
                // The Z layer change is made inside the push/pop pair, so later GUI drawing does
                // not inherit it.
                guiContext.getMatrixStack().pushMatrix();
                guiContext.getMatrixStack().setZLayer(TimingDefaults.maxEntries);
                overlayRenderer.render(guiContext, 1.0F);
                guiContext.getMatrixStack().popMatrix();
            }
        });

        // Besides reacting to later enable changes, the state is synced once right away so the
        // overlay starts out correct.
        this.enabledChanges().subscribe(loaded -> updateOverlayVisibility());
        this.updateOverlayVisibility();

        // The START phase is skipped; the screen text is updated before the panel on each
        // remaining call.
        TickEvents.TICK_LISTENERS.subscribe(phase -> {
            if (phase == TickEvents.Phase.START) return;
            if (isEnabled3() && getConfig().showHorseStats) {
                updateHorseText();
                updateInfoPanel();
            }
        });
    }

    // The null check covers calls, such as onReload, that can come before initialize has created
    // the subscription.
    private void updateOverlayVisibility() {
        if (overlay != null) {
            overlay.setActive(this.isEnabled3() && this.getConfig().cursorStats.isEnabled());
        }
    }

    @Override
    public void onReload() {
        // A reload can change cursorStats.isEnabled, so the overlay's active state is recomputed
        // after the base reload.
        super.onReload();
        this.updateOverlayVisibility();
    }

    // Reuses the panel's existing background so it is restyled in place; color and border are set
    // before it is attached or removed, and since this runs every tick, config changes show within
    // one tick.
    private void updateBackground() {
        final ColoredSprite background;

        if (panel.hasBackground()) {
            background = panel.getBackground();
        } else {
            background = new SizedWidget();
        }

        background.setColor(config.cursorStats.backgroundColor);

        if (config.cursorStats.border) {
            background.setBorder(true, config.cursorStats.borderColor.getRGB(), (float) config.cursorStats.borderThickness);
        } else {
            background.setShowBorder(false);
        }

        if (config.cursorStats.background) {
            panel.setBackground(background);
        } else {
            panel.setBackground((ColoredSprite) null);
        }
    }

    private void updateInfoPanel() {
        // Visibility is decided before lastScreenEntity is updated, so when the held horse changes
        // the panel stays disabled for that tick and shows from the next; a null or non-horse
        // value keeps it disabled.
        panel.setDisabled(minecraft.field_1692 == null || minecraft.field_1692 != lastScreenEntity);
        // Places the panel 10 to the right of half of method_4486() and centers it on half of
        // method_4502(): with 270 and a 40-high text block, offsetY = 135 - 20 = 115.
        panel.setOffsetX(minecraft.method_22683().method_4486() / 2 + 10);
        panel.setOffsetY(minecraft.method_22683().method_4502() / 2 - textBlock.getEffectiveHeight() / 2f);

        updateBackground();

        if (minecraft.field_1692 instanceof HorseStatSource horse) {
            // Text is rebuilt only when the horse object changes, so a horse that stays in
            // field_1692 keeps the stats first described for it.
            if (lastScreenEntity == minecraft.field_1692) return;
            lastScreenEntity = horse;
            entityText = HorseStat.describeStats(lastScreenEntity, config, true);
            textBlock.setText(entityText);
            // Each line widget of the new text is centered separately after setText.
            for (final var text : textBlock.getWidgets()) {
                text.self().setCenterX(true);
            }
            // The Y offset is recomputed because the new text can change the block's height.
            panel.setOffsetY(minecraft.method_22683().method_4502() / 2 - textBlock.getEffectiveHeight() / 2f);
        }
    }

    // describeStats gets false here and true for the cursor panel; needsRefresh limits this to
    // once per frame-flagged horse.
    private void updateHorseText() {
        if (screenHorse != null && needsRefresh) {
            needsRefresh = false;
            horseStatsText = HorseStat.describeStats(screenHorse, config, false);
        }
    }

    // Only acts when the module is enabled and shiftClickViewStats is set; the column count from
    // method_6702 goes to both the class_1724 handler and the class_491 screen, which is opened
    // through MinecraftHelper.
    public void openHorseInventory(final class_1496 entity) {
        if (isEnabled3() && getConfig().shiftClickViewStats) {
            final class_1661 playerInventory = minecraft.field_1724.method_31548();

            final int inventoryColumns = entity.method_6702();
            final class_437 horseInventoryScreen = new class_491(
                    new class_1724(-1, playerInventory, new class_1277(), entity, inventoryColumns), playerInventory, entity, inventoryColumns
            );

            MinecraftHelper.openScreen(horseInventoryScreen);
        }
    }

    // Order values group the settings: 0 to 3 the stats toggles, 10 the cursor panel, 20 to 33
    // stat coloring, 40 to 42 the HUD; all color and threshold settings depend on colorHorseStats.
    public static final class HorseStatsConfig extends ModuleConfig {
        @Order(0)
        public ModDescriptor title = new ModDescriptor("wish.titles.stats");

        @SettingInfo(key = "showHorseStats", translationKey = "wish.modules.horses.showHorseStats", defaultValue = "true", order = @Order(1))
        public boolean showHorseStats;

        @SettingInfo(key = "showStatMax", translationKey = "wish.modules.horses.showStatMax", defaultValue = "false", order = @Order(2))
        public boolean showStatMax;

        @SettingInfo(key = "shiftClickViewStats", translationKey = "wish.modules.horses.shiftClickViewStats", defaultValue = "true", order = @Order(3))
        public boolean shiftClickViewStats;

        /**
         * Position and background settings of the cursor panel; isEnabled gates the overlay, and
         * its colors, border and background flags feed updateBackground.
         */
        @ConfigOption(order = @Order(10))
        @HudPosition(anchor = Anchor.TOP_LEFT, offsetX = -0.5, offsetY = 1, title = "wish.modules.horses.cursorHorseStats", scalable = false)
        public BackgroundConfig cursorStats;

        @Order(20)
        public ModDescriptor colorTitle = new ModDescriptor("wish.titles.modules.horses.statColor");

        @SettingInfo(key = "colorHorseStats", translationKey = "wish.modules.horses.colorHorseStats", defaultValue = "true", order = @Order(21))
        public boolean colorHorseStats;

        @SettingInfo(key = "goodStatColor", translationKey = "wish.modules.horses.goodStatColor", defaultValue = "green", order = @Order(22), dependsOn = @Dependency(key = "colorHorseStats"))
        @FieldMarker2
        public ChatColor goodStatColor;

        @SettingInfo(key = "neutralStatColor", translationKey = "wish.modules.horses.neutralStatColor", defaultValue = "black", order = @Order(23), dependsOn = @Dependency(key = "colorHorseStats"))
        @FieldMarker2
        public ChatColor neutralStatColor;

        @SettingInfo(key = "altNeutralStatColor", translationKey = "wish.modules.horses.altNeutralStatColor", defaultValue = "white", order = @Order(24), dependsOn = @Dependency(key = "colorHorseStats"))
        @FieldMarker2
        public ChatColor altNeutralStatColor;

        @SettingInfo(key = "badStatColor", translationKey = "wish.modules.horses.badStatColor", defaultValue = "red", order = @Order(25), dependsOn = @Dependency(key = "colorHorseStats"))
        @FieldMarker2
        public ChatColor badStatColor;

        /**
         * Each bad default is below its good counterpart (speed 7.0 vs 11.0, health 20 vs 25, jump
         * 2.5 vs 4, carry 6 vs 9), and both share the same range per stat.
         */
        @SettingInfo(key = "badSpeed", translationKey = "wish.modules.horses.badSpeed", defaultValue = "7.0", order = @Order(26), dependsOn = @Dependency(key = "colorHorseStats"))
        @Range(min = 1, max = 20)
        public double badSpeed;

        @SettingInfo(key = "badHealth", translationKey = "wish.modules.horses.badHealth", defaultValue = "20", order = @Order(27), dependsOn = @Dependency(key = "colorHorseStats"))
        @Range(min = 1, max = 40)
        public int badHealth;

        @SettingInfo(key = "badJump", translationKey = "wish.modules.horses.badJump", defaultValue = "2.5", order = @Order(28), dependsOn = @Dependency(key = "colorHorseStats"))
        @Range(min = 1, max = 6)
        public double badJump;

        @SettingInfo(key = "badCarry", translationKey = "wish.modules.horses.badCarry", defaultValue = "6", order = @Order(29), dependsOn = @Dependency(key = "colorHorseStats"))
        @Range(min = 1, max = 16)
        public int badCarry;

        @SettingInfo(key = "goodSpeed", translationKey = "wish.modules.horses.goodSpeed", defaultValue = "11.0", order = @Order(30), dependsOn = @Dependency(key = "colorHorseStats"))
        @Range(min = 1, max = 20)
        public double goodSpeed;

        @SettingInfo(key = "goodHealth", translationKey = "wish.modules.horses.goodHealth", defaultValue = "25", order = @Order(31), dependsOn = @Dependency(key = "colorHorseStats"))
        @Range(min = 1, max = 40)
        public int goodHealth;

        @SettingInfo(key = "goodJump", translationKey = "wish.modules.horses.goodJump", defaultValue = "4", order = @Order(32), dependsOn = @Dependency(key = "colorHorseStats"))
        @Range(min = 1, max = 6)
        public double goodJump;

        @SettingInfo(key = "goodCarry", translationKey = "wish.modules.horses.goodCarry", defaultValue = "9", order = @Order(33), dependsOn = @Dependency(key = "colorHorseStats"))
        @Range(min = 1, max = 16)
        public int goodCarry;

        @Order(40)
        public ModDescriptor hudTitle = new ModDescriptor("wish.commonterm.hud");

        @SettingInfo(key = "showPlayerHUD", translationKey = "wish.modules.horses.showPlayerHUD", defaultValue = "true", order = @Order(41))
        public boolean showPlayerHud;

        @SettingInfo(key = "hideJumpBar", translationKey = "wish.modules.horses.hideJumpBar", defaultValue = "true", order = @Order(42))
        public boolean hideJumpBar;
    }
}
