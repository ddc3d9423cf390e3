package net.selvotro.feather;

/**
 * "static" and "dynamic" are the stored values. Size options depend on "static" and padding
 * options on "dynamic".
 */
public enum BackgroundType {
    @EnumLabel(value="static", translationKey="feather.commonterm.static")
    STATIC,
    @EnumLabel(value="dynamic", translationKey="feather.commonterm.dynamic")
    DYNAMIC;

}
