/*
 * How a HUD element frames its text; BACKGROUND is the value that several SimpleHudElementConfig
 * settings depend on.
 */
package net.selvotro.feather;

public enum DisplayMode2 {
    @EnumOption(key="background", translationKey="feather.commonterm.background")
    BACKGROUND,
    @EnumOption(key="brackets", translationKey="feather.module.config.DisplayMode.brackets")
    BRACKETS,
    @EnumOption(key="justText", translationKey="feather.module.config.DisplayMode.justText")
    JUST_TEXT;

}
