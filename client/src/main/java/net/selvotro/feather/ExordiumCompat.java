/*
 * Detects the Exordium mod by looking up its main class, and disableIncompatibilities then
 * reflectively follows the mod's static instance to its config, then its vignette settings, and
 * clears their enabled flag.
 */
package net.selvotro.feather;

import java.lang.reflect.Field;

import org.apache.logging.log4j.Logger;

public class ExordiumCompat {
    private static final Logger LOG = DevLog.getLogger("ExordiumMod");
    private static boolean detected = false;

    static {
        try {
            // Passing false keeps the class's static initializer from running during detection,
            // and catching Throwable treats linkage errors as the mod being absent too.
            Class.forName("dev.tr7zw.exordium.ExordiumMod", false, ExordiumCompat.class.getClassLoader());
            detected = true;
        } catch (Throwable ignored) {
            detected = false;
        }
    }

    public static boolean isDetected() {
        return detected;
    }

    /**
     * Does nothing unless detection succeeded, so call it only after the class has loaded.
     */
    public static void disableIncompatibilities() {
        if (detected) {
            LOG.info("Detected ExordiumMod! Disabling incompatibilities...");
            try {
                Class<?> exordiumModBase = Class.forName("dev.tr7zw.exordium.ExordiumModBase");
                Field instanceField = exordiumModBase.getDeclaredField("instance");
                instanceField.setAccessible(true);
                Object instance = instanceField.get(null);
                Field configField = exordiumModBase.getDeclaredField("config");
                configField.setAccessible(true);
                Object config = configField.get(instance);
                Field vignetteField = config.getClass().getDeclaredField("vignetteSettings");
                vignetteField.setAccessible(true);
                Object vignetteSettings = vignetteField.get(config);
                Field enabledField = vignetteSettings.getClass().getDeclaredField("enabled");
                enabledField.setAccessible(true);
                enabledField.setBoolean(vignetteSettings, false);
            } catch (ClassNotFoundException | IllegalAccessException | NoSuchFieldException e) {
                LOG.error("Error disabling Exordium incompatibilities!");
            }
        }
    }
}
