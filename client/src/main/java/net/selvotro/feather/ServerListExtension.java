package net.selvotro.feather;

import java.util.List;

import net.minecraft.class_4267;

/**
 * Added to the game's server selection list, so the server list manager can read and change its
 * entries.
 */
public interface ServerListExtension {

    class_4267.class_4270 createServerEntry(String name, String ip);

    void updateEntryRendering();

    void resetPingUpdates();

    List<class_4267.class_4270> getOnlineEntries();

    List<class_4267.class_4269> getNetworkEntries();

    void addOnlineEntry(SequencedRequest entry);
}
