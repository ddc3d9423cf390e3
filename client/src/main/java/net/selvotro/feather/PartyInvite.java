/*
 * Immutable pair of an integer party id and the inviter's UUID; the inviter is annotated not null,
 * but the constructor does not check it.
 */
package net.selvotro.feather;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public class PartyInvite {
    private final int partyId;
    @NotNull
    private final UUID inviter;

    public PartyInvite(int partyId, @NotNull UUID inviter) {
        this.partyId = partyId;
        this.inviter = inviter;
    }

    public int getPartyId() {
        return this.partyId;
    }

    @NotNull
    public UUID getInviter() {
        return this.inviter;
    }
}
