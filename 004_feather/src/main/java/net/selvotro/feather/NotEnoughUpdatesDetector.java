/*
 * Checks once, during class initialization, whether the NEUApi class can be loaded, and caches the
 * result in a static flag.
 */
package net.selvotro.feather;

public class NotEnoughUpdatesDetector {
    private static boolean detected = false;

    static {
        try {
            Class.forName("io.github.moulberry.notenoughupdates.NEUApi");
            detected = true;
        } catch (ClassNotFoundException ignored) {
            detected = false;
        }
    }

    public static boolean isDetected() {
        return detected;
    }
}
