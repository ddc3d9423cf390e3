/*
 * Lets an implementing object store one nullable RendererCache.RememberedRenderer and read it
 * back.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.Nullable;

public interface RendererMemory {
    RendererCache.@Nullable RememberedRenderer dawn$rememberedRenderer();

    void dawn$rememberRenderer(RendererCache.@Nullable RememberedRenderer renderer);
}
