/*
 * Records once, when the class initialises, whether the BaseModule class named in the static block
 * can be found; Class.forName with initialize false only looks it up without running it, and any
 * Throwable counts as absent.
 */
package net.selvotro.feather;

public class BetterF3Compat {
    private static boolean available;

    public static boolean isAvailable() {
        return available;
    }

    static {
        try {
            Class.forName("me.cominixo.betterf3.modules.BaseModule", false, BetterF3Compat.class.getClassLoader());
            available = true;
        } catch (Throwable throwable) {
            available = false;
        }
    }
}
