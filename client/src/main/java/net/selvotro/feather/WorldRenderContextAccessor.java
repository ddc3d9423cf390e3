package net.selvotro.feather;

/**
 * Gives access to the world render context.
 */
public interface WorldRenderContextAccessor {

    /**
     * Returns the RenderContext held by the implementing object.
     */
    RenderContext fabric$getWorldRenderContext();
}
