/*
 * Runs a stopwatch whose text is drawn by a HUD element. Three key binds move a TimerState between
 * READY, RUNNING and PAUSED, and each end-phase tick adds the wall time since runStartMillis to
 * elapsedMillis while RUNNING, then reformats displayText. StopwatchElement only reads
 * displayText, so the text changes only on ticks or resets. Loading, unloading and a login while
 * enabled all reset to a stopped zero.
 */
package net.selvotro.feather;

import java.text.DecimalFormat;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_310;

/**
 * HUD stopwatch module.
 */
@Singleton
@ThemeBinding(primaryType = ModuleType.STOPWATCH, secondaryType = @ModuleInfo2(translationKey = "wish.modulename.stopwatch",
        iconUrl = "https://assets.client.example/assets/game/mods/stopwatch.svg",
        description = "wish.moduledescription.stopwatch",
        sides = Module.Category.HUD))
@HudModule(hudElements = @ModuleInfo3(moduleClass = StopwatchModule.StopwatchElement.class))
public class StopwatchModule extends HudModule2<StopwatchModule.StopwatchSettings> {

    private final KeyBindHandler keyBinds;
    private final class_310 minecraft;

    /**
     * Used as zero-padded fields; a value wider than the pattern, such as 100 hours, prints all
     * its digits.
     */
    private final DecimalFormat twoDigitFormat = new DecimalFormat("00");
    private final DecimalFormat threeDigitFormat = new DecimalFormat("000");

    /**
     * Set again by reset() in onLoad, which drops the milliseconds part when showMilli is off.
     */
    String displayText = "00 : 00 . 000";

    /**
     * Anchor for the next tick's delta; moved forward each counted tick and on every start or
     * resume, so paused time is never added.
     */
    private long runStartMillis = 0;
    private long elapsedMillis = 0;
    private TimerState state = TimerState.READY;

    @Inject
    StopwatchModule(class_310 minecraft, KeyBindHandler keyBindRegistry) {
        this.minecraft = minecraft;
        this.keyBinds = keyBindRegistry;
    }

    /**
     * Example with showMilli: 3,723,456 ms gives 3723 s, so hours 1, minutes 2, seconds 3, millis
     * 456, shown as "01 : 02 : 03 . 456"; 65,010 ms stays under an hour and shows "01 : 05 . 010".
     */
    private String formatTime(long timerMillis) {
        int elapsed = (int) (timerMillis / 1000);
        int seconds = elapsed % 60;
        int minutes = (elapsed % 3600) / 60;
        int hours = elapsed / 3600;
        long millis = timerMillis % 1000;
        if (elapsed >= 3600) {
            return this.twoDigitFormat.format(hours) + " : " + this.twoDigitFormat.format(minutes) + " : " + this.twoDigitFormat.format(seconds) + (this.config.showMilli ? (" . " + this.threeDigitFormat.format(millis)) : "");
        }

        return this.twoDigitFormat.format(minutes) + " : " + this.twoDigitFormat.format(seconds) + (this.config.showMilli ? (" . " + this.threeDigitFormat.format(millis)) : "");

    }

    @Override
    public void initialize() {
        TickEvents.TICK_LISTENERS.register((TickEvents.TickListener) this::onTick);

        // Start/stop: RUNNING stops into READY and keeps elapsedMillis; READY or PAUSED runs again
        // from a fresh anchor, so the count continues from the kept total.
        this.keyBinds.register(() -> this.config.startStopKey, () -> {
            if (!this.isEnabled3()) return;
            if (this.minecraft.field_1724 == null) return;

            if (this.state != TimerState.READY && this.state != TimerState.PAUSED) {
                this.state = TimerState.READY;
            } else {
                this.state = TimerState.RUNNING;
                this.runStartMillis = Platform2.millis();
            }
        });

        // Pause toggles only between RUNNING and PAUSED; in READY the key does nothing.
        this.keyBinds.register(() -> this.config.pauseKey, () -> {
            if (!this.isEnabled3()) return;
            if (this.minecraft.field_1724 == null) return;

            if (this.state == TimerState.RUNNING) {
                this.state = TimerState.PAUSED;
            } else if (this.state == TimerState.PAUSED) {
                this.state = TimerState.RUNNING;
                this.runStartMillis = Platform2.millis();
            }
        });

        this.keyBinds.register(() -> this.config.resetKey, () -> {
            if (!this.isEnabled3()) return;
            if (this.minecraft.field_1724 == null) return;

            restart();
        });

        // A login while enabled clears the timer, so a new connection starts at zero.
        LoginListener.EVENT.register((LoginListener) (player, hostName, port) -> {
            if (!this.isEnabled3()) return;
            reset();
        });
    }

    private void onTick(TickEvents.Phase phase) {
        if (phase != TickEvents.Phase.END) {
            return;
        }

        // A skipped tick leaves runStartMillis unchanged, so the skipped span is added on the next
        // counted tick.
        if (this.minecraft.field_1724 == null || !this.isEnabled3()) {
            return;
        }

        if (this.state == TimerState.RUNNING) {
            long currentMillis = Platform2.millis();
            // Adding the delta and then re-anchoring keeps the sum equal to total running time,
            // even with uneven tick spacing.
            this.elapsedMillis += currentMillis - this.runStartMillis;
            this.runStartMillis = currentMillis;

            this.displayText = formatTime(this.elapsedMillis);
        }
    }

    @Override
    public void onLoad() {
        super.onLoad();
        reset();
    }

    @Override
    public void onUnload() {
        super.onUnload();
        reset();
    }

    /**
     * elapsedMillis is zeroed along with the display.
     */
    private void reset() {
        this.elapsedMillis = 0;
        this.runStartMillis = Platform2.millis();
        this.state = TimerState.READY;
        this.displayText = "00 : 00" + (this.config.showMilli ? " . 000" : "");
    }

    /**
     * Unlike reset(), a timer that isn't paused starts running from zero at once, even from READY;
     * a paused one is stopped at zero.
     */
    private void restart() {
        this.elapsedMillis = 0;
        this.runStartMillis = Platform2.millis();

        if (this.state == TimerState.PAUSED) {
            this.state = TimerState.READY;
        } else {
            this.state = TimerState.RUNNING;
        }

        this.displayText = "00 : 00" + (this.config.showMilli ? " . 000" : "");
    }

    public class StopwatchElement extends OverlayElement2 {

        @Override
        public Object getValue() {
            return StopwatchModule.this.displayText;
        }

        @Override
        public boolean isReversed() {
            return false;
        }

        @Override
        public HudBackgroundConfig backgroundConfig() {
            return StopwatchModule.this.config.position;
        }

        /**
         * Returns the same position object as backgroundConfig, so both views share one setting.
         */
        @Override
        public AnchoredPosition getConfig() {
            return backgroundConfig();
        }

    }

    public static class StopwatchSettings extends ModuleConfig {
        @ConfigOption(order = @Order(value = 0))
        @HudPosition(anchor = Anchor.TOP_LEFT)
        public HudBackgroundConfig position;

        @Order(value = 10)
        public ModDescriptor title = new ModDescriptor("wish.titles.stopwatch");

        /**
         * The key combos default to "0", and the order values set the menu order after the
         * position and title.
         */
        @SettingInfo(key = "keyStartEnd", translationKey = "wish.modules.stopwatch.keyStartEnd", defaultValue = "0", order = @Order(value = 11))
        public KeyCombo startStopKey;

        @SettingInfo(key = "keyPause", translationKey = "wish.modules.stopwatch.keyPause", defaultValue = "0", order = @Order(value = 12))
        public KeyCombo pauseKey;

        @SettingInfo(key = "keyReset", translationKey = "wish.modules.stopwatch.keyReset", defaultValue = "0", order = @Order(value = 13))
        public KeyCombo resetKey;

        @SettingInfo(key = "showMilli", translationKey = "wish.modules.stopwatch.showMilli", defaultValue = "false", order = @Order(value = 14))
        public boolean showMilli;
    }


    /**
     * READY is stopped and may still hold elapsed time after a start/stop; PAUSED is the only
     * state the pause key can resume.
     */
    enum TimerState {

        READY,
        RUNNING,
        PAUSED,
    }

}
