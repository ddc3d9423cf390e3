package net.selvotro.feather;

import net.selvotro.feather.renderer.opengl.shadow.FGlStateShadow;

import org.apache.logging.log4j.Logger;

/**
 * Compares the OpenGL state shadow with the driver when the validation flag is set. Each report
 * method logs a mismatch and returns true, so the caller can adopt the driver's value.
 */
public final class GlStateShadowValidator {
    public static final boolean ENABLED = WishFlags.isValidateOpenGlStateShadow();

    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("GlStateShadow");

    private GlStateShadowValidator() {
    }

    /**
     * Validates the whole shadow. With allUnits false, only the active texture unit is checked.
     */
    public static void validate(String site, boolean allUnits) {
        FGlStateShadow.validate(site);
        GlBufferShadow.validate(site);
        TextureBindingShadow.verifyTextureUnits(site, allUnits);
    }

    public static boolean reportMismatch(String site, String state, long shadow, long driver) {
        if (shadow == driver) {
            return false;
        }
        LOGGER.warn("GL state shadow mismatch at {}: {} shadow={} driver={}", site, state, shadow, driver);
        return true;
    }

    public static boolean reportLongMismatch(String site, String state, long shadow, long driver) {
        return reportMismatch(site, state, shadow, driver);
    }

    public static boolean reportFloatMismatch(String site, String state, float shadow, float driver) {
        if (Float.compare(shadow, driver) == 0) {
            return false;
        }
        LOGGER.warn("GL state shadow mismatch at {}: {} shadow={} driver={}", site, state, shadow, driver);
        return true;
    }
}
