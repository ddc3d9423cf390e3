/*
 * Holds pending result callbacks keyed by a LauncherType and a request id, and hands out those
 * ids. A caller takes an id from nextId, registers its callbacks under that id and a location, and
 * later removes them with the same pair. The map is concurrent and the counter atomic, so
 * register, remove and nextId can be called from different threads.
 */
package net.selvotro.feather;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;

@Singleton
public class CallbackRegistry {
    @Inject
    CallbackRegistry() {
    }

    /**
     * Keys compare by location and id together, so the same id under two locations makes two
     * separate entries.
     */
    @NotNull
    private final Map<
            CallbackKey,
            ResultCallbacks<? extends ActionProvider, ? extends ActionProvider>
            > callbacks = new ConcurrentHashMap<>();
    /**
     * Both dispatchers (ActionDispatcher, RequestDispatcher) take their request ids from here, so
     * no two requests in flight share an id and one's callbacks never replace the other's.
     */
    private final AtomicInteger requestIds = new AtomicInteger();

    /** The next request id, from 1. */
    public int nextId() {
        // Past Integer.MAX_VALUE the counter wraps to Integer.MIN_VALUE and counts up through
        // negative ids.
        return this.requestIds.incrementAndGet();
    }

    public void register(int id,
                         @NotNull LauncherType location,
                         ResultCallbacks<? extends ActionProvider, ? extends ActionProvider> callback) {
        var key = new CallbackKey(location, id);
        // A second register with the same id and location replaces the earlier callbacks.
        this.callbacks.put(key, callback);
    }

    public ResultCallbacks<? extends ActionProvider, ? extends ActionProvider> remove(
            int id,
            @NotNull LauncherType location
    ) {
        var key = new CallbackKey(location, id);
        // Returns null when nothing is registered under this pair; once removed, the same pair
        // yields null again.
        return callbacks.remove(key);
    }

    static class CallbackKey {
        @NotNull
        private final LauncherType location;
        private final int callbackId;

        CallbackKey(@NotNull LauncherType keyLocation, int keyId) {
            this.location = keyLocation;
            this.callbackId = keyId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            CallbackKey that = (CallbackKey) o;
            // location is compared with ==, so keys match only when they hold the same
            // LauncherType reference.
            return callbackId == that.callbackId && location == that.location;
        }

        @Override
        public int hashCode() {
            return Objects.hash(location, callbackId);
        }
    }
}
