/*
 * Draws a single flag cut from a shared flags atlas, fitted into the element's layout box with
 * CONTAIN. Flag offsets and inset constants are in a space 1024 units wide and are scaled to the
 * loaded image's actual width before drawing.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

@ProfileClass
final class FlagIcon extends ImageElement {

    private static final String FLAGS_ATLAS_PATH =
        "resource:/assets/feather/textures/gui/flags/flags.png";
    private static final int FLAG_SIZE = 64;
    /**
     * The source region spans offset+2 to offset+62 across and offset+12 to offset+52 down, a 60
     * by 40 area before scaling.
     */
    private static final float LEFT_INSET = 2f;
    private static final float TOP_INSET = 12f;
    private static final float RIGHT_EDGE = 62f;
    private static final float BOTTOM_EDGE = 52f;

    private final FlagSprite flag;
    /**
     * Reused output for computeFitRect, holding the destination bounds passed to drawImageRadii.
     */
    private final float[] uvBounds = new float[4];

    FlagIcon(FlagSprite flag) {
        super(FLAGS_ATLAS_PATH);
        this.flag = flag;
        this.setObjectFit(ObjectFit.CONTAIN);
    }

    @Override
    public void draw(DrawContext context) {
        DrawableImage atlas = this.getImage();
        // Nothing is drawn until the atlas is ready with a positive width, which the scale below
        // is derived from.
        if (atlas == null || !atlas.isReady() || atlas.getWidth() <= 0) {
            return;
        }

        // Example: a 2048-wide atlas gives scale 2, so a flag at offset (128, 64) reads source x
        // 260 to 380 and y 152 to 232.
        float scale = (float) atlas.getWidth() / 1024.0F;
        float srcLeft = (flag.getOffsetX() + LEFT_INSET) * scale;
        float srcTop = (flag.getOffsetY() + TOP_INSET) * scale;
        float srcRight = (flag.getOffsetX() + RIGHT_EDGE) * scale;
        float srcBottom = (flag.getOffsetY() + BOTTOM_EDGE) * scale;

        computeFitRect(
            ObjectFit.CONTAIN,
            srcRight - srcLeft,
            srcBottom - srcTop,
            0,
            0,
            this.getLayoutWidth(),
            this.getLayoutHeight(),
            this.uvBounds
        );
        context.drawImageRadii(
            atlas,
            srcLeft,
            srcTop,
            srcRight,
            srcBottom,
            uvBounds[0],
            uvBounds[1],
            uvBounds[2],
            uvBounds[3],
            true,
            null
        );
    }
}
