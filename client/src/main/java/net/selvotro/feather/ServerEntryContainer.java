package net.selvotro.feather;

import java.util.List;

import net.minecraft.class_4267;

/**
 * Extended access to the entries of the server list widget.
 *
 * @see OnlineEntry
 */
public interface ServerEntryContainer {
    /**
     * Gets the online {@link class_4267.class_4270} entries of the server list.
     *
     * @return A list of entries
     */
    List<class_4267.class_4270> getOnlineEntries();

    /**
     * Gets the network {@link class_4267.class_4269} entries of the server list.
     *
     * @return A list of entries
     */
    List<class_4267.class_4269> getNetworkEntries();

    /**
     * Updates the entries in the server list and renders them.
     */
    void updateEntryRendering();

    /**
     * Resets the ping update state of the list's entries.
     */
    void resetPingUpdates();

    /**
     * Creates an online entry from a hostname and an address string without adding it to the list.
     */
    class_4267.class_4270 createServerEntry(String hostname, String address);

    void addOnlineEntry(SequencedRequest entry);
}
