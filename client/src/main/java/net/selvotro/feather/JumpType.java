package net.selvotro.feather;

/**
 * Where the jumps of a stepped easing fall, as in the CSS steps() function.
 */
public enum JumpType {
    JUMP_START,
    JUMP_END,
    JUMP_NONE,
    JUMP_BOTH
}
