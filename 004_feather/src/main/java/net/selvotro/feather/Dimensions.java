/*
 * A mutable width and height pair with public fields and no validation.
 */
package net.selvotro.feather;

public class Dimensions {

    // ========== Fields ==========

    public int width;
    public int height;

    public Dimensions(int width, int height) {
        this.width = width;
        this.height = height;
    }

}
