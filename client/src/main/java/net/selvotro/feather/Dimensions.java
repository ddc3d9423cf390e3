package net.selvotro.feather;

/**
 * A width and height pair.
 */
public class Dimensions implements CosmeticPayload {

    /** The width. */
    public final int width;

    /** The height. */
    public final int height;

    /**
     * Creates a new Dimensions instance.
     *
     * @param width The width
     * @param height The height
     */
    public Dimensions(int width, int height) {
        // No range check: zero or negative sizes are stored as given.
        this.width = width;
        this.height = height;
    }

}
