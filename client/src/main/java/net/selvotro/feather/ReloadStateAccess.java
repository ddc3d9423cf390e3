/*
 * Lets the frame hook in GraphicsOptionsModule poll whether a reload has finished and then call
 * feather$cleanup.
 */
package net.selvotro.feather;

public interface ReloadStateAccess {

    boolean feather$isReloadFinished();

    void feather$cleanup();
}
