/*
 * Side selector for borders; VALUES caches values() so callers avoid copying the array.
 */
package net.selvotro.feather;

public enum BorderSide {
    ALL, LEFT, RIGHT, TOP, BOTTOM;

    public static final BorderSide[] VALUES = values();
}
