/*
 * Connects the server selection list widget to the ServerListManager singleton.
 * attachSelectionList registers the widget with the manager. createSearchBox builds a text field
 * whose every change goes through onSearchChanged to refresh the manager's search and filter
 * state. rebuildServerList then fills the widget in a fixed order: pinned servers, online entries,
 * the LAN scanning entry, and LAN servers. Pinned servers that aren't removable are deactivated,
 * and updateButtonStates disables edit and delete for entries that have a server key but aren't
 * active.
 */
package net.selvotro.feather;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_4267;
import net.minecraft.class_642;

public class ServerListHelper {
    public static final class_2561 searchBoxHint = TextUtils.translatable("wish.searchBox");

    private static final ValueHolder<CoreModule> configStore = ModuleRegistry2.lazy(CoreModule.class);

    public static void attachSelectionList(class_4267 selectionList) {
        // In debug mode the manager is left untouched and keeps whatever list and search it
        // already had.
        if (ServerListManager.debugMode) return;

        // Both casts assume the widget implements these interfaces; if it doesn't, a
        // ClassCastException is thrown.
        ServerListManager.setOnlineScreen((ServerListExtension) selectionList);
        ServerListManager.setListInterface((ServerListStore) selectionList.field_19108.method_2529());
        ServerListManager.getInstance().clearSearch();
    }

    /**
     * Rebuilds the server list from pinned, online and LAN entries,
     * skipping pinned servers that are already listed online.
     */
    public static void rebuildServerList(class_4267 selectionList) {
        ServerListManager stack = ServerListManager.getInstance();
        // Updated first so that the servers, filters and search read below all come from the
        // refreshed state.
        stack.update();

        // Snapshot configuration and search state for the duration of this rebuild
        CoreModule.CoreSettings config = configStore.getValue().getConfig();
        boolean searchBar = config.serverSearchBar;
        String term = stack.getSearch();

        // Clear existing server list
        selectionList.method_25339();

        // Index the online entries by hostname
        List<SequencedRequest> onlineEntries = stack.getFilteredEntries();
        // Keyed by lowercased hostname, so hostnames that differ only in case collide, and a later
        // online entry with the same key replaces an earlier one.
        Map<String, class_4267.class_4270> entriesByHostname = new HashMap<>();

        for (SequencedRequest fEntry : onlineEntries) {
            var ip = fEntry.type.method_20133().field_3761;

            if (ip != null && !ip.isEmpty()) {
                entriesByHostname.put(ip.toLowerCase(Locale.ROOT), fEntry.type);
            }
        }

        List<ServerlistMetadataHandler.PinnedServer> pinnedServers = stack.getServers();

        for (ServerlistMetadataHandler.PinnedServer server : pinnedServers) {
            if (stack.isHidden(server)) continue;

            String hostname = server.getHostname();
            String hostnameKey = hostname.toLowerCase(Locale.ROOT);

            // Only removable pinned servers are checked against the online entries, so a removable
            // pinned server whose hostname matches an online entry in any letter case is skipped.
            // Non-removable pinned servers are always built.
            class_4267.class_4270 existingEntry = server.isRemovable() ? entriesByHostname.get(hostnameKey) : null;

            if (existingEntry != null) continue;

            class_4267.class_4270 entry = selectionList.new class_4270(selectionList.field_19108,
                    new class_642(server.getName(), hostname, class_642.class_8678.field_45611));

            entry.method_20133().method_2995(class_642.class_643.field_3768);

            // Registering the new entry makes any later removable pinned server with the same
            // hostname hit the skip above, so such duplicates collapse to the first one.
            if (server.isRemovable()) entriesByHostname.put(hostnameKey, entry);

            // Set additional metadata
            ServerIconManager entryInfo = ((ServerEntryInfoAccessor) entry).feather$getServerlistEntryInfo();

            entryInfo.setServerKey(server.getKey());

            if (!server.isRemovable()) entryInfo.deactivate();

            // While the search bar is enabled and a term is typed, pinned entries are still built
            // and keyed but are left out of the list.
            if (searchBar && (term != null && !term.isEmpty())) continue;

            selectionList.method_25321(entry);
        }

        // Add the online entries to the list
        for (SequencedRequest fEntry : onlineEntries) selectionList.method_25321(fEntry.type);

        // Add the LAN scanning entry
        selectionList.method_25321(selectionList.field_19110);

        // LAN servers category
        List<class_4267.class_4269> entries = searchBar ? stack.getFilteredNetworkEntries() : stack.getNetworkEntries();

        for (class_4267.class_4269 entry : entries) selectionList.method_25321(entry);
    }

    public static void shiftHeaderIfNeeded(class_4267 serverList) {
        if (!(serverList instanceof HudHeaderControl providerInterface)) return;

        providerInterface.hideHeaderAndShift();
    }

    public static int computeSearchBoxX(int width) {
        // Centers the 180-wide box, for example width 854 gives x 337, so the box spans 337 to 517
        // around the midpoint 427.
        return width / 2 - 90;
    }

    /**
     * Constructs a new search box widget for filtering servers.
     */
    public static class_342 createSearchBox(int width) {
        class_342 editBox = new class_342(class_310.method_1551().field_1772,
                computeSearchBoxX(width), 20, 180, 18, null, searchBoxHint);

        editBox.method_1863(ServerListHelper::onSearchChanged);

        return editBox;
    }

    /**
     * Updates the search query and refreshes the server list.
     */
    public static void onSearchChanged(String search) {
        ServerListManager stack = ServerListManager.getInstance();

        // The supplier captures this exact string, and the three refresh calls then run in this
        // order.
        stack.setSearch((Supplier<String>) () -> search);
        stack.syncEntries();
        stack.applyFilter();
        stack.updateEntryRendering();
    }

    /**
     * Disables the edit and delete buttons for inactive entries that carry a server key.
     */
    public static void updateButtonStates(ServerIconManager entryInfo, class_4185 deleteButton, class_4185 editButton) {
        // Buttons are only ever disabled here; entries that don't meet the condition leave both
        // buttons as they were, without re-enabling them.
        if (entryInfo.hasServerKey() && !entryInfo.isActive()) {
            deleteButton.field_22763 = false;
            editButton.field_22763 = false;
            return;
        }
    }
}
