/*
 * Immutable pair of a color int and a lightmap int, passed around as a Marker5.
 */
package net.selvotro.feather;

public class ColorLightmapBrush implements Marker5 {
    public final int color;
    public final int lightmap;

    public ColorLightmapBrush(int color, int lightmap) {
        this.color = color;
        this.lightmap = lightmap;
    }
}
