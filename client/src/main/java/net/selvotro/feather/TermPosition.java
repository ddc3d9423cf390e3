/*
 * Where a term is placed: before, after, or neither. Each EnumOption gives a stored key and a
 * translation key; NONE stores "normal".
 */
package net.selvotro.feather;

public enum TermPosition {

    /**
     * 前缀
     */
    @EnumOption(key = "prefix", translationKey = "wish.commonterm.prefix")
    PREFIX,
    /**
     * 后缀
     */
    @EnumOption(key = "suffix", translationKey = "wish.commonterm.suffix")
    SUFFIX,
    /**
     * 无
     */
    @EnumOption(key = "normal", translationKey = "wish.commonterm.none")
    NONE
}
