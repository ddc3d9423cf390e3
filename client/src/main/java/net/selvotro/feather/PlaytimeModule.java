/*
 * Shows playtime as HUD text, either as seconds elapsed on TaskScheduler or as seconds since the
 * last login. The MessageFormat pattern is rebuilt from the hour, second and suffix settings on
 * load and on reload. formatTime splits the seconds into zero-padded hours, minutes and seconds
 * that fill that pattern. A login listener stores the elapsed count at connect time so the in-game
 * mode can subtract it.
 */
package net.selvotro.feather;

import java.text.DecimalFormat;
import java.text.MessageFormat;

import net.selvotro.vendor.com.google.inject.Singleton;

@Singleton
@ThemeBinding(
        primaryType = ModuleType.PLAYTIME,
        secondaryType =
        @ModuleInfo2(
                translationKey = "feather.modulename.playtime",
                iconUrl = "https://cdn.example/game/mods/playtime.svg",
                description = "feather.moduledescription.playtime",
                sides = Module.Category.HUD
        )
)
@HudModule(
        hudElements = {
                @ModuleInfo3(moduleClass = PlaytimeModule.PlaytimeElement.class)
        }
)
public class PlaytimeModule extends HudModule2<PlaytimeModule.PlaytimeSettings>
{

    // Pads each field to at least two digits; values of 100 or more keep all their digits.
    private static final DecimalFormat TWO_DIGIT_FORMAT = new DecimalFormat("00");

    // Null until onLoad or onReload has run, so formatting must not happen before then.
    private String formatPattern;

    // The TaskScheduler seconds at the last login; it stays 0 until the first login, so IN_GAME
    // reads the same as SINCE_LAUNCH until then.
    long startTime;

    @Override
    public void initialize()
    {
        // restart the in-game timer on each connect
        LoginListener.EVENT.addListener((player, serverAddress, port) ->
                this.startTime = TaskScheduler.getElapsedSeconds());
    }

    String formatTime(int secondsInput)
    {
        // Example for 3725 s: hours 1, minutes 2, seconds 5, giving "01 : 02 : 05" with hours and
        // seconds shown and no suffix, or "01h 02m 05s" with the suffix. With hours hidden,
        // minutes are not wrapped at 60, so the same input reads "62 : 05".
        int seconds = secondsInput % 60;
        int minutes = config.showHours ? (secondsInput % 3600) / 60 : secondsInput / 60;
        int hours = secondsInput / 3600;


        return MessageFormat.format(
                formatPattern,
                TWO_DIGIT_FORMAT.format(hours),
                TWO_DIGIT_FORMAT.format(minutes),
                TWO_DIGIT_FORMAT.format(seconds)
        );
    }

    @Override
    public void onLoad()
    {
        this.updateFormatPattern();
    }

    @Override
    public void onReload()
    {
        this.updateFormatPattern();
    }

    private void updateFormatPattern()
    {
        // {0}, {1} and {2} are hours, minutes and seconds, in formatTime's argument order. Minutes
        // always appear, and hours are prepended and seconds appended around them.
        String pattern = config.showTimeSuffix ? "{1}m" : "{1}";

        if (config.showHours)
        {
            if (config.showTimeSuffix)
            {
                pattern = "{0}h " + pattern;
            } else
            {
                pattern = "{0} : " + pattern;
            }
        }
        if (config.showSeconds)
        {
            if (config.showTimeSuffix)
            {
                pattern += " {2}s";
            }
            else {
                pattern += " : {2}";
            }
        }

        this.formatPattern = pattern;
    }

    public class PlaytimeElement extends OverlayElement2
    {

        @Override
        public Object getValue()
        {
            long systemTimeSeconds = TaskScheduler.getElapsedSeconds();
            // The result is narrowed to int before formatting.
            int uptime = config.timeType == TimeType.IN_GAME
                    ? (int) (systemTimeSeconds - PlaytimeModule.this.startTime) : (int) systemTimeSeconds;
            return PlaytimeModule.this.formatTime(uptime);
        }

        @Override
        public boolean isReversed()
        {
            return false;
        }

        @Override
        public HudBackgroundConfig backgroundConfig()
        {
            return PlaytimeModule.this.settings.hudPosition;
        }
    }

    public static class PlaytimeSettings extends ModuleConfig
    {

        @Order(value = 0)
        public ModInfo generalTitle = new ModInfo("feather.titles.general");

        @SettingInfo(
                key = "timeType",
                description = "feather.modules.playtime.timeType",
                defaultValue = "sincelaunch",
                order = @Order(value = 1)
        )
        public TimeType timeType;

        @SettingInfo(
                key = "showTimeSuffix",
                description = "feather.modules.playtime.showTimeSuffix",
                defaultValue = "false",
                order = @Order(value = 2)
        )
        public boolean showTimeSuffix;

        @SettingInfo(
                key = "showHours",
                description = "feather.modules.playtime.showHours",
                defaultValue = "true",
                order = @Order(value = 3)
        )
        public boolean showHours;

        @SettingInfo(
                key = "showSeconds",
                description = "feather.modules.playtime.showSeconds",
                defaultValue = "true",
                order = @Order(value = 4)
        )
        public boolean showSeconds;

        /**
         * The overrides bound the background to 40..100 wide (default 80) and 10..25 high (default
         * 20).
         */
        @ConfigOption(order = @Order(value = 10))
        @HudPosition(order = @Order(value = 10), anchor = Anchor.TOP_RIGHT, offsetX = 0, offsetY = 72)
        @SettingOverrides(
                overrides = {
                        @SettingOverride(
                                key = "backgroundWidth",
                                min = 40,
                                max = 100,
                                defaultValue = "80"
                        ),
                        @SettingOverride(
                                key = "backgroundHeight",
                                min = 10,
                                max = 25,
                                defaultValue = "20"
                        )
                }
        )
        public HudBackgroundConfig hudPosition;
    }

    // The option keys match the string defaults in the settings, so the default "sincelaunch"
    // selects SINCE_LAUNCH.
    public enum TimeType
    {
        @EnumOption(
                key = "sincelaunch", translationKey = "feather.modules.playtime.TimeType.sincelaunch"
        )
        SINCE_LAUNCH,

        @EnumOption(
                key = "ingame", translationKey = "feather.modules.playtime.TimeType.ingame"
        )
        IN_GAME
    }
}
