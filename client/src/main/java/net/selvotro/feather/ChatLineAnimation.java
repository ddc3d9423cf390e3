/*
 * Exposes a chat line's vertical animation offset and whether it has started rendering.
 */
package net.selvotro.feather;

public interface ChatLineAnimation {
    float feather$getAnimYOffset();
    boolean feather$startedRendering();
}
