/*
 * Holds the chosen weather mode and a falling colour, and reports which mode is selected. Each
 * is-method compares getSettings().weatherMode with one constant, and isPrecipitating combines the
 * rain and thunder checks.
 */
package net.selvotro.feather;

import java.awt.Color;

import net.selvotro.vendor.com.google.inject.Singleton;

@Singleton
@ModuleRegistration(
        type = ModuleType.WEATHER_CHANGER,
        metadata = @ModuleMetadata(
                nameKey = "feather.modulename.weatherchanger",
                iconUrl = "https://assets.modcdn.example/game/mods/weatherchanger.svg",
                descriptionKey = "feather.moduledescription.weatherchanger",
                categories = {}
        )
)
public class WeatherChangerModule extends Module<WeatherChangerModule.WeatherChangerSettings> {


    public boolean isDefaultWeather() {
        return this.getSettings().weatherMode == WeatherChangerSettings.WeatherMode.DEFAULT;
    }

    public boolean isRain() {
        return this.getSettings().weatherMode == WeatherChangerSettings.WeatherMode.RAIN;
    }

    public boolean isThunder() {
        return this.getSettings().weatherMode == WeatherChangerSettings.WeatherMode.THUNDER;
    }

    // True only for RAIN and THUNDER; DEFAULT, CLEAR and a null weatherMode all give false.
    public boolean isPrecipitating() {
        return this.isRain() || this.isThunder();
    }

    public static class WeatherChangerSettings extends ModuleConfig2 {
        /**
         * The default string matches the value of DEFAULT's EnumOption, not the constant name.
         */
        @Setting(
                key = "weatherMode",
                translationKey = "feather.modules.weatherchanger.weatherMode",
                defaultValue = "default",
                order = @Order(0)
        )
        public WeatherMode weatherMode;

        /**
         * The default is written as three slash-separated numbers.
         */
        @Setting(
                key = "fallingColor",
                translationKey = "feather.modules.weatherchanger.fallingColor",
                order = @Order(1),
                defaultValue = "255/255/255"
        )
        public Color fallingColor;

        /**
         * Each constant carries a lowercase value string, the form the weatherMode defaultValue
         * uses.
         */
        public enum WeatherMode {
            @EnumOption(value = "default", translationKey = "feather.commonterm.default")
            DEFAULT,
            @EnumOption(value = "clear", translationKey = "feather.modules.weatherchanger.WeatherMode.clear")
            CLEAR,
            @EnumOption(value = "rain", translationKey = "feather.modules.weatherchanger.WeatherMode.rain")
            RAIN,
            @EnumOption(value = "thunder", translationKey = "feather.modules.weatherchanger.WeatherMode.thunder")
            THUNDER
        }
    }
}
