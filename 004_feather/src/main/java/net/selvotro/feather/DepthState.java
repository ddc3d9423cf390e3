/*
 * Immutable depth-test and depth-write setting, with the hash computed once from both fields.
 */
package net.selvotro.feather;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public class DepthState {

    public static DepthState ALWAYS_NO_WRITE = new DepthState(CompareOp.ALWAYS, false);
    public static DepthState ALWAYS_WRITE = new DepthState(CompareOp.ALWAYS, true);
    public static DepthState LESS_EQUAL_WRITE = new DepthState(CompareOp.LESS_OR_EQUAL, true);

    /**
     * Null is allowed; two states with null func and the same write flag compare equal.
     */
    @Nullable
    public final CompareOp func;
    public final boolean writeEnabled;

    private final int hash;

    public DepthState(@Nullable CompareOp func, boolean writeEnabled) {
        this.func = func;
        this.writeEnabled = writeEnabled;

        this.hash = Objects.hash(this.func, this.writeEnabled);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DepthState that = (DepthState) o;
        // func is compared by reference, so equal CompareOp values must be the same instance, as
        // enum constants are.
        return this.writeEnabled == that.writeEnabled && this.func == that.func;
    }

    @Override
    public int hashCode() {
        return this.hash;
    }

}
