package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

/**
 * Notified when the ownership of an item identified by a slug changes.
 */
public interface OwnershipListener {

    /**
     * @param slug   the slug whose ownership changed.
     * @param owned  {@code true} if it is now owned, {@code false} otherwise.
     */
    void ownershipChanged(@NotNull String slug, boolean owned);

    /**
     * Sends each change to every subscriber in iteration order; a listener that throws stops the
     * rest from being notified.
     */
    Subscribable<OwnershipListener> EVENT = EventFactory.create(
        OwnershipListener.class,
        listeners -> (slug, owned) -> {
            for (OwnershipListener l : listeners) {
                l.ownershipChanged(slug, owned);
            }
        });
}
