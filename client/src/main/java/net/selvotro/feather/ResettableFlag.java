/*
 * Starts inactive; activate and reset switch the volatile value that isEnabled reads.
 */
package net.selvotro.feather;

public final class ResettableFlag implements Enableable {

    private volatile boolean active = false;

    void activate() {
        this.active = true;
    }

    void reset() {
        this.active = false;
    }

    @Override
    public boolean isEnabled() {
        return this.active;
    }
}
