/*
 * Checks once, when the class is first initialised, whether
 * me.cominixo.betterf3.modules.BaseModule can be found, and keeps the answer for
 * isBetterF3Present().
 */
package net.selvotro.feather;

public class BetterF3Detector {
    private static boolean betterF3Present;
    static {
        try {
            // Passing false finds the class without running its static initialisers; any
            // Throwable, including linkage errors, counts as not present.
            Class.forName("me.cominixo.betterf3.modules.BaseModule", false, BetterF3Detector.class.getClassLoader());
            betterF3Present = true;
        } catch (Throwable ignored) {
            betterF3Present = false;
        }
    }

    /** Returns whether BetterF3 mod is loaded. */
    public static boolean isBetterF3Present() {
        return betterF3Present;
    }
}
