/*
 * Exposes an atlas's width and height in pixels through two accessors.
 */
package net.selvotro.feather;

public interface AtlasSizeAccess {
    int dawn$getAtlasWidth();
    int dawn$getAtlasHeight();

}
