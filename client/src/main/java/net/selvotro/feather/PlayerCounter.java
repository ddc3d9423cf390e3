package net.selvotro.feather;

import java.util.UUID;

/**
 * The count starts at 0 for the given player id.
 */
class PlayerCounter {

    private final UUID playerId;
    private int counter;

    public PlayerCounter(UUID playerId) {
        this.playerId = playerId;
        this.counter = 0;
    }

    public UUID getPlayerId() {
        return playerId;
    }

    /**
     * Uses pre-increment, so the first call returns 1.
     */
    public int incrementCounter() {
        return ++counter;
    }

    public int getCounter() {
        return counter;
    }
}
