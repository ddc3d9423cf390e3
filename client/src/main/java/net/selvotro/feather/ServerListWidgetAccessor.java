/*
 * Exposes a class_4267 widget's entry lists, entry creation and insertion, rendering and ping
 * resets, and a cached pinned-entry count.
 */
package net.selvotro.feather;

import java.util.List;

import net.minecraft.class_4267;

public interface ServerListWidgetAccessor {

    List<class_4267.class_4270> getOnlineEntries();

    List<class_4267.class_4269> getNetworkEntries();

    void updateEntryRendering();

    void resetPingUpdates();

    class_4267.class_4270 createServerEntry(String name, String ip);

    void addOnlineEntry(SequencedRequest entry);

    int getCachedPinnedEntries();

}
