/*
 * HUD module that shows elapsed time. The component reads the scheduler's seconds and subtracts
 * the login timestamp when the time type is IN_GAME. It formats the result through a MessageFormat
 * pattern rebuilt from the settings on start and every tick. Pattern indices 0, 1 and 2 are hours,
 * minutes and seconds, each zero-padded to two digits.
 */
package net.selvotro.feather;

import java.text.DecimalFormat;
import java.text.MessageFormat;

import net.selvotro.vendor.com.google.inject.Singleton;

@Singleton
@ModuleDefinition(
        type = ModuleType.PLAYTIME,
        details = @ModuleDetails(
                nameKey = "feather.modulename.playtime",
                iconUrl = "https://assets.example/game/mods/playtime.svg",
                descriptionKey = "feather.moduledescription.playtime",
                category = ModInfo.Category.HUD
        )
)
@HudComponent(
        display = @DisplayBinding(
                type = PlaytimeModule.PlaytimeHudComponent.class
        )
)
public class PlaytimeModule extends HudContainer<PlaytimeModule.PlaytimeSettings> {

    private static final DecimalFormat TWO_DIGIT_FORMAT = new DecimalFormat("00");

    private String pattern;
    /**
     * Set on each login event. Before any login it is 0, so IN_GAME shows the full scheduler
     * count.
     */
    long gameStartTime;

    String formatTime(int seconds) {
        int secs = seconds % 60;
        // Without hours, minutes are not wrapped: 3725 seconds give 62 minutes and 05 seconds.
        // With hours the same value gives 01, 02 and 05.
        int minutes = context.showHours ? seconds % 3600 / 60 : seconds / 60;
        int hours = seconds / 3600;
        return MessageFormat.format(this.pattern, TWO_DIGIT_FORMAT.format(hours), TWO_DIGIT_FORMAT.format(minutes), TWO_DIGIT_FORMAT.format(secs));
    }

    @Override
    public void registerEvents() {
        LoginListener.LOGIN_EVENT.create((connection, host, port) -> {
            this.gameStartTime = TaskScheduler.getSeconds();
        });
    }

    @Override
    public void onStart2() {
        super.onStart2();
        this.updatePattern();
    }

    @Override
    public void onTick() {
        // Rebuilding every tick applies setting changes on the next tick.
        updatePattern();
    }

    private void updatePattern() {
        // Example: with the suffix on, plus hours and seconds, the pattern is "{0}h {1}m {2}s",
        // shown as "01h 02m 05s". With the suffix off it is "{0} : {1} : {2}".
        String pattern = context.showTimeSuffix ? "{1}m" : "{1}";
        if (context.showHours) {
            pattern = context.showTimeSuffix ? "{0}h " + pattern : "{0} : " + pattern;
        }
        if (context.showSeconds) {
            pattern += context.showTimeSuffix ? " {2}s" : " : {2}";
        }
        this.pattern = pattern;
    }

    public class PlaytimeHudComponent extends TextElement {

        @Override
        public Object getValue() {
            long time = TaskScheduler.getSeconds();
            // SINCE_LAUNCH uses the scheduler's seconds directly; either value is cast to int
            // before formatting.
            int seconds = context.timeType == TimeType.IN_GAME ? (int) (time - gameStartTime) : (int) time;
            return formatTime(seconds);
        }

        @Override
        public boolean isSuffixFirst() {
            return false;
        }

        @Override
        public SimpleHudElementConfig getLayoutContext() {
            return context.hudSettings;
        }
    }

    public static class PlaytimeSettings extends ModuleConfig {

        @Order(position = 0)
        public NamedEntry generalGroup = new NamedEntry("feather.titles.general");

        @Setting(key = "timeType", nameKey = "feather.modules.playtime.timeType", defaultValue = "sincelaunch", order = @Order(position = 1))
        public TimeType timeType;

        @Setting(key = "showTimeSuffix", nameKey = "feather.modules.playtime.showTimeSuffix", defaultValue = "false", order = @Order(position = 2))
        public boolean showTimeSuffix;

        @Setting(key = "showHours", nameKey = "feather.modules.playtime.showHours", defaultValue = "true", order = @Order(position = 3))
        public boolean showHours;

        @Setting(key = "showSeconds", nameKey = "feather.modules.playtime.showSeconds", defaultValue = "true", order = @Order(position = 4))
        public boolean showSeconds;

        @HudSetting(order = @Order(position = 10))
        @Position(anchor = AnchorPoint.TOP_RIGHT, x = 0.0, y = 72.0)
        @Dimensions(dimensions = {
                @Dimension(key = "backgroundWidth", min = 40, max = 100, defaultValue = "80"),
                @Dimension(key = "backgroundHeight", min = 10, max = 25, defaultValue = "20")
        })

        public SimpleHudElementConfig hudSettings;
    }

    public enum TimeType {

        /**
         * The key strings are the stored values, so the setting default "sincelaunch" selects
         * SINCE_LAUNCH.
         */
        @EnumOption(key = "sincelaunch", nameKey = "feather.modules.playtime.TimeType.sincelaunch") SINCE_LAUNCH,
        @EnumOption(key = "ingame", nameKey = "feather.modules.playtime.TimeType.ingame") IN_GAME,
    }

}
