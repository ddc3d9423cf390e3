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

/**
 * Holds pending party invites and a timestamp for throttling invites.
 */
@Singleton
public class PartyInviteManager {

    @NotNull
    private final VoiceState party;
    @NotNull
    private final FeatherApi nameResolver;
    @NotNull
    private final Provider<PartyEventHandler> handlerProvider;
    private long lastInviteTime;

    @Inject
    PartyInviteManager(
        @NotNull VoiceState party,
        @NotNull FeatherApi nameResolver,
        @NotNull Provider<PartyEventHandler> handlerProvider
    ) {
        this.party = party;
        this.nameResolver = nameResolver;
        this.handlerProvider = handlerProvider;
    }

    public void registerListeners() {
        PartyEventHandler handler = this.handlerProvider.get();

        PartyEventListener.LISTENERS.register(handler::onEvent);
        // Disconnecting clears the local party.
        DisconnectListener.LISTENERS.register(() -> {
            this.party.setParty(null);
        });
    }

    /**
     * Removes and returns one invite. With a name, it takes the first invite whose inviter matches
     * the resolved UUID. Without a name, it takes the oldest. Returns null if the name does not
     * resolve, nothing matches, or the list is empty.
     */
    @Nullable
    public PartyInvite takeInvite(@Nullable String playerName) {
        PartyInvite invitation = null;
        List<PartyInvite> invitations = this.party.getInvites();

        if (playerName != null) {
            UUID uuid = this.nameResolver.resolveUuid(playerName);

            if (uuid == null) {
                return null;
            }

            for (Iterator<PartyInvite> it = invitations.iterator(); it.hasNext(); ) {
                PartyInvite currentInvitation = it.next();

                if (!currentInvitation.getInviterId().equals(uuid)) {
                    continue;
                }

                invitation = currentInvitation;
                it.remove();
                break;
            }
        } else {
            invitation = invitations.size() != 0
                ? invitations.remove(0)
                : null;
        }

        return invitation;
    }

    @NotNull
    public VoiceState getParty() {
        return this.party;
    }

    public void setLastInviteTime(long lastInviteTime) {
        this.lastInviteTime = lastInviteTime;
    }

    /**
     * True within 3 s of the last setLastInviteTime call. The initial value 0 makes this false
     * until the time is first set.
     */
    public boolean isRecentlyInvited() {
        return System.currentTimeMillis() - this.lastInviteTime < TimeUnit.SECONDS.toMillis(3);
    }
}
