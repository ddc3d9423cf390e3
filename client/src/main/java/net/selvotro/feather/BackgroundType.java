/*
 * Two background modes: STATIC enables the fixed width and height settings in
 * SimpleHudElementConfig, and DYNAMIC enables the padding settings.
 */
package net.selvotro.feather;

public enum BackgroundType {
    @EnumOption(key="static", translationKey="feather.commonterm.static")
    STATIC,
    @EnumOption(key="dynamic", translationKey="feather.commonterm.dynamic")
    DYNAMIC;

}
