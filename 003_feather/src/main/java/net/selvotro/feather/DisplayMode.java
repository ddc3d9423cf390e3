/*
 * Lists three display choices, each tagged through ConfigEnumValue with a short id and a
 * translation key for its label.
 */
package net.selvotro.feather;

public enum DisplayMode {
    @ConfigEnumValue(id = "background", translationKey = "feather.commonterm.background")
    BACKGROUND,
    @ConfigEnumValue(id = "brackets", translationKey = "feather.module.config.DisplayMode.brackets")
    BRACKETS,
    @ConfigEnumValue(id = "justText", translationKey = "feather.module.config.DisplayMode.justText")
    JUST_TEXT
}
