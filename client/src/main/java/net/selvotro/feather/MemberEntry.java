/*
 * Holds an int slot and a player UUID for one received invite; GroupNotifier creates these and
 * adds them to GroupState.
 */
package net.selvotro.feather;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public class MemberEntry {

    private final int slot;
    @NotNull
    private final UUID playerId;


    public MemberEntry(int slot, @NotNull UUID playerId) {
        this.slot = slot;
        this.playerId = playerId;
    }


    public int getSlot() {
        return slot;
    }

    @NotNull
    public UUID getPlayerId() {
        return playerId;
    }
}
