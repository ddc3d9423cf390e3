package net.selvotro.feather;

/**
 * Base interface for all deferred render commands.
 */
public interface RenderCommand {
}
