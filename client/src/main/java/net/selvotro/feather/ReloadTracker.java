/*
 * The frame callback in GraphicsOptionsModule polls this each frame, then calls cleanup once the
 * reload has finished.
 */
package net.selvotro.feather;

public interface ReloadTracker {
    boolean feather$isReloadFinished();
    void feather$cleanup();
}
