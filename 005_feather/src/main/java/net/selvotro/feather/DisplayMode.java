/*
 * Enumerates three display styles, each annotated with a short config key and a translation key
 * for its label.
 */
package net.selvotro.feather;

public enum DisplayMode {
    @Localized(key = "background", translationKey = "feather.commonterm.background") BACKGROUND,
    @Localized(key = "brackets", translationKey = "feather.module.config.DisplayMode.brackets") BRACKETS,
    @Localized(key = "justText", translationKey = "feather.module.config.DisplayMode.justText") JUST_TEXT,
}
