// Stand-in for the animation library relocated under net.selvotro.geckolib (not served by any registry):
// a small working replacement of the members the cosmetics code uses, written from its callers.
package net.selvotro.geckolib.geckolib.core.object;

/** What an animation handler asks of its controller: keep playing or stop. */
public enum PlayState {
    CONTINUE, STOP
}
