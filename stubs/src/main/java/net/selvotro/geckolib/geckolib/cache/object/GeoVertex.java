// Stand-in for the animation library relocated under net.selvotro.geckolib (not served by any registry):
// a small working replacement of the members the cosmetics code uses, written from its callers.
package net.selvotro.geckolib.geckolib.cache.object;

import org.joml.Vector3f;

/** A corner of a quad: position in blocks, texture coordinates as fractions of the texture. */
public record GeoVertex(Vector3f position, float texU, float texV) {
    public GeoVertex(double x, double y, double z, float texU, float texV) {
        this(new Vector3f((float) x, (float) y, (float) z), texU, texV);
    }
}
