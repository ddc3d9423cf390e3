/*
 * Names four play-order values: normal, reverse, alternate and alternate reverse.
 */
package net.selvotro.feather;

public enum PlayMode {
    NORMAL,
    REVERSE,
    ALTERNATE,
    ALTERNATE_REVERSE
}
