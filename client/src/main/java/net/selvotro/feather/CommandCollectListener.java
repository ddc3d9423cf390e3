package net.selvotro.feather;

/**
 * Callback for collecting commands.
 *
 * <p>Collection is disabled by default.
 */
public interface CommandCollectListener {

    /**
     * Receives the backend to collect commands into.
     */
    void onCommandCollect(RenderBackend backend);

    /**
     * Controls whether this listener participates in command collection.
     */
    default boolean isCommandCollectEnabled() {
        // Returning false keeps implementers out of collection until they override this.
        return false;
    }
}
