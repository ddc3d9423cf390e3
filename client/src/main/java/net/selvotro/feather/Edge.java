/*
 * Rectangle edges plus ALL; VALUES holds one values() array so callers need not allocate a fresh
 * copy.
 */
package net.selvotro.feather;

public enum Edge {
    ALL,
    LEFT,
    RIGHT,
    TOP,
    BOTTOM;

    public static final Edge[] VALUES = values();
}
