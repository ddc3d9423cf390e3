/*
 * Lets a text object keep a width value together with the generation number it was stored under.
 */
package net.selvotro.feather;

public interface CachedWidthText {
    float dawn$cachedWidth();
    int dawn$cachedWidthGeneration();
    void dawn$setCachedWidth(float width, int generation);
}
