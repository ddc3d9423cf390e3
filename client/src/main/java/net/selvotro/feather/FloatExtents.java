/*
 * Interface that adds float width and height to ScaleProvider.
 */
package net.selvotro.feather;

public interface FloatExtents extends ScaleProvider {
    float getWidth();
    float getHeight();
}
