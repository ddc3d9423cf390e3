package net.selvotro.feather;

/**
 * Size and placement of the cloak, in model units (1/16 of a block per pixel): the game's cape is
 * 10 pixels wide and 1 pixel thick, hanging 2 pixels behind the body.
 */
public class CloakConfig {
    private static final float WIDTH = 10f / 16f;
    private static final float THICKNESS = 1f / 16f;
    private static final float OFFSET = 2f / 16f;

    public float getCloakWidth() {
        return WIDTH;
    }

    public float getCloakThickness() {
        return THICKNESS;
    }

    /**
     * Distance behind the body at which the cloak hangs.
     */
    public float getCloakOffset() {
        return OFFSET;
    }

    public float getWidth() {
        return getCloakWidth();
    }

    public float getThickness() {
        return getCloakThickness();
    }
}
