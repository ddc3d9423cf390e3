package net.selvotro.feather;

/**
 * Fills a box with a texture region stretched as nine slices (corners kept, edges and centre
 * stretched), tinted with one colour.
 */
public class NineSliceBrush implements Marker5 {
    public final TextureRegion descriptor;
    public final int tintColor;

    public NineSliceBrush(TextureRegion descriptor, int tintColor) {
        this.descriptor = descriptor;
        this.tintColor = tintColor;
    }
}
