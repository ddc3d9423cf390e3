/*
 * Holds one pending result handler per pair of launcher type and usid, in a concurrent map shared
 * through a single injected instance. store files a handler and take removes and returns it, so
 * each stored handler is handed out at most once.
 */
package net.selvotro.feather;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;

@Singleton
public class PendingRequestMap {

    @Inject
    PendingRequestMap() {
    }

    @NotNull
    private final Map<RequestKey, ResultHandler<? extends ActionProvider, ? extends ActionProvider>> pending =
            new ConcurrentHashMap<>();

    public void store(
            int usid,
            @NotNull LauncherType launcherId,
            ResultHandler<? extends ActionProvider, ? extends ActionProvider> handler
    ) {
        RequestKey key = new RequestKey(launcherId, usid);
        // Storing under a key already in use replaces the earlier handler.
        this.pending.put(key, handler);
    }

    public ResultHandler<? extends ActionProvider, ? extends ActionProvider> take(
            int usid,
            @NotNull LauncherType launcherId
    ) {
        RequestKey key = new RequestKey(launcherId, usid);
        // Returns null when nothing is stored for the pair.
        return this.pending.remove(key);
    }

    static class RequestKey {

        @NotNull
        private final LauncherType owner;

        private final int type;

        RequestKey(@NotNull LauncherType owner, int type) {
            this.owner = owner;
            this.type = type;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            RequestKey that = (RequestKey) o;
            // The owner is compared with ==, so keys match only for the same owner instance;
            // hashCode uses the same two fields.
            return this.type == that.type && this.owner == that.owner;
        }

        @Override
        public int hashCode() {
            return Objects.hash(owner, type);
        }
    }
}
