/*
 * Five anchor sides. VALUES caches values() once, because each call to values() returns a new
 * array.
 */
package net.selvotro.feather;

public enum AnchorSide {
    ALL,
    LEFT,
    RIGHT,
    TOP,
    BOTTOM;

    public static final net.selvotro.feather.AnchorSide[] VALUES = values();

    private AnchorSide() {
    }
}
