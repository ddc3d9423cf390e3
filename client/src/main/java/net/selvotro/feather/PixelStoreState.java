/*
 * Keeps shadow copies of ten GL pixel-store parameters, five for unpack and five for pack. The
 * getters return a copy when FGlStateShadow.useShadowForRead() is true and query glGetInteger
 * otherwise. onExternalPixelStore writes a new value into the matching copy, but only while
 * useShadow() is true. validate compares each copy with the driver at a named site and, when
 * GlStateShadowValidator.reportLongMismatch returns true, feeds the driver value back through
 * onExternalPixelStore, so one call both reports and resynchronises.
 */
package net.selvotro.feather;

import net.selvotro.feather.renderer.opengl.shadow.FGlStateShadow;

import static org.lwjgl.opengl.GL11.GL_PACK_ALIGNMENT;
import static org.lwjgl.opengl.GL11.GL_PACK_ROW_LENGTH;
import static org.lwjgl.opengl.GL11.GL_PACK_SKIP_PIXELS;
import static org.lwjgl.opengl.GL11.GL_PACK_SKIP_ROWS;
import static org.lwjgl.opengl.GL11.GL_UNPACK_ALIGNMENT;
import static org.lwjgl.opengl.GL11.GL_UNPACK_ROW_LENGTH;
import static org.lwjgl.opengl.GL11.GL_UNPACK_SKIP_PIXELS;
import static org.lwjgl.opengl.GL11.GL_UNPACK_SKIP_ROWS;
import static org.lwjgl.opengl.GL11.glGetInteger;
import static org.lwjgl.opengl.GL12.GL_PACK_SKIP_IMAGES;
import static org.lwjgl.opengl.GL12.GL_UNPACK_SKIP_IMAGES;

public final class PixelStoreState {
    /**
     * Static-only holder; the private constructor prevents instances.
     */
    private PixelStoreState() {}

    /**
     * Initial values follow the OpenGL defaults: 0 for row lengths and skips, 4 for alignment.
     */
    private static int unpackRowLength;
    private static int unpackSkipPixels;
    private static int unpackSkipRows;
    private static int unpackAlignment = 4;
    private static int unpackSkipImages;

    private static int packRowLength;
    private static int packSkipPixels;
    private static int packSkipRows;
    private static int packAlignment = 4;
    private static int packSkipImages;

    /**
     * Every check calls glGetInteger, so this needs a current GL context; the site string is
     * passed into each report.
     */
    static void validate(String site) {
        checkState(site, "unpackRowLength", GL_UNPACK_ROW_LENGTH, unpackRowLength);
        checkState(site, "unpackSkipPixels", GL_UNPACK_SKIP_PIXELS, unpackSkipPixels);
        checkState(site, "unpackSkipRows", GL_UNPACK_SKIP_ROWS, unpackSkipRows);
        checkState(site, "unpackSkipImages", GL_UNPACK_SKIP_IMAGES, unpackSkipImages);
        checkState(site, "unpackAlignment", GL_UNPACK_ALIGNMENT, unpackAlignment);

        checkState(site, "packRowLength", GL_PACK_ROW_LENGTH, packRowLength);
        checkState(site, "packSkipPixels", GL_PACK_SKIP_PIXELS, packSkipPixels);
        checkState(site, "packSkipRows", GL_PACK_SKIP_ROWS, packSkipRows);
        checkState(site, "packSkipImages", GL_PACK_SKIP_IMAGES, packSkipImages);
        checkState(site, "packAlignment", GL_PACK_ALIGNMENT, packAlignment);
    }

    private static void checkState(String site, String state, int pname, int shadow) {
        // The driver value is read before the validator is consulted, so it is available to adopt.
        int driver = glGetInteger(pname);
        if (GlStateShadowValidator.reportLongMismatch(site, state, shadow, driver)) {
            // Adoption goes through the useShadow() check, so nothing is resynchronised while
            // shadowing is off.
            onExternalPixelStore(pname, driver);
        }
    }

    public static int getShadowUnpackRowLength() {
        // Each getter falls back to a live GL query when shadow reads are off, so it never depends
        // on copies that may have gone stale.
        return FGlStateShadow.useShadowForRead() ? unpackRowLength : glGetInteger(GL_UNPACK_ROW_LENGTH);
    }
    public static int getShadowUnpackSkipPixels() {
        return FGlStateShadow.useShadowForRead() ? unpackSkipPixels : glGetInteger(GL_UNPACK_SKIP_PIXELS);
    }
    public static int getShadowUnpackSkipRows() {
        return FGlStateShadow.useShadowForRead() ? unpackSkipRows : glGetInteger(GL_UNPACK_SKIP_ROWS);
    }
    public static int getShadowUnpackSkipImages() {
        return FGlStateShadow.useShadowForRead() ? unpackSkipImages : glGetInteger(GL_UNPACK_SKIP_IMAGES);
    }
    public static int getShadowUnpackAlignment() {
        return FGlStateShadow.useShadowForRead() ? unpackAlignment : glGetInteger(GL_UNPACK_ALIGNMENT);
    }

    public static int getShadowPackRowLength() {
        return FGlStateShadow.useShadowForRead() ? packRowLength : glGetInteger(GL_PACK_ROW_LENGTH);
    }
    public static int getShadowPackSkipPixels() {
        return FGlStateShadow.useShadowForRead() ? packSkipPixels : glGetInteger(GL_PACK_SKIP_PIXELS);
    }
    public static int getShadowPackSkipRows() {
        return FGlStateShadow.useShadowForRead() ? packSkipRows : glGetInteger(GL_PACK_SKIP_ROWS);
    }
    public static int getShadowPackSkipImages() {
        return FGlStateShadow.useShadowForRead() ? packSkipImages : glGetInteger(GL_PACK_SKIP_IMAGES);
    }
    public static int getShadowPackAlignment() {
        return FGlStateShadow.useShadowForRead() ? packAlignment : glGetInteger(GL_PACK_ALIGNMENT);
    }

    public static void onExternalPixelStore(int pname, int value) {
        // Updates are dropped while useShadow() is false, so a later switch to shadow reads
        // returns whatever was last stored.
        if (!FGlStateShadow.useShadow()) return;
        // A pname that matches no case is ignored.
        switch (pname) {
            case GL_UNPACK_ROW_LENGTH -> unpackRowLength = value;
            case GL_UNPACK_SKIP_PIXELS -> unpackSkipPixels = value;
            case GL_UNPACK_SKIP_ROWS -> unpackSkipRows = value;
            case GL_UNPACK_SKIP_IMAGES -> unpackSkipImages = value;
            case GL_UNPACK_ALIGNMENT -> unpackAlignment = value;

            case GL_PACK_ROW_LENGTH -> packRowLength = value;
            case GL_PACK_SKIP_PIXELS -> packSkipPixels = value;
            case GL_PACK_SKIP_ROWS -> packSkipRows = value;
            case GL_PACK_SKIP_IMAGES -> packSkipImages = value;
            case GL_PACK_ALIGNMENT -> packAlignment = value;
        }
    }
}
