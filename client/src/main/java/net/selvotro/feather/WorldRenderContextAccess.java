package net.selvotro.feather;

/**
 * An access to the world render context.
 */
public interface WorldRenderContextAccess {

    /**
     * Returns the world render context.
     *
     * @return the world render context
     */
    WorldRenderContext2 fabric$getWorldRenderContext();

}
