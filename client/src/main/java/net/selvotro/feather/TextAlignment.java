/*
 * Four ways to align text: left, center, right and justified.
 */
package net.selvotro.feather;

public enum TextAlignment {
    LEFT,
    CENTER,
    RIGHT,
    JUSTIFY
}
