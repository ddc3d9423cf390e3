/*
 * Read access to x and y, plus the length and buffer methods inherited from Vector3.
 */
package net.selvotro.feather;

public interface Vector2Readable extends Vector3 {
    float getX();

    float getY();
}
