package net.selvotro.feather;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;

/**
 * Maps each owner and channel pair to the callbacks that handle its results.
 */
@Singleton
public class CallbackRegistry {

    @Inject CallbackRegistry() {}

    /**
     * Concurrent map, so registration and removal may happen from different threads. Null
     * callbacks are rejected by ConcurrentHashMap.
     */
    @NotNull private final Map<RegistryKey, ResultCallbacks<? extends CallTypeHolder, ? extends CallTypeHolder>> handlers = new ConcurrentHashMap<>();

    public void register(
        final int channel,
        @NotNull final LauncherType owner,
        final ResultCallbacks<? extends CallTypeHolder, ? extends CallTypeHolder> callbacks
    ) {
        final RegistryKey key = new RegistryKey(owner, channel);
        // Registering the same owner and channel again replaces the earlier callbacks without
        // notice.
        this.handlers.put(key, callbacks);
    }

    public ResultCallbacks<? extends CallTypeHolder, ? extends CallTypeHolder> unregister(
        final int channel,
        @NotNull final LauncherType owner
    ) {
        final RegistryKey key = new RegistryKey(owner, channel);
        // Returns the removed callbacks, or null if none were registered.
        return this.handlers.remove(key);
    }

    /**
     * Value key: equal owner and channel give equal keys and equal hashes.
     */
    static class RegistryKey {
        @NotNull private final LauncherType owner;
        private final int channel;

        RegistryKey(@NotNull final LauncherType owner, final int channel) {
            this.owner = owner;
            this.channel = channel;
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            final RegistryKey other = (RegistryKey) o;
            return this.channel == other.channel && this.owner == other.owner;
        }

        @Override
        public int hashCode() {
            return Objects.hash(
                this.owner,
                this.channel
            );
        }
    }

}
