// Stand-in for the animation library relocated under net.selvotro.geckolib (not served by any registry):
// a small working replacement of the members the cosmetics code uses, written from its callers.
package net.selvotro.geckolib.geckolib.cache.object;

import net.minecraft.class_243;

/**
 * A box of a bone. quads holds the faces in the order west, east, north, south, up, down; a face
 * of zero area, or one the model gives no texture, is null. pivot is in model pixels, rotation in
 * radians (applied z, then y, then x), size in pixels.
 */
public record GeoCube(GeoQuad[] quads, class_243 pivot, class_243 rotation, class_243 size, double inflate, boolean mirror) {
}
