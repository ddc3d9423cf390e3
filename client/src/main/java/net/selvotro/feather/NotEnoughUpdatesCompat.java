/*
 * Records once, when the class first initialises, whether the NEU API class can be loaded by name.
 */
package net.selvotro.feather;

public class NotEnoughUpdatesCompat {
    private static boolean neuLoaded;

    static {
        try {
            Class.forName("io.github.moulberry.notenoughupdates.NEUApi");

            neuLoaded = true;
        } catch (ClassNotFoundException e) {
            neuLoaded = false;
        }
    }

    public static boolean isNeuLoaded() {
        return neuLoaded;
    }
}
