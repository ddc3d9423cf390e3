package net.selvotro.feather;

import org.apache.logging.log4j.Logger;

/**
 * Switch for the light caches. They stay off while a loaded mod replaces the light engine.
 */
public final class LightCaches {

    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("LightCaches");

    /**
     * This is computed once at class initialization; mods listed later are not seen.
     */
    private static final boolean disabledByMod = detectConflictingLightMod();

    private static boolean enabled;

    private LightCaches() {}

    public static boolean isActive() {
        // enable() still sets the flag when a mod conflicts, but the caches stay inactive.
        return enabled && !disabledByMod;
    }

    /**
     * Switch the caches on.
     */
    public static void enable() {
        // Repeated calls return early, so the message is logged once.
        if (enabled) return;
        enabled = true;
        // The message is logged only when the caches will actually be active.
        if (!disabledByMod) LOGGER.info("Light caches on");
    }

    /** Whether a loaded mod replaces the light engine. */
    private static boolean detectConflictingLightMod() {
        try {
            for (ModInfo mod : ModLoader.listModInfos()) {
                String id = mod.getName();
                if ("scalablelux".equals(id) || "starlight".equals(id)) {
                    LOGGER.info("Light caches off: {} replaces the light engine", id);
                    return true;
                }
            }
            return false;
        } catch (RuntimeException | LinkageError e) {
            // Cannot tell whether a conflicting mod is present, so keep the caches off.
            LOGGER.error("Light caches off: could not list the loaded mods", e);
            return true;
        }
    }
}
