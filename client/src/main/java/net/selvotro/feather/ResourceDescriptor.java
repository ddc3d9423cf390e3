/*
 * Pairs a title string with the RhiTexture that getRenderPass returns.
 */
package net.selvotro.feather;

public interface ResourceDescriptor {
    String getTitle();

    RhiTexture getRenderPass();
}
