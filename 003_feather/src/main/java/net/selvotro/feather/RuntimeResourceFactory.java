/*
 * Supplies the ResourceData for one registered runtime resource; the pack provider calls it on
 * every lookup.
 */
package net.selvotro.feather;

public interface RuntimeResourceFactory {

    ResourceData createRuntimeResource();
}
