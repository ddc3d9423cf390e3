package net.selvotro.feather;

public enum CommonTermStyle {

    @EnumOption(id = "prefix", translationKey = "feather.commonterm.prefix")
    PREFIX,

    @EnumOption(id = "suffix", translationKey = "feather.commonterm.suffix")
    SUFFIX,

    /**
     * The stored id is "normal", not "none", while the translation key ends in "none".
     */
    @EnumOption(id = "normal", translationKey = "feather.commonterm.none")
    NONE
}
