/*
 * Checks once, when the class loads, whether the Exordium mod's class is present, and stores the
 * answer in a flag. When the flag is set, disableExordiumVignette walks that mod's singleton, then
 * its config, then its vignette settings by reflection, and sets the vignette's enabled field to
 * false.
 */
package net.selvotro.feather;

import java.lang.reflect.Field;

public class ExordiumCompat {
    private static boolean exordiumLoaded;

    public static boolean isExordiumLoaded() {
        return exordiumLoaded;
    }

    public static void disableExordiumVignette() {
        if (exordiumLoaded) {
            Loggers.LOGGER.info("Detected ExordiumMod! Disabling incompatibilities...");

            try {
                // Each field is made accessible before it is read or written, because none of
                // these members are reached through a public API.
                Class<?> baseClass = Class.forName("dev.tr7zw.exordium.ExordiumModBase");
                Field instanceField = baseClass.getDeclaredField("instance");

                instanceField.setAccessible(true);

                // The instance field is static, so it is read with a null receiver.
                Object instance = instanceField.get(null);
                Field configField = baseClass.getDeclaredField("config");

                configField.setAccessible(true);

                Object config = configField.get(instance);
                Field vignetteField = config.getClass().getDeclaredField("vignetteSettings");

                vignetteField.setAccessible(true);

                Object vignetteSettings = vignetteField.get(config);
                Field enabledField = vignetteSettings.getClass().getDeclaredField("enabled");

                enabledField.setAccessible(true);
                enabledField.setBoolean(vignetteSettings, false);
            } catch (ClassNotFoundException | IllegalAccessException | NoSuchFieldException e) {
                Loggers.LOGGER.error("Error disabling Exordium incompatibilities!");
            }
        }

    }

    static {
        try {
            // Passing false skips class initialization, so only the class's presence is tested and
            // none of its static code runs.
            Class.forName("dev.tr7zw.exordium.ExordiumMod", false, ExordiumCompat.class.getClassLoader());
            exordiumLoaded = true;
        } catch (Throwable e) {
            exordiumLoaded = false;
        }

    }
}
