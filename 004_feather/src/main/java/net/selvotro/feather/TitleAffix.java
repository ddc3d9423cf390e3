package net.selvotro.feather;

/**
 * NONE is stored as "normal", while its translation key is the "none" term.
 */
public enum TitleAffix {
    @EnumOption(value="prefix", translationKey="feather.commonterm.prefix")
    PREFIX,
    @EnumOption(value="suffix", translationKey="feather.commonterm.suffix")
    SUFFIX,
    @EnumOption(value="normal", translationKey="feather.commonterm.none")
    NONE;

}
