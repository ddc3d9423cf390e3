/*
 * Forwards each render call, unchanged, to one of two ElementRenderer delegates chosen from the
 * texture format. Formats with a depth/stencil aspect go to the depth/stencil delegate, and all
 * others go to the color delegate. Both overloads use selectDelegate, so the whole-texture path
 * and the sub-rectangle path always route a given format the same way.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.Nullable;

/**
 * Internal format-keyed renderer that dispatches by {@link TextureFormat2#hasDepthStencilAspect()}.
 *
 * <p>Routing rules:
 * <ul>
 *   <li>{@code format.hasDepthStencilAspect() == true} &rarr; depth/stencil delegate</li>
 *   <li>otherwise &rarr; color delegate</li>
 * </ul>
 */
@ApiStatus.Internal
public final class ColorDepthRouter implements ElementRenderer {

    private final ElementRenderer colorDelegate;
    private final ElementRenderer depthStencilDelegate;

    public ColorDepthRouter(ElementRenderer color, ElementRenderer depthStencil) {
        this.colorDelegate = color;
        this.depthStencilDelegate = depthStencil;
    }

    @Override
    public void render(TextureView4 texture,
                       TextureFormat2 format,
                       @Nullable ClearStates.Color2 clearColor,
                       @Nullable ClearStates.DepthStencil clearDepth) {
        selectDelegate(format).render(texture, format, clearColor, clearDepth);
    }

    @Override
    public void render(TextureView4 texture,
                       int xoffset, int yoffset, int width, int height,
                       TextureFormat2 format,
                       @Nullable ClearStates.Color2 clearColor,
                       @Nullable ClearStates.DepthStencil clearDepth) {
        selectDelegate(format).render(texture, xoffset, yoffset, width, height,
                format, clearColor, clearDepth);
    }

    /**
     * Routing depends only on the format argument, not on which clear state is non-null. A color
     * format with a clearDepth value still goes to the color delegate.
     */
    private ElementRenderer selectDelegate(TextureFormat2 format) {
        return format.hasDepthStencilAspect() ? depthStencilDelegate : colorDelegate;
    }
}
