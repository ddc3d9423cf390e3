/*
 * Draws one marker at x, y, z in a given color.
 */
package net.selvotro.feather;

public interface MarkerRenderer {

    void render(int x, int y, int z, int value, int color, boolean visible, double offset);

}
