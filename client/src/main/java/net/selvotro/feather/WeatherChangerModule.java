/*
 * Module whose configuration holds a weather mode and a falling colour; each boolean query reads
 * the current config's weatherMode and compares it with a single enum value. The settings are
 * declared through SettingInfo annotations with string defaults ("default" and "255/255/255") and
 * a display order. Each WeatherMode constant maps to a key through EnumOption. The class is bound
 * as a singleton, with theme metadata naming its translation keys, icon and description.
 */
package net.selvotro.feather;

import java.awt.Color;

import net.selvotro.vendor.com.google.inject.Singleton;

@Singleton
@ThemeBinding(primaryType = ModuleType.WEATHER_CHANGER, secondaryType = @ModuleInfo2(translationKey = "wish.modulename.weatherchanger",
		iconUrl = "https://cdn.example/assets/game/mods/weatherchanger.svg",
		description = "wish.moduledescription.weatherchanger",
		keywords = {}))
public class WeatherChangerModule extends ModBase<WeatherChangerModule.WeatherChangerSettings> {

	public boolean isDefaultWeather() {
		return this.getConfig().weatherMode == WeatherChangerSettings.WeatherMode.DEFAULT;
	}

	public boolean isRain() {
		return this.getConfig().weatherMode == WeatherChangerSettings.WeatherMode.RAIN;
	}

	public boolean isThunder() {
		return this.getConfig().weatherMode == WeatherChangerSettings.WeatherMode.THUNDER;
	}

	// True for RAIN or THUNDER; DEFAULT and CLEAR both give false, and CLEAR has no query of its
	// own.
	public boolean isRainOrThunder() {
		return (this.isRain() || this.isThunder());
	}

	public static class WeatherChangerSettings extends ModuleConfig {
		@SettingInfo(key = "weatherMode", translationKey = "wish.modules.weatherchanger.weatherMode",
				defaultValue = "default", order = @Order(value = 0))
		public WeatherMode weatherMode;

		@SettingInfo(key = "fallingColor", translationKey = "wish.modules.weatherchanger.fallingColor",
				defaultValue = "255/255/255", order = @Order(value = 1))
		public Color fallingColor;

		public enum WeatherMode {
			@EnumOption(key = "default", translationKey = "wish.commonterm.default")
			DEFAULT,
			@EnumOption(key = "clear", translationKey = "wish.modules.weatherchanger.WeatherMode.clear")
			CLEAR,
			@EnumOption(key = "rain", translationKey = "wish.modules.weatherchanger.WeatherMode.rain")
			RAIN,
			@EnumOption(key = "thunder", translationKey = "wish.modules.weatherchanger.WeatherMode.thunder")
			THUNDER
		}
	}

}
