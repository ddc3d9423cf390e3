/*
 * Checks once, when the class is initialized, whether the named class can be loaded, and returns
 * that cached result on every later call.
 */
package net.selvotro.feather;

public class NotEnoughUpdatesDetector {
    private static boolean neuAvailable = false;

    static {
        try {
            Class.forName("io.github.moulberry.notenoughupdates.NEUApi");
            neuAvailable = true;
        } catch (ClassNotFoundException ignored) {
        }
    }

    public static boolean getNeuAvailable() {
        return neuAvailable;
    }
}
