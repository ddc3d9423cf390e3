package net.selvotro.feather;

/**
 * "background" is the default mode, and several background and border options depend on it.
 */
public enum DisplayMode2 {
    @EnumOption(value="background", translationKey="feather.commonterm.background")
    BACKGROUND,
    @EnumOption(value="brackets", translationKey="feather.module.config.DisplayMode.brackets")
    BRACKETS,
    @EnumOption(value="justText", translationKey="feather.module.config.DisplayMode.justText")
    JUST_TEXT;

}
