/*
 * Lists three placements for a common term. Each EnumOption gives a stored key and a translation
 * key; the stored key for NONE is "normal".
 */
package net.selvotro.feather;

public enum CommonTermStyle {

    @EnumOption(key = "prefix", translationKey = "feather.commonterm.prefix")
    PREFIX,

    @EnumOption(key = "suffix", translationKey = "feather.commonterm.suffix")
    SUFFIX,

    @EnumOption(key = "normal", translationKey = "feather.commonterm.none")
    NONE
}
