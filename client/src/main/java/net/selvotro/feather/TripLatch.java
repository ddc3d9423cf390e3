package net.selvotro.feather;

/**
 * Plain boolean completion latch.
 */
public final class TripLatch implements CommandResult {

    /**
     * Volatile so a trip on one thread becomes visible to isReady() on another.
     */
    private volatile boolean tripped = false;

    /** Trip the latch. */
    void trip() {
        tripped = true;
    }

    /** Reset to incomplete state. */
    void reset() {
        tripped = false;
    }

    @Override
    public boolean isReady() {
        return tripped;
    }

}
