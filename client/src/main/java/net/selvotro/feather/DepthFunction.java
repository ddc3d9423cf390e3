package net.selvotro.feather;

/**
 * Depth comparison function used by the depth test.
 */
public enum DepthFunction {
    /**
     * LESS passes a fragment only when its depth is below the stored one.
     */
    NEVER, LESS, EQUAL, LESS_OR_EQUAL, GREATER, NOT_EQUAL, GREATER_OR_EQUAL, ALWAYS
}
