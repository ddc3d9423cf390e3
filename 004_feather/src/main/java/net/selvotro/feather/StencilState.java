/*
 * Immutable stencil test setup: reference value, compare function, read and write masks, and the
 * operations for stencil fail, depth fail and pass, with the hash cached at construction.
 */
package net.selvotro.feather;

import java.util.Objects;

public class StencilState {
    public final int ref;
    public final CompareOp func;
    public final int readMask;
    public final int writeMask;
    public final StencilOp failOp;
    public final StencilOp depthFailOp;
    public final StencilOp passOp;
    private final int hash;

    /**
     * writeMask comes before readMask in the parameters, though the fields declare read first;
     * swapped arguments build a different state without any error.
     */
    public StencilState(int ref, CompareOp func, int writeMask, int readMask, StencilOp failOp, StencilOp depthFailOp, StencilOp passOp) {
        this.ref = ref;
        this.func = func;
        this.writeMask = writeMask;
        this.readMask = readMask;
        this.failOp = failOp;
        this.depthFailOp = depthFailOp;
        this.passOp = passOp;

        this.hash = Objects.hash(this.ref, this.func, this.readMask, this.writeMask, this.failOp, this.depthFailOp, this.passOp);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StencilState that = (StencilState) o;
        // The masks and reference are compared as ints, and func and the three operations by
        // reference.
        return ref == that.ref && readMask == that.readMask && writeMask == that.writeMask
                && func == that.func && failOp == that.failOp && depthFailOp == that.depthFailOp && passOp == that.passOp;
    }

    @Override
    public int hashCode() {
        return this.hash;
    }

}
