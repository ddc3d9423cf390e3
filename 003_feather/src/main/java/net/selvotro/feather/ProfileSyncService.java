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
 * Singleton, so the last sync time and the registered listeners are shared by every caller.
 */
@Singleton
public class ProfileSyncService {
    @NotNull
    private final GroupState profileStore;
    @NotNull
    private final ProfileService uuidResolver;
    @NotNull
    private final Provider<CosmeticsManager> cosmeticsProvider;
    /**
     * Stays 0 until setLastSyncTime is called, so isRecentlySynced is false before the first sync.
     */
    private long lastSyncTime;

    @Inject
    ProfileSyncService(@NotNull GroupState profileStore,
                       @NotNull ProfileService uuidResolver,
                       @NotNull Provider<CosmeticsManager> cosmeticsProvider) {
        this.profileStore = profileStore;
        this.uuidResolver = uuidResolver;
        this.cosmeticsProvider = cosmeticsProvider;
    }

    public void registerListeners() {
        CosmeticsManager cosmetics = cosmeticsProvider.get();
        CommandRegistrar.registrars.register((CommandRegistrar) cosmetics::registerCommands);
        // Disconnecting clears the current group, so no group state carries over to the next
        // server.
        Disconnectable.disconnectEvent.register((Disconnectable) () -> profileStore.setCurrentGroup(null));
    }

    /**
     * Removes and returns one member from the list getReceivedInvites returns. Returns null if the uuid
     * does not resolve, nothing matches, or the list is empty.
     */
    @Nullable
    public MemberEntry pollProfile(@Nullable String uuidString) {
        MemberEntry match = null;
        List<MemberEntry> members = profileStore.getReceivedInvites();

        if (uuidString != null) {
            // A string the resolver cannot turn into a UUID yields null, and the list is left
            // untouched.
            UUID uuid = uuidResolver.getUuid(uuidString);
            if (uuid == null) {
                return null;
            }

            // Remove the member with the given uuid from the list and return it
            Iterator<MemberEntry> iterator = members.iterator();
            while (iterator.hasNext()) {
                MemberEntry candidate = iterator.next();
                if (candidate.getPlayerId().equals(uuid)) {
                    match = candidate;
                    iterator.remove();
                    break;
                }
            }
        } else {
            // With no uuid given, takes the first member in list order.
            match = members.size() != 0
                    ? members.remove(0) : null;
        }

        return match;
    }

    @NotNull
    public GroupState getProfileStore() {
        return this.profileStore;
    }

    public void setLastSyncTime(long lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    public boolean isRecentlySynced() {
        // True only within 3000 ms after the stored time. For example, a sync at t=10000 counts as
        // recent until t=12999.
        return System.currentTimeMillis() - this.lastSyncTime < TimeUnit.SECONDS.toMillis(3);
    }
}
