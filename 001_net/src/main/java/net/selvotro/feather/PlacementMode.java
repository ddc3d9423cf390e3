package net.selvotro.feather;

/**
 * Each key string identifies its option in settings and must stay unique.
 */
public enum PlacementMode {
    @EnumOption(
            key = "static",
            nameKey = "wish.commonterm.static"
    )
    STATIC,
    @EnumOption(
            key = "dynamic",
            nameKey = "wish.commonterm.dynamic"
    )
    DYNAMIC
}
