package net.selvotro.feather;

/**
 * "static" and "dynamic" are the stored values. Size options depend on "static" and padding
 * options on "dynamic".
 */
public enum BackgroundType {
    @EnumOption(value="static", translationKey="feather.commonterm.static")
    STATIC,
    @EnumOption(value="dynamic", translationKey="feather.commonterm.dynamic")
    DYNAMIC;

}
