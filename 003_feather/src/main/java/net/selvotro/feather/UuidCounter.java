/*
 * Pairs a fixed UUID with a count that starts at 0 and goes up by one on each incrementCount,
 * which returns the new value.
 */
package net.selvotro.feather;

import java.util.UUID;

class UuidCounter {

    private final UUID uuid;
    private int count;

    public UuidCounter(UUID uuid) {
        this.uuid = uuid;
        this.count = 0;
    }

    public UUID getUuid() {
        return uuid;
    }

    public int incrementCount() {
        return ++this.count;
    }

    public int getCount() {
        return count;
    }
}
