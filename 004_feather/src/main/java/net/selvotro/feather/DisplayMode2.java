package net.selvotro.feather;

/**
 * "background" is the default mode, and several background and border options depend on it.
 */
public enum DisplayMode2 {
    @EnumLabel(value="background", translationKey="feather.commonterm.background")
    BACKGROUND,
    @EnumLabel(value="brackets", translationKey="feather.module.config.DisplayMode.brackets")
    BRACKETS,
    @EnumLabel(value="justText", translationKey="feather.module.config.DisplayMode.justText")
    JUST_TEXT;

}
