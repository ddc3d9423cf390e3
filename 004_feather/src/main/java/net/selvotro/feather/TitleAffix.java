package net.selvotro.feather;

/**
 * NONE is stored as "normal", while its translation key is the "none" term.
 */
public enum TitleAffix {
    @EnumLabel(value="prefix", translationKey="feather.commonterm.prefix")
    PREFIX,
    @EnumLabel(value="suffix", translationKey="feather.commonterm.suffix")
    SUFFIX,
    @EnumLabel(value="normal", translationKey="feather.commonterm.none")
    NONE;

}
