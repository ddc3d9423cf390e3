/*
 * Handles party invites and party-related events for the client. registerCallbacks routes command
 * events to the party command and clears the current party on disconnect. removeInvite takes
 * pending invites out of the list given by PartyHolder.getMembers, either from a named inviter or
 * the oldest first. The last-left timestamp stored by setLastLeftTime supports a short "just left"
 * window.
 */
package net.selvotro.feather;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Singleton
public class PartyInviteHandler {

    @NotNull
    private final PartyHolder partyHandler;
    @NotNull
    private final CoreApi coreApi;
    @NotNull
    private final Provider<BasePartyCommand> partyCommandProvider;
    private long lastLeftTime;

    @Inject
    PartyInviteHandler(@NotNull PartyHolder partyHandler, @NotNull CoreApi coreAPI, @NotNull Provider<BasePartyCommand> basePartyCommandProvider) {
        this.partyHandler = partyHandler;
        this.coreApi = coreAPI;
        this.partyCommandProvider = basePartyCommandProvider;
    }

    public void registerCallbacks() {
        BasePartyCommand basePartyCommand = this.partyCommandProvider.get();

        CommandListener.commandEvent.addListener(basePartyCommand::handle);
        // After a disconnect the party is set to null, so nothing from the old session stays in
        // the holder.
        Disconnectable.DISCONNECT_EVENT.addListener(() -> this.partyHandler.setParty(null));
    }

    /**
     * If target is not null, it is resolved to a UUID and the invite from that player is removed and returned.
     * If target is null, the first invite is removed and returned.
     * If no invite is found it will return null.
     */
    @Nullable
    public PartyInvite removeInvite(@Nullable String target) {
        PartyInvite invite = null;
        // Removal goes through this returned list, so it must support iterator and index removal.
        List<PartyInvite> invites = partyHandler.getMembers();
        if (target != null) {
            UUID targetUUID = this.coreApi.getUuidForName(target);
            // An unknown name returns null without touching the list.
            if (targetUUID == null) return null;
            Iterator<PartyInvite> iterator = invites.iterator();
            while (iterator.hasNext()) {
                PartyInvite partyInvite = iterator.next();
                // Only the first invite whose inviter UUID equals the resolved one is removed;
                // later invites from the same player stay.
                if (partyInvite.getInviter().equals(targetUUID)) {
                    invite = partyInvite;
                    iterator.remove();
                    break;
                }
            }
            return invite;
        } else {
            invite = invites.size() != 0 ? invites.remove(0) : null;
            return invite;
        }
    }

    @NotNull
    public PartyHolder getPartyHandler() {
        return this.partyHandler;
    }

    public void setLastLeftTime(long lastLeft) {
        this.lastLeftTime = lastLeft;
    }

    public boolean isRecentlyLeft() {
        // True for less than 3000 ms after the stored time, measured with the system clock in
        // milliseconds. Left at t, a check at t+2999 is true and at t+3000 is false. The stored
        // value starts at 0, so the check is false until it is set.
        return System.currentTimeMillis() - this.lastLeftTime < TimeUnit.SECONDS.toMillis(3L);
    }
}
