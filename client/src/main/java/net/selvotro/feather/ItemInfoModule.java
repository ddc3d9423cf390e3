/*
 * HUD module that reports on the stack it reads from the player each tick. It shows a
 * low-durability alert, count, description, durability, container contents and display text, each
 * as one StatDisplay in a fixed list. A tick listener calls refreshStats, which rebuilds the
 * entries only when the stack reference changes or statsBuilt has been cleared; updateStack then
 * records currentStack and the hasVisibleStat flag. ItemInfoRenderer reads this shared state each
 * frame to set the widget's alpha, including an optional fade. While the MOD_LAYOUT layer is
 * drawn, mock mode fills the entries with preview strings, and statsBuilt and mockActive keep the
 * mock and live paths apart.
 */
package net.selvotro.feather;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_3417;

@Singleton
@ThemeBinding(primaryType = ModuleType.ITEM_INFO, secondaryType = @ModuleInfo2(
        translationKey = "wish.modulename.iteminfo",
        iconUrl = "https://assets.modhub.example/assets/game/mods/iteminfo.svg",
        description = "wish.moduledescription.iteminfo",
        sides = {Module.Category.PVP, Module.Category.HUD}))
@RendererBinding(renderer = @RendererRef(
        ItemInfoModule.ItemInfoRenderer.class))
public class ItemInfoModule extends HudModule2<ItemInfoModule.ItemInfoSettings> {

    private static final int ROW_GAP = 20;
    private static final String LOW_DURABILITY_KEY = "wish.modules.iteminfo.lowDurabilityAlert";
    // The "#.#" pattern keeps at most one decimal place, for example 20.0 becomes "20" and 15.3
    // stays "15.3".
    private static final DecimalFormat percentFormat = NumberFormats.createFormatter("#.#");

    private final class_310 minecraft;

    // Preview strings supplied to the entries in mock mode instead of values from a real stack.
    private static final String PREVIEW_COUNT = "1";
    private static final String PREVIEW_DURABILITY = "SM 1";
    private static final String PREVIEW_CONTAINER = "Dirt x2, Cobblestone";
    private static final String PREVIEW_PERCENT = "100";
    private static final String PREVIEW_TEXT = "Lorem ipsum dolor sit amet";

    // True while the durability ratio is at or below the configured threshold. It makes the alert
    // entry's condition true and stops renderFrame from fading.
    boolean durabilityWarned = false;
    float scale = 1;
    float lastDurabilityPercent = 1;
    // Stack references compared by identity. currentStack is the one last fed to the entries, and
    // shownStack is the one the fade timer was started for.
    class_1799 currentStack;
    class_1799 shownStack;
    // Set while mock frames are drawn. updateStack returns early then, so live data does not
    // replace the previews.
    boolean mockActive;
    boolean hasVisibleStat;
    // Cleared to force the next refreshStats to rebuild even when the stack has not changed.
    boolean statsBuilt = false;
    // Order matters here: index 0 is the alert entry, which refreshStats re-enables by position.
    // Each entry has an enabled check, a value function for a real stack, a preview supplier and a
    // colour; the count and durability entries also take a prefix supplier first.
    private final List<StatDisplay> stats = Arrays.asList(
            new StatDisplay(
                () -> config.durabilityAlert && durabilityWarned,
                (stack) -> formatLowDurabilityAlert(currentDurabilityPercent()),
                () -> formatLowDurabilityAlert(1),
                () -> config.durabilityAlertColor),
            new StatDisplay(
                () -> !config.removePrefix ? TextUtils.translate("wish.modules.iteminfo.prefix.total") + ": " : "",
                () -> config.showCount,
                (stack) -> {
                    // Returns empty when getStackValue yields nothing or the count is below
                    // minCountToShow. At the default of 2, a single item shows no count.
                    final Optional<Integer> countOptional = ItemTooltips.getStackValue(stack);
                    if (!countOptional.isPresent()) {
                        return "";
                    }
                    final int count = countOptional.get();
                    if (count >= config.minCountToShow) {
                        return "" + count;
                    }

                    return "";
                },
                () -> PREVIEW_COUNT,
                () -> config.countColor),
            new StatDisplay(
                () -> config.showEnchants,
                ItemTooltips::describeItem,
                () -> PREVIEW_DURABILITY,
                () -> config.enchantsColor),
            new StatDisplay(
                () -> TextUtils.translate("wish.titles.durability") + ": ",
                () -> config.showDurability,
                ItemTooltips::describeBreakable,
                () -> PREVIEW_PERCENT,
                () -> config.durabilityColor),
            new StatDisplay(
                () -> config.showContainer,
                ItemTooltips::formatContainer,
                () -> PREVIEW_CONTAINER,
                () -> config.containerColor),
            new StatDisplay(
                () -> config.showText,
                (stack) -> ItemTooltips.getDisplayText(stack, 20),
                () -> PREVIEW_TEXT,
                () -> config.textColor));

    // Created in onClose, together with rootWidget. getMainWidget returns rootWidget, so it stays
    // null until onClose has run.
    private ThicknessFlowLayout layout;
    WrappedElement rootWidget;

    @Inject
    ItemInfoModule(class_310 minecraft) {
        this.minecraft = minecraft;
    }

    // Draws rootWidget at priority 20, positioned by config.position.
    public class ItemInfoRenderer extends CachedOverlayWidget {

        @Override
        public int getPriority() {
            return 20;
        }

        private long lastShowTime = 0;
        private final Tween fadeAnimator = new Tween();

        @Override
        public ResizablePanel getMainWidget() {
            return rootWidget;
        }

        @Override
        public void drawLayer(final OverlayType layer) {
            // The MOD_LAYOUT layer is drawn in mock mode; every other layer shows live data.
            renderFrame(layer == OverlayType.MOD_LAYOUT);
        }

        private void renderFrame(final boolean mock) {
            // Mock frames are always fully opaque. The first mock frame after live mode clears
            // statsBuilt and builds the previews once.
            if (mock) {
                setAlpha(1);

                if (!mockActive) {
                    statsBuilt = false;
                    refreshStats(true);
                    mockActive = true;
                }

                return;
            }

            // Leaving mock mode clears statsBuilt, so the next tick rebuilds from the real stack.
            if (mockActive) {
                mockActive = false;
                statsBuilt = false;
            }

            if (currentStack == null) {
                setAlpha(0);
                return;
            }

            float alpha = 1;

            // No fading while a durability alert is showing, so the warning stays on screen.
            if (config.fadeOut && (!durabilityWarned || !config.durabilityAlert)) {
                // The same stack reference keeps fading, while a different one restarts the timer.
                // The hard cutoff is fadeOutTime*20+10 ticks, which is 40 ticks at the 1.5-second
                // default; before that, alpha follows the animator.
                if (currentStack == shownStack) {
                    if (TaskScheduler.getTickCount() - lastShowTime > (config.fadeOutTime * 20) + 10) {
                        alpha = 0;
                    } else {
                        alpha = fadeAnimator.valueNow(0);
                    }
                } else {
                    lastShowTime = TaskScheduler.getTickCount();
                    // The animator is reset with a time fadeOutTime seconds ahead (1500 ms at the
                    // default) and a 500 ms length. Alpha stays 1 on this frame.
                    fadeAnimator.reset(System.currentTimeMillis() + (long) (config.fadeOutTime * 1000), 500L, 1, x -> x, 0);
                    shownStack = currentStack;
                }
            }

            // When no entry has content, nothing is drawn, even if a stack is present.
            setAlpha(hasVisibleStat ? alpha : 0F);
        }

        @Override
        public BackgroundConfig getStats() {
            return config.position;
        }
    }

    // Called on every non-START tick phase with mockActive, and from onReload. In mock mode it
    // refreshes all previews once per statsBuilt reset. In live mode it reads the player's stack
    // and does nothing when statsBuilt is set and the reference is unchanged.
    void refreshStats(final boolean mock) {
        if (mock) {
            if (!statsBuilt) {
                stats.forEach(StatDisplay::refresh);
            }

            statsBuilt = true;
            return;
        }

        final class_1657 player = minecraft.field_1724;
        if (player == null) {
            return;
        }

        final class_1799 stack = player.method_6047();
        if (statsBuilt && stack == currentStack) {
            return;
        }

        statsBuilt = true;

        // The alert sound plays only on entering the warned state. With a threshold of 0.2, a
        // ratio moving from 0.25 to 0.15 plays it once, further drops stay silent, and rising
        // above 0.2 rearms it.
        if (config.durabilityAlert) {
            final float percent = currentDurabilityPercent();

            if (percent <= config.durabilityAlertPercent) {
                if (!durabilityWarned && config.durabilityAlertSound) {
                    playAlertSound();
                }

                durabilityWarned = true;
                // Entry 0 is re-enabled here so the alert can show even after updateStack disabled
                // it.
                stats.get(0).getWidget().setDisabled(false);
            } else {
                durabilityWarned = false;
            }

            lastDurabilityPercent = percent;
        }

        updateStack(stack);
    }

    private void updateStack(final class_1799 stack) {
        if (mockActive) {
            return;
        }

        currentStack = stack;

        stats.forEach(stat -> {
            if (stat.isEnabled()) {
                stat.updateFromConfig(config, currentStack);
            } else {
                final Widget widget = stat.getWidget();

                // setDisabled is called only when the widget's state actually changes.
                if (!widget.isDisabled()) {
                    widget.setDisabled(true);
                }
            }
        });

        // Visible only when the stack's method_7960 returns false and at least one entry reports
        // hasEntry.
        hasVisibleStat = !currentStack.method_7960() && stats.stream().anyMatch(StatDisplay::hasEntry);
    }

    @Override
    public void onClose() {
        // Rebuilds the layout from scratch as a downward flow with spacing, header and tail of 4
        // and padding of 8. Entry widgets are added in list order, so entry 0 sits at the top.
        layout = new ThicknessFlowLayout(new SizedWidget(), 0, FlowLayout.FlowDirection.DOWN);
        rootWidget = new WrappedElement(getFirstElement(), layout);

        layout.alignLeft();
        layout.alignTop();
        layout.setSpacing(4);
        layout.setTail(4);
        layout.setHeader(4);
        layout.setPadding(8);

        for (final StatDisplay stat : stats) {
            final Widget widget = stat.getWidget();
            widget.setCenterX(true);

            layout.addChild(widget);
        }
    }

    @Override
    public void initialize() {
        // Ignores the START phase and does nothing while the module is disabled.
        TickEvents.TICK_LISTENERS.register((TickEvents.TickListener) phase -> {
            if (phase == TickEvents.Phase.START) {
                return;
            }

            if (!isEnabled()) {
                return;
            }

            refreshStats(mockActive);
        });

        ScreenUpdateListener.updateEvent.register((ScreenUpdateListener) screen -> {
            // An update for the screen held in the player's field_7498 clears statsBuilt, so the
            // next tick rebuilds even though the stack reference is unchanged.
            if (minecraft.field_1724 != null && minecraft.field_1724.field_7498 == screen) {
                statsBuilt = false;
            }
        });
    }

    private String formatLowDurabilityAlert(final float percent) {
        // percent is a ratio from 0 to 1 scaled to a percentage: 0.153 gives "15.3", which
        // replaces %s in the translated message.
        final String percentString = percentFormat.format(percent * 100F);
        return TextUtils.translate(LOW_DURABILITY_KEY).replace("%s", percentString);
    }

    // Returns 1, meaning no warning, when there is no player, when method_7960 returns true or
    // when method_7963 returns false. Otherwise it returns 1 minus method_7919 divided by
    // method_7936; for example 30 and 120 give 0.75.
    private float currentDurabilityPercent() {
        if (minecraft.field_1724 == null) {
            return 1F;
        }

        final class_1799 stack = minecraft.field_1724.method_6047();

        if (stack.method_7960()) {
            return 1F;
        } else if (!stack.method_7963()) {
            return 1F;
        }

        return 1F - (float) stack.method_7919() / (float) stack.method_7936();
    }

    private void playAlertSound() {
        // The volume setting is scaled down, so 80 becomes 0.8.
        SoundUtil.playSoundAtListener(class_3417.field_14627, config.durabilityAlertVolume / 100F);
    }

    @Override
    public void onReload() {
        super.onReload();

        statsBuilt = false;
        // Without a player the mock path runs and refreshes the previews, because the live path
        // would return early on the null player.
        refreshStats(minecraft.field_1724 == null || mockActive);
    }

    public static class ItemInfoSettings extends ModuleConfig {
        @ConfigOption(order = @Order(value = 0))
        @HudPosition(
            anchor = Anchor.BOTTOM_CENTER,
            offsetY = -75,
            dependencies = @Positioned(
                anchor = Anchor.BOTTOM_CENTER,
                offsetY = -65))
        public BackgroundConfig position;

        @Order(value = 10)
        public ModDescriptor mainTitle = new ModDescriptor("wish.titles.iteminfo");

        @Order(value = 20)
        public ModDescriptor countTitle = new ModDescriptor("wish.titles.count");

        @SettingInfo(key = "count", translationKey = "wish.modules.iteminfo.count", defaultValue = "true", order = @Order(value = 21))
        public boolean showCount;

        /**
         * Compared with >=, so a count equal to the minimum is shown.
         */
        @SettingInfo(key = "minToShow", translationKey = "wish.modules.iteminfo.countMinToShow", defaultValue = "2", dependsOn = @Dependency(key = "count"), order = @Order(value = 22))
        @Range(min = 1, max = 64)
        public int minCountToShow;

        @SettingInfo(key = "countColor", translationKey = "wish.modules.iteminfo.countColor", defaultValue = "false/192/192/192", dependsOn = @Dependency(key = "count"), order = @Order(value = 23))
        public ColorSetting countColor;

        @SettingInfo(key = "removePrefix", translationKey = "wish.commonterm.removeprefix", defaultValue = "false", order = @Order(value = 24))
        public boolean removePrefix;

        @Order(value = 30)
        public ModDescriptor enchantsTitle = new ModDescriptor("wish.titles.enchants");

        @SettingInfo(key = "enchants", translationKey = "wish.titles.enchants", defaultValue = "true", order = @Order(value = 31))
        public boolean showEnchants;

        @SettingInfo(key = "enchantsColor", translationKey = "wish.commonterm.color", defaultValue = "false/192/192/192", dependsOn = @Dependency(key = "enchants"), order = @Order(value = 32))
        public ColorSetting enchantsColor;

        @Order(value = 40)
        public ModDescriptor durabilityTitle = new ModDescriptor("wish.titles.durability");

        @SettingInfo(key = "durability", translationKey = "wish.titles.durability", order = @Order(value = 41))
        public boolean showDurability;

        @SettingInfo(key = "durabilityColor", translationKey = "wish.commonterm.color", defaultValue = "false/192/192/192", dependsOn = @Dependency(key = "durability"), order = @Order(value = 42))
        public ColorSetting durabilityColor;

        @SettingInfo(key = "durabilityAlert", translationKey = "wish.titles.durabilityalert", dependsOn = @Dependency(key = "durability"), order = @Order(value = 43))
        public boolean durabilityAlert;

        /**
         * A fraction of the remaining durability, compared directly with currentDurabilityPercent;
         * the default is 0.2.
         */
        @SettingInfo(key = "durabilityPercent", translationKey = "wish.modules.iteminfo.durabilityPercent", defaultValue = "0.2", dependsOn = @Dependency(key = "durability"), order = @Order(value = 44))
        @Range(min = 0.05, max = 1.0)
        public double durabilityAlertPercent;

        @SettingInfo(key = "durabilityAlertColor", translationKey = "wish.modules.iteminfo.durabilityAlertColor", defaultValue = "false/255/0/0", dependsOn = @Dependency(key = "durability"), order = @Order(value = 45))
        public ColorSetting durabilityAlertColor;

        @SettingInfo(key = "durabilityAlertSound", translationKey = "wish.modules.iteminfo.durabilityAlertSound", dependsOn = @Dependency(key = "durability"), order = @Order(value = 46))
        public boolean durabilityAlertSound;

        @SettingInfo(key = "durabilityAlertVolume", translationKey = "wish.modules.iteminfo.durabilityAlertVolume", defaultValue = "80", dependsOn = @Dependency(key = "durability"), order = @Order(value = 47))
        @Range(min = 1)
        public int durabilityAlertVolume;

        @Order(value = 50)
        public ModDescriptor containerTitle = new ModDescriptor("wish.titles.container");

        @SettingInfo(key = "container", translationKey = "wish.titles.container", defaultValue = "true", order = @Order(value = 51))
        public boolean showContainer;

        @SettingInfo(key = "containerColor", translationKey = "wish.commonterm.color", defaultValue = "false/192/192/192", dependsOn = @Dependency(key = "container"), order = @Order(value = 52))
        public ColorSetting containerColor;

        @Order(value = 60)
        public ModDescriptor textTitle = new ModDescriptor("wish.titles.text");

        @SettingInfo(key = "text", translationKey = "wish.titles.text", order = @Order(value = 61))
        public boolean showText;

        @SettingInfo(key = "textColor", translationKey = "wish.commonterm.color", defaultValue = "false/192/192/192", dependsOn = @Dependency(key = "text"), order = @Order(value = 62))
        public ColorSetting textColor;

        @Order(value = 100)
        public ModDescriptor extraTitle = new ModDescriptor("wish.commonterm.extra");

        @SettingInfo(key = "fadeOut", translationKey = "wish.modules.iteminfo.fadeOut", defaultValue = "true", order = @Order(value = 101))
        public boolean fadeOut;

        /**
         * Given in seconds. renderFrame converts it to ticks (times 20) and to milliseconds (times
         * 1000).
         */
        @SettingInfo(key = "fadeOutTime", translationKey = "wish.modules.iteminfo.fadeOutTime", defaultValue = "1.5", dependsOn = @Dependency(key = "fadeOut"), order = @Order(value = 102))
        @Range(max = 20.0)
        public double fadeOutTime;

        @SettingInfo(key = "textShadow", translationKey = "wish.commonterm.textshadow", defaultValue = "true", order = @Order(value = 103))
        public boolean textShadow;
    }
}
