/*
 * A HUD stopwatch whose state (READY, RUNNING, PAUSED), accumulated elapsed time and start
 * timestamp are shared by a tick listener, three key bindings and a login listener. Key presses
 * only change the state and timestamps. While running, the end-of-tick listener adds the time
 * since startTime to elapsed and rebuilds the display string, which the nested HUD element
 * returns. Enabling, disabling and logging in reset the timer to zero. The tick and key hooks act
 * only while the module is enabled and the client's field_1724 is non-null.
 */
package net.selvotro.feather;

import java.text.DecimalFormat;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_310;

@Singleton
@ModuleDefinition(
    type = ModuleType.STOPWATCH,
    info = @ModuleDescriptor(
        name = "feather.modulename.stopwatch",
        iconUrl = "https://assets.cdn.example/game/mods/stopwatch.svg",
        description = "feather.moduledescription.stopwatch",
        category = ModuleCategories.ModCategory.HUD
    )
)
@HudElements(elements = @HudElementType(elementClass = StopwatchModule.StopwatchHudElement.class))
public class StopwatchModule extends HudModule2<StopwatchModule.StopwatchSettings> {
    private final KeybindHandler keyBinder;
    private final class_310 client;
    private final DecimalFormat twoDigitFormat = new DecimalFormat("00");
    private final DecimalFormat threeDigitFormat = new DecimalFormat("000");
    /**
     * Starts out including milliseconds; resetDisplay rebuilds it to follow showMillis.
     */
    String display = "00 : 00 . 000";
    /**
     * Time of the last accumulation. Each running tick moves it to now, so elapsed only grows by
     * time spent running.
     */
    private long startTime = 0L;
    private long elapsed = 0L;
    private TimerState state = TimerState.READY;

    @Inject
    StopwatchModule(final class_310 client, final KeybindHandler keyBinder) {
        this.client = client;
        this.keyBinder = keyBinder;
    }

    /**
     * Worked example: 3723456 ms gives totalSec 3723, sec 3, min 2, hours 1, ms 456, so "01 : 02 :
     * 03 . 456"; 65432 ms stays under an hour and gives "01 : 05 . 432" when showMillis is on.
     */
    private String formatTime(long millis) {
        int totalSec = (int) (millis / 1000L);
        int sec = totalSec % 60;
        // The % 3600 makes minutes wrap at 60. Hours have no cap; "00" only sets a minimum width,
        // so 100 hours prints "100".
        int min = totalSec % 3600 / 60;
        int hur = totalSec / 3600;
        long mS = millis % 1000L;
        if (totalSec >= 3600) {
            return twoDigitFormat.format(hur) + " : " + twoDigitFormat.format(min) + " : " + twoDigitFormat.format(sec)
                + (config.showMillis ? " . " + threeDigitFormat.format(mS) : "");
        }
        return twoDigitFormat.format(min) + " : " + twoDigitFormat.format(sec)
            + (config.showMillis ? " . " + threeDigitFormat.format(mS) : "");
    }

    @Override
    public void registerHooks() {
        TickEvents.tickListeners.register(phase -> {
            if (phase == TickEvents.TickPhase.END && this.client.field_1724 != null && isEnabled()) {

                // Time is added only here, at tick end, so the display changes once per tick. Time
                // spent paused is never counted, because resuming resets startTime.
                if (state == TimerState.RUNNING) {
                    long now = DesktopHelper.getTimeMillis();
                    elapsed += (now - startTime);
                    startTime = now;
                    display = formatTime(elapsed);
                }
            }
        });

        this.keyBinder.addKeybind(
            () -> config.startEndKey,
            () -> {
                if (!this.isEnabled())
                    return;
                if (this.client.field_1724 == null)
                    return;
                // Starting from READY or PAUSED resets startTime but keeps elapsed. Pressing while
                // RUNNING returns to READY and freezes elapsed and the display, so the next start
                // continues from the frozen value.
                if (state == TimerState.READY || state == TimerState.PAUSED) {
                    state = TimerState.RUNNING;
                    startTime = DesktopHelper.getTimeMillis();
                } else {
                    state = TimerState.READY;
                }
            });

        this.keyBinder.addKeybind(
            () -> config.pauseKey,
            () -> {
                if (!this.isEnabled())
                    return;
                if (this.client.field_1724 == null)
                    return;
                // Toggles only between RUNNING and PAUSED; in READY the key does nothing.
                if (state == TimerState.RUNNING) {
                    state = TimerState.PAUSED;
                } else if (state == TimerState.PAUSED) {
                    state = TimerState.RUNNING;
                    startTime = DesktopHelper.getTimeMillis();
                }
            });

        this.keyBinder.addKeybind(
            () -> config.resetKey,
            () -> {
                if (!this.isEnabled())
                    return;
                if (this.client.field_1724 == null)
                    return;
                // Clears the time; from PAUSED it ends in READY, otherwise it starts running
                // immediately from zero.
                restart();
            });

        // On each login while enabled, state, display and elapsed reset.
        LoginListener.loginListeners.register((LoginListener) (handler, source, index) -> {
            if (!this.isEnabled())
                return;
            resetDisplay();
        });
    }

    @Override
    public void onEnable() {
        // Enabling and disabling both clear the timer, so no time carries across a toggle.
        resetDisplay();
    }

    @Override
    public void onDisable() {
        resetDisplay();
    }

    /**
     * Resets the state and the time display.
     */
    private void resetDisplay() {
        // elapsed is cleared too, so the next start counts from the zero shown.
        elapsed = 0L;
        startTime = DesktopHelper.getTimeMillis();
        state = TimerState.READY;
        // For example, "00 : 00" when showMillis is false at the moment of the reset.
        display = "00 : 00" + (config.showMillis ? " . 000" : "");
    }

    /**
     * Restarts the stopwatch.
     */
    private void restart() {
        elapsed = 0L;
        startTime = DesktopHelper.getTimeMillis();
        // A reset while paused stays stopped; from READY or RUNNING it counts again from zero.
        if (state == TimerState.PAUSED) {
            state = TimerState.READY;
        } else {
            state = TimerState.RUNNING;
        }
        display = "00 : 00" + (config.showMillis ? " . 000" : "");
    }

    /**
     * The HUD element.
     */
    public class StopwatchHudElement extends TextElement {
        @Override
        public Object getValue() {
            // Returns the string last built by a tick or a reset; nothing is recomputed here.
            return display;
        }

        @Override
        public boolean isPrefixed() {
            return false;
        }

        @Override
        public SimpleHUDElementConfig getLayout() {
            return config.position;
        }
    }

    /**
     * Module settings.
     */
    public static class StopwatchSettings extends ModuleConfig2 {
        @HudPositionSetting(order = @SettingOrder(index = 0))
        @DefaultAnchor(anchor = HudAnchor.TOP_LEFT)
        public SimpleHUDElementConfig position;

        @SettingOrder(index = 10)
        public ModInfo title = new ModInfo("feather.titles.stopwatch");

        /**
         * The default "0" is the string IntArrayConverter parses into an empty key combination.
         */
        @ConfigSetting(id = "keyStartEnd", name = "feather.modules.stopwatch.keyStartEnd", defaultValue = "0", order = @SettingOrder(index = 11))
        public KeyCombination startEndKey;

        @ConfigSetting(id = "keyPause", name = "feather.modules.stopwatch.keyPause", defaultValue = "0", order = @SettingOrder(index = 12))
        public KeyCombination pauseKey;

        @ConfigSetting(id = "keyReset", name = "feather.modules.stopwatch.keyReset", defaultValue = "0", order = @SettingOrder(index = 13))
        public KeyCombination resetKey;

        @ConfigSetting(id = "showMilli", name = "feather.modules.stopwatch.showMilli", defaultValue = "false", order = @SettingOrder(index = 14))
        public boolean showMillis;
    }

    /**
     * READY is stopped (at zero or frozen), RUNNING accumulates on each tick, PAUSED waits for the
     * pause key or a reset.
     */
    enum TimerState {
        READY,
        RUNNING,
        PAUSED;
    }
}
