package net.selvotro.feather;

/**
 * Color and depth targets of a rendering context, together with its uniform data scope.
 */
public interface PassContext {

    /**
     * Returns the current color attachment target.
     *
     * @return current {@link TextureHandle} for the color buffer
     */
    TextureHandle getColorTarget();

    /**
     * Returns the current depth attachment target.
     *
     * @return current {@link TextureHandle} for the depth buffer
     */
    TextureHandle getDepthTarget();

    /**
     * Returns uniform data scope active for this rendering context.
     *
     * @return active {@link UniformDataBuilder}
     */
    UniformDataBuilder getScope();
}
