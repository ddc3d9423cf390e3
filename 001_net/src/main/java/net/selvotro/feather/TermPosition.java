package net.selvotro.feather;

/**
 * NONE is stored under id "normal"; only its translation key says none.
 */
public enum TermPosition {

    /**
     * 前缀
     */
    @EnumOption(id = "prefix", translationKey = "wish.commonterm.prefix")
    PREFIX,
    /**
     * 后缀
     */
    @EnumOption(id = "suffix", translationKey = "wish.commonterm.suffix")
    SUFFIX,
    /**
     * 无
     */
    @EnumOption(id = "normal", translationKey = "wish.commonterm.none")
    NONE
}
