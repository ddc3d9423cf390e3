/*
 * Lists the stencil operations: keep, zero, replace, invert, and clamped or wrapping increment and
 * decrement.
 */
package net.selvotro.feather;

public enum StencilOp {
    KEEP,
    ZERO,
    REPLACE,
    INCREMENT_AND_CLAMP,
    DECREMENT_AND_CLAMP,
    INVERT,
    INCREMENT_AND_WRAP,
    DECREMENT_AND_WRAP
}
