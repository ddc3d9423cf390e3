package net.selvotro.feather;

import java.util.Objects;

/**
 * Describes the state of the stencil buffer which includes the stencil test, the reference value
 * and stencil mask.
 */
@SuppressWarnings("ClassCanBeRecord")
public class StencilState {
    /** A reference value for the stencil test. */
    public final int ref;
    /** The function to use for the stencil test of the fragment's stencil to the stencil. */
    public final DepthTest func;

    /**
     * A comparison mask for the stencil test. This is bitwise <code>AND</code>-d on both the stencil
     * value and the {@linkplain StencilState#ref reference value} before comparing.
     */
    public final int compareMask;

    /**
     * A write mask for the stencil value. This is bitwise <code>AND</code>-d on the resulting stencil
     * value.
     */
    public final int writeMask;

    /** The operation of the stencil buffer test fails. */
    public final StencilOp stencilFailOp;

    /** The operation of the stencil buffer test success and the depth buffer test fails. */
    public final StencilOp depthFailOp;

    /** The operation of the stencil buffer test success and the depth buffer test success. */
    public final StencilOp depthPassOp;

    private final int cachedHash;

    /**
     * Parameters come in the order ref, func, writeMask, compareMask, which differs from the field
     * order, so callers pass the write mask third. Compare mask example: with compareMask 0x0F, a
     * stored 0x31 and a ref of 0x01 both become 0x01 before they are compared.
     */
    public StencilState(
            int ref,
            DepthTest func,
            int writeMask,
            int compareMask,
            StencilOp stencilFailOp,
            StencilOp depthFailOp,
            StencilOp depthPassOp) {
        this.ref = ref;
        this.func = func;
        this.compareMask = compareMask;
        this.writeMask = writeMask;
        this.stencilFailOp = stencilFailOp;
        this.depthFailOp = depthFailOp;
        this.depthPassOp = depthPassOp;

        // The hash is taken once, since all fields are final.
        cachedHash =
                Objects.hash(
                        this.ref,
                        this.func,
                        this.compareMask,
                        this.writeMask,
                        this.stencilFailOp,
                        this.depthFailOp,
                        this.depthPassOp);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        StencilState that = (StencilState) o;
        return ref == that.ref
                && compareMask == that.compareMask
                && writeMask == that.writeMask
                && Objects.equals(func, that.func)
                && Objects.equals(stencilFailOp, that.stencilFailOp)
                && Objects.equals(depthFailOp, that.depthFailOp)
                && Objects.equals(depthPassOp, that.depthPassOp);
    }

    @Override
    public int hashCode() {
        return this.cachedHash;
    }
}
