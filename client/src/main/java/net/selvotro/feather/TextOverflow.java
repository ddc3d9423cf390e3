/*
 * A two-value choice, CLIP or ELLIPSIS, with no fields or behavior of its own.
 */
package net.selvotro.feather;

public enum TextOverflow {
    CLIP,
    ELLIPSIS
}
