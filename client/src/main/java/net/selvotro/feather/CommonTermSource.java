/*
 * Two choices, each given an option key and a translation key by EnumOption.
 */
package net.selvotro.feather;

public enum CommonTermSource {
    @EnumOption(key = "feather", translationKey = "feather.commonterm.feather")
    FEATHER,
    @EnumOption(key = "vanilla", translationKey = "feather.commonterm.vanilla")
    VANILLA;
}
