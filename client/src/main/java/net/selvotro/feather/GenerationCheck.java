/*
 * Reports whether two generation counters are equal, using plain integer comparison.
 */
package net.selvotro.feather;

public final class GenerationCheck {
    private GenerationCheck() {
    }

    public static boolean isSameGeneration(int currentGeneration, int invalidatedGeneration) {
        return currentGeneration == invalidatedGeneration;
    }
}
