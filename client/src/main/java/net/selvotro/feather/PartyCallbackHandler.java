/*
 * Adapts PartyMemberStore calls onto two collaborators: PartyHolder keeps the party state and
 * ChannelListener is notified. Each method that changes state updates PartyHolder first and then
 * calls the listener, so the listener observes the new state. removeMember only notifies and
 * leaves the holder untouched.
 */
package net.selvotro.feather;

import java.util.List;
import java.util.UUID;

import net.selvotro.vendor.javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

public class PartyCallbackHandler implements PartyMemberStore {

    @NotNull private final ChannelListener callback;
    @NotNull private final PartyHolder partyHandler;

    @Inject
    PartyCallbackHandler(
            @NotNull ChannelListener callback,
            @NotNull PartyHolder partyHandler
    ) {
        this.callback = callback;
        this.partyHandler = partyHandler;
    }

    @Override
    public void replaceMembers(UUID owner, List<UUID> members, Visibility.Audience speechMode) {
        // The new VoiceRoom replaces the stored party outright rather than merging members.
        VoiceRoom party = new VoiceRoom(owner, members, speechMode);
        this.partyHandler.setParty(party);
        this.callback.onPacket(party);
    }

    @Override
    public void setSlot(int partyId, UUID inviter) {
        PartyInvite invite = new PartyInvite(partyId, inviter);
        // Invites accumulate in the holder's members list, and duplicates are added again.
        this.partyHandler.getMembers().add(invite);
        this.callback.onMessage(invite);
    }

    @Override
    public void removeMember(UUID uuid) {
        this.callback.onPlayerLeave(uuid);
    }

    @Override
    public void clearAll() {
        this.partyHandler.setParty(null);
        this.callback.onReset();
    }

}
