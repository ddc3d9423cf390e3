// Stand-in for the animation library relocated under net.selvotro.geckolib (not served by any registry):
// a small working replacement of the members the cosmetics code uses, written from its callers.
package net.selvotro.geckolib.geckolib.core.object;

/** A packed ARGB colour. */
public record Color(int argbInt) {
    public static final Color WHITE = new Color(0xFFFFFFFF);
}
