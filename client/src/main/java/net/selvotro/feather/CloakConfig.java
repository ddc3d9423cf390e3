package net.selvotro.feather;

/**
 * Size and placement of the cloak, in model units (1/16 of a block per pixel): the game's cape is
 * 10 pixels wide and 1 pixel thick, hanging 2 pixels behind the body.
 */
public class CloakConfig {
    private static final float WIDTH = 10f / 16f;
    private static final float THICKNESS = 1f / 16f;
    private static final float OFFSET = 2f / 16f;
    private static final float STEP = 1f / 60f;
    private static final float SHIFT_OFFSET = 0.17f;
    private static final float SHIFT_ANGLE = 31.0f;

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

    /**
     * Seconds of simulated time per cloth step.
     */
    public float getCloakStep() {
        return STEP;
    }

    /**
     * Height the cloak is moved by while the player crouches.
     */
    public float getCloakShiftOffset() {
        return SHIFT_OFFSET;
    }

    /**
     * Target angle of the cloth pieces while the player crouches.
     */
    public float getShiftAngle() {
        return SHIFT_ANGLE;
    }
}
