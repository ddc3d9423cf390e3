/*
 * Mutable pair of integer width and height with public fields.
 */
package net.selvotro.feather;

public class Size2i {

    public int width;
    public int height;

    public Size2i(int width, int height) {
        this.width = width;
        this.height = height;
    }

}
