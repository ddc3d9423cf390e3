/*
 * Pairs a UUID with a count that starts at zero and only rises, incrementCount returning the new
 * value.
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
        return ++count;
    }

    public int getCount() {
        return count;
    }
}
