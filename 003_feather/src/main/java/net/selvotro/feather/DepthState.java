package net.selvotro.feather;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/** Describes if and how a depth test should occur and if the depth should be written. */
@SuppressWarnings("ClassCanBeRecord")
public class DepthState {
    /** Always passes the depth test and does not write the depth. */
    public static DepthState ALWAYS_NO_WRITE = new DepthState(DepthTest.ALWAYS, false);
    /** Always passes the depth test and writes the depth. */
    public static DepthState ALWAYS_WRITE = new DepthState(DepthTest.ALWAYS, true);
    /** Passes fragments with a depth less than or equal than the current depth and writes the depth. */
    public static DepthState LESS_OR_EQUAL_WRITE = new DepthState(DepthTest.LESS_OR_EQUAL, true);

    /** The function to use for the depth test of the fragment's depth to the current depth. */
    @Nullable public final DepthTest depthFunc;

    /** If the depth should be written. */
    public final boolean depthWrite;

    /**
     * The hash is computed once from depthFunc and depthWrite. Objects.hash accepts the null
     * depthFunc that the constructor allows.
     */
    private final int cachedHash;

    /**
     * Creates a depth state with the given depth.
     *
     * @param depthFunc the function to use for the depth test of the fragment's depth to the current
     *     depth, may be <code>null</code>.
     * @param depthWrite If the depth should be written
     */
    public DepthState(@Nullable DepthTest depthFunc, boolean depthWrite) {
        this.depthFunc = depthFunc;
        this.depthWrite = depthWrite;
        this.cachedHash = Objects.hash(this.depthFunc, this.depthWrite);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DepthState that = (DepthState) o;
        return this.depthWrite == that.depthWrite && Objects.equals(this.depthFunc, that.depthFunc);
    }

    @Override
    public int hashCode() {
        return this.cachedHash;
    }
}
