package net.selvotro.feather;

/**
 * Each option carries an id and a translation key for its label.
 */
public enum DisplayMode {
    @EnumOption(id = "background", translationKey = "wish.commonterm.background")
    BACKGROUND,
    @EnumOption(id = "brackets", translationKey = "wish.module.config.DisplayMode.brackets")
    BRACKETS,
    @EnumOption(id = "justText", translationKey = "wish.module.config.DisplayMode.justText")
    JUST_TEXT
}
