// Stand-in for the animation library relocated under net.selvotro.geckolib (not served by any registry):
// a small working replacement of the members the cosmetics code uses, written from its callers.
package net.selvotro.geckolib.geckolib.cache.object;

import org.joml.Vector3f;

/** One face of a cube: four corners, counter-clockwise seen from outside, and its outward normal. */
public record GeoQuad(GeoVertex[] vertices, Vector3f normal) {
}
