package net.selvotro.feather;

/**
 * A {@link Sprite} paired with a tint color.
 */
public class TintedSprite implements Marker5 {

    public final Sprite sprite;
    public int color;

    public TintedSprite(Sprite sprite, int color) {
        this.sprite = sprite;
        this.color = color;
    }

    public TintedSprite(Sprite sprite) {
        // -1 is 0xFFFFFFFF, every bit set, used as the default tint.
        this(sprite, -1);
    }

}
