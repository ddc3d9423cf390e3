/*
 * Declares getters and setters for four stored int bounds: last x, last y, last width and last
 * height.
 */
package net.selvotro.feather;

public interface LastBoundsAccessor {
    int feather$getLastX();
    int feather$getLastY();
    int feather$getLastWidth();
    int feather$getLastHeight();
    void feather$setLastX(int x);
    void feather$setLastY(int y);
    void feather$setLastWidth(int width);
    void feather$setLastHeight(int height);
}
