package net.selvotro.feather;

/**
 * Option values. Each id and translation key comes from its OptionEntry annotation.
 */
public enum CommonTermSource {
    @OptionEntry(id = "feather", translationKey = "feather.commonterm.feather")
    FEATHER,
    @OptionEntry(id = "vanilla", translationKey = "feather.commonterm.vanilla")
    VANILLA;
}
