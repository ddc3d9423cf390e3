/*
 * Immutable blend setup with a separate source factor, destination factor and equation for color
 * and for alpha. It also holds preset instances and a hash cached at construction.
 */
package net.selvotro.feather;

import java.util.Objects;

public class ObjectRef {

    /**
     * NONE is null, so storing it in BlendColorState means no blend setup.
     */
    public static final ObjectRef NONE = null;

    /**
     * With ADD (GL_FUNC_ADD), each result is the source times its source factor plus the
     * destination times its destination factor. Alpha here uses ONE and ZERO, so the result alpha
     * is the source alpha.
     */
    public static final ObjectRef ALPHA_BLEND = new ObjectRef(
            BlendFactor.SRC_ALPHA,
            BlendFactor.ONE_MINUS_SRC_ALPHA,
            BlendEquation.ADD,
            BlendFactor.ONE,
            BlendFactor.ZERO,
            BlendEquation.ADD
    );

    /**
     * Only the color factors differ from ALPHA_BLEND; alpha is again taken from the source.
     */
    public static final ObjectRef INVERTED_COLOR_BLEND = new ObjectRef(
            BlendFactor.ONE_MINUS_DST_COLOR,
            BlendFactor.ONE_MINUS_SRC_COLOR,
            BlendEquation.ADD,
            BlendFactor.ONE,
            BlendFactor.ZERO,
            BlendEquation.ADD
    );

    /**
     * Same color setup as ALPHA_BLEND, but destination alpha is scaled by ONE_MINUS_SRC_ALPHA
     * instead of ZERO, so the existing alpha partly remains.
     */
    public static final ObjectRef ALPHA_BLEND_KEEP_ALPHA = new ObjectRef(
            BlendFactor.SRC_ALPHA,
            BlendFactor.ONE_MINUS_SRC_ALPHA,
            BlendEquation.ADD,
            BlendFactor.ONE,
            BlendFactor.ONE_MINUS_SRC_ALPHA,
            BlendEquation.ADD
    );

    /**
     * The color source factor is ONE instead of SRC_ALPHA; alpha matches ALPHA_BLEND_KEEP_ALPHA.
     */
    public static final ObjectRef PREMULTIPLIED_ALPHA = new ObjectRef(
            BlendFactor.ONE,
            BlendFactor.ONE_MINUS_SRC_ALPHA,
            BlendEquation.ADD,
            BlendFactor.ONE,
            BlendFactor.ONE_MINUS_SRC_ALPHA,
            BlendEquation.ADD
    );

    public final BlendFactor srcColorFactor;
    public final BlendFactor dstColorFactor;
    public final BlendEquation colorEquation;

    public final BlendFactor srcAlphaFactor;
    public final BlendFactor dstAlphaFactor;
    public final BlendEquation alphaEquation;

    private final int hash;

    /**
     * The parameter order is color source, color destination and color equation, then the same
     * three for alpha.
     */
    public ObjectRef(BlendFactor srcColorFactor, BlendFactor dstColorFactor, BlendEquation colorEquation, BlendFactor srcAlphaFactor, BlendFactor dstAlphaFactor, BlendEquation alphaEquation) {
        this.srcColorFactor = srcColorFactor;
        this.dstColorFactor = dstColorFactor;
        this.colorEquation = colorEquation;
        this.srcAlphaFactor = srcAlphaFactor;
        this.dstAlphaFactor = dstAlphaFactor;
        this.alphaEquation = alphaEquation;

        this.hash = Objects.hash(this.srcColorFactor, this.dstColorFactor, this.colorEquation, this.srcAlphaFactor, this.dstAlphaFactor, this.alphaEquation);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ObjectRef that = (ObjectRef) o;
        // The hash check first turns away most unequal pairs before the six fields are compared.
        return this.hash == that.hash
                && Objects.equals(this.srcColorFactor, that.srcColorFactor)
                && Objects.equals(this.dstColorFactor, that.dstColorFactor)
                && Objects.equals(this.colorEquation, that.colorEquation)
                && Objects.equals(this.srcAlphaFactor, that.srcAlphaFactor)
                && Objects.equals(this.dstAlphaFactor, that.dstAlphaFactor)
                && Objects.equals(this.alphaEquation, that.alphaEquation);
    }

    @Override
    public int hashCode() {
        return this.hash;
    }

}
