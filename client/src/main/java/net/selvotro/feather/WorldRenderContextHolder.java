package net.selvotro.feather;

/**
 * Implementers return the WorldRenderContext2 for the world render they hold.
 */
public interface WorldRenderContextHolder {
    WorldRenderContext2 fabric$getWorldRenderContext();
}
