package net.selvotro.feather;

/**
 * A volatile counter which is updated via {@link #increment()} to discover if changes to a value have occurred.
 */
public final class ChangeCounter {

    private static volatile int counter;

    private ChangeCounter() {
    }

    public static void increment() {
        // The lock makes the read-increment-write atomic. get() reads the volatile field without
        // locking.
        synchronized (ChangeCounter.class) {
            counter++;
        }
    }

    public static int get() {
        return counter;
    }
}
