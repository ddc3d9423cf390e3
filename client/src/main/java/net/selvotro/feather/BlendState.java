package net.selvotro.feather;

import java.util.Objects;

/** Describes blending mode for color and alpha channels respectively. */
@SuppressWarnings("ClassCanBeRecord")
public class BlendState {
    /** Blending disabled state. */
    public static final BlendState DISABLED = null;
    /** Alpha Blending state. */
    public static final BlendState ALPHA_BLEND =
            new BlendState(
                    BlendFactor.SRC_ALPHA,
                    BlendFactor.ONE_MINUS_SRC_ALPHA,
                    BlendEquation.ADD,
                    BlendFactor.ONE,
                    BlendFactor.ZERO,
                    BlendEquation.ADD);
    /** Inverting blend state. */
    public static final BlendState INVERT_BLEND =
            new BlendState(
                    BlendFactor.ONE_MINUS_DST_COLOR,
                    BlendFactor.ONE_MINUS_SRC_COLOR,
                    BlendEquation.ADD,
                    BlendFactor.ONE,
                    BlendFactor.ZERO,
                    BlendEquation.ADD);
    /** Blending of colours premultiplied by alpha. */
    public static final BlendState PREMULTIPLIED =
            new BlendState(
                    BlendFactor.ONE,
                    BlendFactor.ONE_MINUS_SRC_ALPHA,
                    BlendEquation.ADD,
                    BlendFactor.ONE,
                    BlendFactor.ONE_MINUS_SRC_ALPHA,
                    BlendEquation.ADD);
    /** Alpha blending of colours, with the alpha accumulated separately (src + dst*(1-src)). */
    public static final BlendState ALPHA_SEPARATE =
            new BlendState(
                    BlendFactor.SRC_ALPHA,
                    BlendFactor.ONE_MINUS_SRC_ALPHA,
                    BlendEquation.ADD,
                    BlendFactor.ONE,
                    BlendFactor.ONE_MINUS_SRC_ALPHA,
                    BlendEquation.ADD);
    /** The blend factor of the source color in the blend equation. */
    public final BlendFactor srcColorFactor;
    /** The blend factor of the destination color in the blend equation. */
    public final BlendFactor dstColorFactor;
    /** The blend equation, how to combine the source and destination colors. */
    public final BlendEquation colorEquation;
    /** The blend factor of the source alpha in the blend equation. */
    public final BlendFactor srcAlphaFactor;
    /** The blend factor of the destination alpha in the blend equation. */
    public final BlendFactor dstAlphaFactor;
    /** The blend equation, how to combine the source and destination alpha. */
    public final BlendEquation alphaEquation;

    private final int cachedHash;

    /**
     * Creates a blend state with the given blend info.
     *
     * @param srcColorFactor the blend factor of the source color in the blend equation.
     * @param dstColorFactor the blend factor of the destination color in the blend equation.
     * @param colorEquation the blend equation, how to combine the source and destination colors.
     * @param srcAlphaFactor the blend factor of the source alpha in the blend equation.
     * @param dstAlphaFactor the blend factor of the destination alpha in the blend equation.
     * @param alphaEquation the blend equation, how to combine the source and destination alpha.
     */
    public BlendState(
            BlendFactor srcColorFactor,
            BlendFactor dstColorFactor,
            BlendEquation colorEquation,
            BlendFactor srcAlphaFactor,
            BlendFactor dstAlphaFactor,
            BlendEquation alphaEquation) {
        // Per channel, the result is src * srcFactor + dst * dstFactor. For ALPHA_BLEND, a source
        // of red 1 with alpha 0.25 over red 0 gives 0.25, and the written alpha is the source
        // alpha. For INVERT_BLEND, a white source writes 1 - dst, so 0.2 becomes 0.8.
        this.srcColorFactor = srcColorFactor;
        this.dstColorFactor = dstColorFactor;
        this.colorEquation = colorEquation;
        this.srcAlphaFactor = srcAlphaFactor;
        this.dstAlphaFactor = dstAlphaFactor;
        this.alphaEquation = alphaEquation;
        // Every field is final, so the hash is taken once here and hashCode only returns it.
        this.cachedHash =
                Objects.hash(
                        this.srcColorFactor,
                        this.dstColorFactor,
                        this.colorEquation,
                        this.srcAlphaFactor,
                        this.dstAlphaFactor,
                        this.alphaEquation);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BlendState that = (BlendState) o;
        return this.srcColorFactor == that.srcColorFactor
                && this.dstColorFactor == that.dstColorFactor
                && this.colorEquation == that.colorEquation
                && this.srcAlphaFactor == that.srcAlphaFactor
                && this.dstAlphaFactor == that.dstAlphaFactor
                && this.alphaEquation == that.alphaEquation;
    }

    @Override
    public int hashCode() {
        return this.cachedHash;
    }
}
