// Stand-in for the animation library relocated under net.selvotro.geckolib (not served by any registry):
// a small working replacement of the members the cosmetics code uses, written from its callers.
package net.selvotro.geckolib.geckolib;

/** Entry point of the animation library. */
public final class GeckoLib {
    private GeckoLib() {
    }

    /** Nothing needs preparing: models, animations and metadata are loaded on request through GeckoLibCache. */
    public static void initialize() {
    }
}
