/*
 * Pairs a fixed SpriteIcon with a reassignable index; the one-argument constructor sets the index
 * to -1.
 */
package net.selvotro.feather;

public class IndexedTarget implements MarkerInterface {

    public final SpriteIcon target;
    public int index;

    public IndexedTarget(SpriteIcon target, int index) {
        this.target = target;
        this.index = index;
    }

    public IndexedTarget(SpriteIcon target) {
        this(target, -1);
    }
}
