/*
 * Two placement choices, static or dynamic, each exposed to settings by its key and translation
 * key.
 */
package net.selvotro.feather;

public enum PlacementMode {
    @EnumOption(
            key = "static",
            translationKey = "wish.commonterm.static"
    )
    STATIC,
    @EnumOption(
            key = "dynamic",
            translationKey = "wish.commonterm.dynamic"
    )
    DYNAMIC
}
