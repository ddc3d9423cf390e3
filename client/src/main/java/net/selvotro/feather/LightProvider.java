/*
 * Declares a single accessor that returns a LightCoordsCache.
 */
package net.selvotro.feather;

public interface LightProvider {
    LightCoordsCache dawn$light();
}
