// Stand-in for the animation library relocated under net.selvotro.geckolib (not served by any registry):
// a small working replacement of the members the cosmetics code uses, written from its callers.
package net.selvotro.geckolib.geckolib.renderer;

/**
 * How the cubes of one model render are drawn (texture, lighting); cubes sharing a material id
 * can be drawn together, transparent ones after the opaque.
 */
public interface IGeoRenderState {
    long getMaterialUID();

    boolean isTransparent();
}
