/*
 * Where a title is placed relative to its text; NONE is stored under the key normal.
 */
package net.selvotro.feather;

public enum TitleAffix {
    @EnumOption(key="prefix", translationKey="feather.commonterm.prefix")
    PREFIX,
    @EnumOption(key="suffix", translationKey="feather.commonterm.suffix")
    SUFFIX,
    @EnumOption(key="normal", translationKey="feather.commonterm.none")
    NONE;

}
