package net.selvotro.feather;

import java.util.List;

import net.minecraft.class_642;

/**
 * Extended server list access for client-side server list management.
 */
public interface ServerEntryList {
    /**
     * Gets the list of server entries in the server list.
     *
     * @return The list of server entries
     */
    List<class_642> getServerEntries();

    /**
     * Synchronizes the server list with the provided list.
     *
     * @param serverEntryList The list of server entries
     */
    void synchronizeList(List<class_642> serverEntryList);

    /**
     * Adds a server to the server list.
     *
     * @param server The server to add
     */
    void addServer(class_642 server);
}
