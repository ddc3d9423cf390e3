/*
 * Probes once, when the class loads, whether a BetterF3 module class can be loaded without
 * initializing it, and caches the result.
 */
package net.selvotro.feather;

public class BetterF3Compat {

    private static boolean betterF3Present;

    static {
        try {
            Class.forName("me.cominixo.betterf3.modules.BaseModule", false, BetterF3Compat.class.getClassLoader());
            betterF3Present = true;
        } catch (Throwable ignored) {
            betterF3Present = false;
        }
    }

    public static boolean isBetterF3Present() {
        return betterF3Present;
    }
}
