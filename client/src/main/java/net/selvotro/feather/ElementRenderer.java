package net.selvotro.feather;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.Nullable;

/**
 * Internal API, not meant for use outside this codebase. An implementation must provide both
 * overloads; the first covers the whole target and the second only the given rectangle.
 */
@ApiStatus.Internal
public interface ElementRenderer {

    /**
     * Renders this element to the target's full resolution.
     *
     * @param target     the texture view to render into.
     * @param format     the texture format to use.
     * @param clearColor the color to clear the target with, or {@code null}.
     * @param clearDepth the depth and stencil values to clear the target with, or {@code null}.
     * @see #render(TextureView4, int, int, int, int, TextureFormat2, ClearStates.Color2,
     * ClearStates.DepthStencil)
     */
    void render(
            TextureView4 target,
            TextureFormat2 format,
            @Nullable ClearStates.Color2 clearColor,
            @Nullable ClearStates.DepthStencil clearDepth);

    /**
     * Renders this element to the given sub-rectangle of the target.
     *
     * @param target     the texture view to render into.
     * @param x          the x-offset of the sub-rectangle to render into.
     * @param y          the y-offset of the sub-rectangle to render into.
     * @param width      the width of the sub-rectangle to render into.
     * @param height     the height of the sub-rectangle to render into.
     * @param format     the texture format to use.
     * @param clearColor the color to clear the target with, or {@code null}.
     * @param clearDepth the depth and stencil values to clear the target with, or {@code null}.
     * @see #render(TextureView4, TextureFormat2, ClearStates.Color2, ClearStates.DepthStencil)
     */
    void render(
            TextureView4 target,
            int x,
            int y,
            int width,
            int height,
            TextureFormat2 format,
            @Nullable ClearStates.Color2 clearColor,
            @Nullable ClearStates.DepthStencil clearDepth);
}
