/*
 * Counts consumed signals: consume adds one if any signal arrived since the last consume, so three
 * signals followed by one consume add 1.
 */
package net.selvotro.feather;

public final class PendingTickCounter {

    private static volatile boolean pending = false;
    private static long counter = 0;

    private PendingTickCounter() {}

    public static void signal() {
        if (!pending) {
            pending = true;
        }
    }

    public static long consume() {
        if (pending) {
            pending = false;
            counter++;
        }
        return counter;
    }

}
