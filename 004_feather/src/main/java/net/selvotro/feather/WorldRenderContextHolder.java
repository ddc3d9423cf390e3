package net.selvotro.feather;

/**
 * Implementers return the RenderContext2 for the world render they hold.
 */
public interface WorldRenderContextHolder {
    RenderContext2 fabric$getWorldRenderContext();
}
