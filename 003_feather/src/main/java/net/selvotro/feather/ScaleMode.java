/*
 * Declares two scale modes, Normal and Stretch, with no fields or behavior of their own.
 */
package net.selvotro.feather;

public enum ScaleMode {
    Normal,
    Stretch
}
