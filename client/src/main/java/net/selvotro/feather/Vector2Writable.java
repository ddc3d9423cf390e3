/*
 * Write access to the x and y components.
 */
package net.selvotro.feather;

public interface Vector2Writable {
    void setX(float x);

    void setY(float y);
}
