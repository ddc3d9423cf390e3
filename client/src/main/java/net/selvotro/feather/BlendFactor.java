package net.selvotro.feather;

/**
 * A source or destination factor of a blend equation. The order is the one of the graphics APIs'
 * factor enums (VulkanEnums.toBlendFactor relies on it).
 */
public enum BlendFactor {
    ZERO,
    ONE,
    SRC_COLOR,
    ONE_MINUS_SRC_COLOR,
    DST_COLOR,
    ONE_MINUS_DST_COLOR,
    SRC_ALPHA,
    ONE_MINUS_SRC_ALPHA,
    DST_ALPHA,
    ONE_MINUS_DST_ALPHA,
    CONSTANT_COLOR,
    ONE_MINUS_CONSTANT_COLOR,
    CONSTANT_ALPHA,
    ONE_MINUS_CONSTANT_ALPHA,
    SRC_ALPHA_SATURATE;

    public int glValue() {
        return GlEnums.blendFactorToGl(this);
    }
}
