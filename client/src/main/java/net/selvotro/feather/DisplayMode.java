/*
 * Three display styles, each annotated with the key it is stored under and the translation key of
 * its label.
 */
package net.selvotro.feather;

public enum DisplayMode {
    @EnumOption(key = "background", translationKey = "wish.commonterm.background")
    BACKGROUND,
    @EnumOption(key = "brackets", translationKey = "wish.module.config.DisplayMode.brackets")
    BRACKETS,
    @EnumOption(key = "justText", translationKey = "wish.module.config.DisplayMode.justText")
    JUST_TEXT
}
