package net.selvotro.feather;

/**
 * A colour-only widget background with no texture. It starts fully transparent; callers such as
 * the inventory HUD give it a colour with setColor.
 */
public class TexturelessBackground extends ColoredSprite {

    public TexturelessBackground() {
        super(0, 0, 0, 0);
    }
}
