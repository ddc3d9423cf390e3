/*
 * Keeps an ordered list of server entries taken from the screen given to setOnlineScreen, plus
 * folders stored as inclusive index ranges over that list and a filtered copy for display. update
 * merges the screen's current entries into the list by key, refilters, and writes the order and
 * the folder file back through the store given to setListInterface when the order differs.
 * moveEntry, swapEntries and the folder methods change entries and ranges together, because
 * folders are plain indices that must shift whenever entries move. After registerListeners, each
 * START tick runs update if requestRefresh was called, then ticks the metadata handler.
 */
package net.selvotro.feather;

import com.google.common.reflect.TypeToken;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.annotation.Nullable;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_1134;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_420;
import net.minecraft.class_422;
import net.minecraft.class_4267;
import net.minecraft.class_500;
import net.minecraft.class_641;
import net.minecraft.class_642;
import net.minecraft.class_644;
import net.minecraft.class_7842;
import net.minecraft.class_7843;
import net.minecraft.class_7845;
import net.minecraft.class_8132;
import net.minecraft.class_8573;
import net.minecraft.class_8661;
import net.minecraft.class_8667;

/**
 * The injected constructor stores itself in the static instance, so getInstance returns null until
 * injection has run.
 */
@Singleton
public class ServerListManager {

    public static double dragThreshold = 1;
    public static boolean debugMode = false;

    private static ServerListManager instance;
    /**
     * Both stay null until their setters run. The methods that need them then return early or fall
     * back instead of failing.
     */
    private static ServerListExtension onlineScreen = null;
    private static ServerListStore serverListAccess = null;

    private final ServerlistMetadataHandler metadata;
    private final FavoriteServerManager favoriteServers;
    private final NotificationManager notifications;
    private final File serverListFile;
    /**
     * Each folder covers entries from beginIndex to endIndex, both ends inclusive, and a collapsed
     * folder is filtered down to its first entry. Ranges are plain indices, so they must be
     * shifted whenever entries move.
     */
    private final List<IndexRange> folders = new ArrayList<>();
    private final CoreModule core;
    private final CoreApi coreApi;

    /**
     * Keep entries and entriesByKey in step. syncEntries rebuilds the map after replacing the
     * list; addServer puts its new entry into it.
     */
    List<SequencedRequest> entries = new ArrayList<>();
    Map<class_4267.class_4270, SequencedRequest> entriesByKey = new HashMap<>();
    /**
     * Network entries keep their first-seen order: syncEntries only drops vanished ones and
     * appends new ones.
     */
    List<class_4267.class_4269> networkEntries = new ArrayList<>();

    /**
     * applyFilter replaces these with new lists, so a reference taken earlier does not see later
     * filtering.
     */
    List<SequencedRequest> filteredEntries = new ArrayList<>();
    List<class_4267.class_4269> filteredNetworkEntries = new ArrayList<>();

    /**
     * entriesChanged is set by mergeEntries and never cleared in this class. update clears
     * needsRefilter and needsSave just before doing that work, and flushPending clears needsInit
     * after its update.
     */
    boolean entriesChanged = false;
    boolean needsInit = false;
    boolean needsSave = false;
    boolean needsRefilter = false;

    /**
     * Starts as an empty term, which matches every entry, so the first filter only hides the
     * members of collapsed folders.
     */
    private Supplier<String> searchSupplier = () -> "";

    /**
     * Sets the static instance first, then reads the folder file once. No pruning happens here;
     * folders are checked against the entries size only when saveFolders runs.
     */
    @Inject
    ServerListManager(FavoriteServerManager favoriteServersHandler, ServerlistMetadataHandler metadataHandler, @FeatherPathModule.MiscDir Path miscPath, NotificationManager notificationsHandler, CoreModule core, CoreApi coreAPI) {
        instance = this;
        this.core = core;
        this.coreApi = coreAPI;
        this.metadata = metadataHandler;
        this.favoriteServers = favoriteServersHandler;
        this.notifications = notificationsHandler;
        this.serverListFile = miscPath.resolve("serverlist_folder.json").toFile();
        this.loadFolders();
    }

    /**
     * Pulls the entries of the open screen and merges them into the known list.
     */
    public void syncEntries() {
        if (onlineScreen == null) {
            return;
        }

        boolean entrySwap = false;

        // mergeEntries removes matched items from its argument, so it gets a mutable copy rather
        // than the screen's own list.
        List<class_4267.class_4270> transientOnlineEntries = new ArrayList<>(onlineScreen.getOnlineEntries());
        List<SequencedRequest> onlineEntries = mergeEntries(transientOnlineEntries);

        // Update network entries
        Set<class_4267.class_4269> networkEntries = new HashSet<>(onlineScreen.getNetworkEntries());
        // Membership uses the entries' equals and hashCode. Surviving entries keep their
        // positions, and new ones are appended in the HashSet's iteration order, not the screen's
        // order.
        this.networkEntries.removeIf(entry -> !networkEntries.contains(entry));

        List<class_4267.class_4269> newNetwork = networkEntries.stream().filter(entry -> !this.networkEntries.contains(entry)).collect(Collectors.toList());
        this.networkEntries.addAll(newNetwork);

        // The map is rebuilt from scratch, so keys of entries dropped by the merge no longer
        // resolve.
        this.entries = onlineEntries;
        entriesByKey.clear();

        for (SequencedRequest entry : this.entries) {
            this.entriesByKey.put(entry.type, entry);
        }

        // A save is requested only when the merged order differs from what the store holds, so an
        // unchanged list is not rewritten on every sync.
        if (entriesChanged) {
            if (serverListChanged()) {
                needsSave = true;
            }
        }

        needsRefilter = entrySwap || entriesChanged;
    }

    /**
     * Loads the server list classes ahead of use.
     */
    private static void preloadClasses() {
        // Evaluating a class literal loads the class without initializing it, so building this
        // array does all the work and the array is never read. A LinkageError stops the remaining
        // loads and is swallowed here.
        try {
            Class<?>[] classes = new Class<?>[]{
                // vanilla
                class_500.class,
                class_4267.class,
                class_4267.class_4270.class,
                class_4267.class_4269.class,
                class_4267.class_4268.class,
                class_8573.class,
                class_641.class,
                class_644.class,
                class_1134.class_1135.class,
                class_1134.class_1136.class,
                class_422.class,
                class_420.class,
                class_8661.class,
                class_7842.class,
                class_8132.class,
                class_7843.class,
                class_7845.class,
                class_8667.class,
                // feather extended
                ServerListHelper.class,
                ServerEntryOverlays.class,
                ServerListDragHandler.class,
                ServerListMerger.class,
                CountryFlagRenderer.class,
                ServerIconManager.class,
                ServerIconManager.Offset.class,
                CornerFlagHitTest.class,
                ServerFolderRenderer.class,
                PinIcon.class,
                CountryFlagsCheck.class,
            };
        } catch (LinkageError e) {
        }
    }

    /**
     * Compares by reference and position. The same servers in another order count as a change, and
     * so does a rebuilt data object for the same server. With no store set, the result is false.
     */
    private boolean serverListChanged() {
        if (serverListAccess == null) {
            return false;
        }

        List<class_642> saved = this.serverListAccess.getServerEntries();
        if (saved.size() != this.entries.size()) {
            return true;
        }

        for (int i = 0; i < saved.size(); i++) {
            if (saved.get(i) != this.entries.get(i).type.method_20133()) {
                return true;
            }
        }

        return false;
    }

    public SequencedRequest getEntry(class_4267.class_4270 key) {
        return this.entriesByKey.get(key);
    }

    /**
     * Returns -1 for keys not in the map. Otherwise the map gives the entry and a linear indexOf
     * gives its current position.
     */
    public int indexOfKey(class_4267.class_4270 key) {
        SequencedRequest entry = this.entriesByKey.get(key);
        if (entry == null) {
            return -1;
        }
        return this.entries.indexOf(entry);
    }

    /**
     * Merges server entries from the given list into the current list,
     * preserving the ordering of existing servers.
     */
    private List<SequencedRequest> mergeEntries(List<class_4267.class_4270> entries) {
        // Existing entries keep their SequencedRequest object and their order but take the
        // matching incoming entry as their type; unmatched existing entries are dropped. Example:
        // current [A, B] and incoming [B2, C, A2], where A2 and B2 share keys with A and B, give
        // [A(type A2), B(type B2), C].
        this.entriesChanged = true;

        List<SequencedRequest> existing = new ArrayList<>(this.entries);
        List<SequencedRequest> resultant = new ArrayList<>();

        // With duplicate keys, each existing entry takes the first remaining incoming entry with
        // that key. Any surplus incoming duplicates end up appended as new entries.
        for (SequencedRequest entry : existing) {
            String id1 = entryKey(entry.type.method_20133());
            boolean added = false;

            for (Iterator<class_4267.class_4270> iter = entries.iterator(); iter.hasNext();) {
                class_4267.class_4270 other = iter.next();
                String id2 = entryKey(other.method_20133());

                if (!id1.equals(id2)) {
                    continue;
                }

                // Removing through the list while iterating works only because the loop breaks
                // right after. Calling next again would throw ConcurrentModificationException.
                entries.remove(other);
                resultant.add(entry);
                // Reassigning type keeps whatever state the SequencedRequest holds while pointing
                // it at the screen's current entry.
                entry.type = other;
                added = true;
                break;
            }

            if (!added) {
                // we only care to force a save if we removed a server.
                this.entriesChanged = true;
            }
        }

        for (class_4267.class_4270 entry : entries) {
            // entries not matched above are new servers
            this.entriesChanged = true;
            resultant.add(SequencedRequest.create(entry));
        }

        return resultant;
    }

    /**
     * Joins field_3752 and field_3761 with '|', so two entries match only when both fields are
     * equal. A null field becomes the text null.
     */
    public static String entryKey(class_642 data) {
        return data.field_3752 + "|" + data.field_3761;
    }

    /**
     * Refiltering runs before saving. Each flag is cleared before its work, so a flag set again
     * during that work survives to the next call.
     */
    public void update() {
        syncEntries();
        if (this.needsRefilter) {
            this.needsRefilter = false;
            applyFilter();
        }

        if (this.needsSave) {
            this.needsSave = false;
            saveServerList();
        }
    }

    public void applyFilter() {
        if (onlineScreen == null) {
            return;
        }

        filteredEntries = new ArrayList<>(entries);
        filteredNetworkEntries = new ArrayList<>(networkEntries);

        // Hides entries inside a collapsed folder except the one at its beginIndex. Example: a
        // collapsed folder [2..4] keeps index 2 and removes 3 and 4.
        filteredEntries.removeIf(entry -> {
            int index = entries.indexOf(entry);
            IndexRange folder = this.getFolderAt(index);
            return folder != null && folder.collapsed && folder.beginIndex != index;
        });

        // A null supplier or a null term leaves only the folder filtering. The search is applied
        // on top of it, so a match inside a collapsed folder stays hidden.
        if (this.searchSupplier == null) {
            return;
        }

        String term = this.searchSupplier.get();
        if (term == null) {
            return;
        }

        filteredEntries.removeIf(entry -> !matchesEntry(entry.type, term));
        filteredNetworkEntries.removeIf(entry -> !matchesLanEntry(entry, term));
    }

    /**
     * The new supplier is used at once, and every later applyFilter asks it again, so it may yield
     * a different term each time.
     */
    public void setSearch(Supplier<String> search) {
        this.searchSupplier = search;
        applyFilter();
    }

    public String getSearch() {
        return this.searchSupplier.get();
    }

    /**
     * Saves the serverlist to disk.
     */
    public void saveServerList() {
        if (this.serverListAccess == null) {
            return;
        }

        // Writes the data objects in entries order, then the folder file. With no store set,
        // neither one is written.
        List<class_642> data = new ArrayList<>();
        for (SequencedRequest entry : this.entries) {
            data.add(entry.type.method_20133());
        }

        this.serverListAccess.synchronizeList(data);
        saveFolders();
    }

    public void addServer(String name, String ip) {
        if (onlineScreen != null && serverListAccess != null) {
            // Add server to the current open list if possible.
            SequencedRequest onlineEntry = SequencedRequest.create(onlineScreen.createServerEntry(name, ip));
            {
                // The new data gets method_2995 with field_3768 before it reaches the screen and
                // the store, as in addServerDirect.
                onlineEntry.type.method_20133().method_2995(class_642.class_643.field_3768);
                // The entry goes into both the list and the map, so lookups by key find it without
                // waiting for a resync.
                this.entries.add(onlineEntry);
                this.entriesByKey.put(onlineEntry.type, onlineEntry);
                this.onlineScreen.addOnlineEntry(onlineEntry);
                this.serverListAccess.addServer(onlineEntry.type.method_20133());
            }
            this.applyFilter();
            saveServerList();
            updateEntryRendering();
            notifications.enqueue(new Toast("wish.commonterm.success", "wish.modules.core.serverAddedNotification"));
        } else {
            // Without both a screen and a store, the server is written into a freshly loaded list,
            // and the in-memory entries stay unchanged.
            addServerDirect(name, ip);
        }
    }

    private void addServerDirect(String name, String ip) {
        // A new class_641 is filled by method_2981, extended, then written by method_2987. The
        // cast throws ClassCastException unless that object is also a ServerListStore.
        class_641 serverList = new class_641(class_310.method_1551());
        serverList.method_2981();
        class_642 data = new class_642(name, ip, class_642.class_8678.field_45611);
        data.method_2995(class_642.class_643.field_3768);
        ((ServerListStore) serverList).addServer(data);
        serverList.method_2987();
        notifications.enqueue(new Toast("wish.commonterm.success", "wish.modules.core.serverAddedNotification"));
    }

    /**
     * folders is replaced only after a successful read, so a failed read or a missing file leaves
     * the folders already in memory in place.
     */
    public void loadFolders() {
        if (this.serverListFile.exists()) {
            try {
                List<IndexRange> loadedFolders = (List) Sources.fromFile(serverListFile)
                        .read(new TypeToken<List<IndexRange>>() {}.getType());

                this.folders.clear();

                if (loadedFolders != null) {
                    this.folders.addAll(loadedFolders);
                }
            } catch (Exception e) {
                // Kept aside so a later save does not overwrite the folders that could not be read.
                this.serverListFile.renameTo(new File(this.serverListFile.getPath() + ".bak"));
            }
        }
    }

    public void saveFolders() {
        // Pruning uses the current entries size, so calling this while entries is still empty
        // drops every folder. A folder whose endIndex runs past the list is kept.
        this.folders.removeIf(folder -> folder.endIndex < folder.beginIndex
                || this.entries.size() <= folder.beginIndex
                || folder.beginIndex < 0);

        this.serverListFile.getParentFile().mkdirs();
        try {
            // A FeatherException2 from the write is ignored, and the in-memory folders stay as
            // they are.
            Sources.fromFile(serverListFile).writer().writeJson(folders);
        } catch (FeatherException2 ignored) {}
    }

    public void resetPingUpdates() {
        if (onlineScreen == null) {
            return;
        }

        onlineScreen.resetPingUpdates();
    }

    public void requestRefresh() {
        // flushPending picks both flags up on the next START tick and runs update.
        this.needsInit = true;
        this.needsRefilter = true;
    }

    public void requestSave() {
        // Writes nothing itself; it only takes effect when update next runs.
        this.needsSave = true;
    }

    public void clearSearch() {
        this.setSearch(() -> "");
    }

    private void flushPending() {
        // update runs before needsInit is cleared. The metadata calls run on every tick, whether
        // or not an update was due.
        if (this.needsInit) {
            this.update();
            this.needsInit = false;
        }

        metadata.tick();
        metadata.filterHiddenServers();
    }

    /**
     * Setup all listeners for managing the server list
     */
    public void registerListeners() {
        // Metadata is started and an initial update runs before the tick listener is registered.
        this.metadata.start();
        this.update();

        // Preload classes used by the server list
        WishMod.getScheduler().execute(ServerListManager::preloadClasses);
        TickEvents.TICK_LISTENERS.register(phase -> {
            if (phase == TickEvents.Phase.START) {
                flushPending();
            }
        });

        // Reacts only when the player is the same object as class_310.method_1551().field_1724,
        // then resets the search to the empty term.
        PlayerHandlerListener.joinEvent.register((plr, g) -> {
            if (plr != class_310.method_1551().field_1724) {
                return;
            }

            this.clearSearch();
        });
    }

    public static class ServerData {
        public final String motd;
        public final String address;

        public ServerData(String motd, String address) {
            this.motd = motd;
            this.address = address;
        }

        /**
         * Reads motd and address from field_19114 through method_4813 and method_4812.
         */
        public static ServerData fromLanEntry(class_4267.class_4269 lanServerEntry) {
            String motd = lanServerEntry.field_19114.method_4813();
            String address = lanServerEntry.field_19114.method_4812();
            return new ServerData(motd, address);
        }
    }

    /**
     * Lowercases with Locale.ROOT on both sides, so matching does not depend on the default
     * locale; an empty term matches everything.
     */
    private boolean matchesLanEntry(class_4267.class_4269 lanServerEntry, String s) {
        s = s.toLowerCase(Locale.ROOT);
        if (s.isEmpty()) {
            return true;
        }

        ServerData serverData = ServerData.fromLanEntry(lanServerEntry);
        return serverData.address.toLowerCase(Locale.ROOT).contains(s) || (serverData != null && serverData.motd.toLowerCase(Locale.ROOT).contains(s));
    }

    private boolean matchesEntry(class_4267.class_4270 serverEntry, String s) {
        s = s.toLowerCase(Locale.ROOT);
        if (s.isEmpty()) {
            return true;
        }

        // Searches field_3752 and, when it is not null, the text of field_3757. field_3761 is not
        // searched.
        return serverEntry.method_20133().field_3752.toLowerCase(Locale.ROOT).contains(s) || serverEntry.method_20133().field_3757 != null && serverEntry.method_20133().field_3757.getString().toLowerCase(Locale.ROOT).contains(s);
    }

    public static ServerListManager getInstance() {
        return instance;
    }

    /**
     * Setting a screen does not sync by itself; the next update pulls its entries.
     */
    public static void setOnlineScreen(ServerListExtension screen) {
        onlineScreen = screen;
    }

    public static void setListInterface(ServerListStore listInterface) {
        serverListAccess = listInterface;
    }

    @Nullable
    public static ServerListExtension getOnlineScreen() {
        return onlineScreen;
    }

    /**
     * Each step removes and reinserts at the same index, so neither index shifts. Folder ranges
     * are not adjusted, so the two entries trade folder membership.
     */
    public void swapEntries(SequencedRequest one, SequencedRequest two) {
        if (one == two) {
            return;
        }

        int indexOne = this.entries.indexOf(one);
        int indexTwo = this.entries.indexOf(two);

        if (indexOne < 0 || indexTwo < 0) {
            return;
        }

        this.entries.remove(indexTwo);
        this.entries.add(indexTwo, one);

        this.entries.remove(indexOne);
        this.entries.add(indexOne, two);

        this.saveServerList();
        this.applyFilter();
    }

    /**
     * Returns the moved entry's new index, or -1 if either entry is missing. Moving down, the
     * entry lands just after two's old slot; moving up, it takes two's slot and pushes two down.
     * The head of a collapsed folder moves together with its whole block.
     */
    public int moveEntry(SequencedRequest one, SequencedRequest two) {
        int indexOne = this.entries.indexOf(one);
        int indexTwo = this.entries.indexOf(two);

        if (one == two) {
            // Checked after the lookups, so moving an entry onto itself returns its index, or -1
            // if it is not in the list.
            return indexOne;
        }

        if (indexOne < 0 || indexTwo < 0) {
            return -1;
        }

        IndexRange folderOne = this.getFolderAt(indexOne);
        IndexRange folderTwo = this.getFolderAt(indexTwo);

        // collapsed means the source sits in a collapsed folder and moves with all of it. diff is
        // true when the two entries are in different folders or only one is in a folder.
        boolean collapsed = folderOne != null && folderOne.collapsed;
        boolean oCollapsed = folderTwo != null && folderTwo.collapsed;
        boolean diff = folderOne != folderTwo;

        // A collapsed folder may not be dropped into the middle of an expanded one. The move is
        // refused and the old index returned.
        if (folderTwo != null && !oCollapsed && collapsed
                && indexTwo != folderTwo.beginIndex
                && indexTwo != folderTwo.endIndex) {
            return indexOne;
        }

        boolean below = indexTwo > indexOne;

        // A collapsed folder also may not move down onto an expanded folder's first entry, or up
        // onto its last one.
        if (folderTwo != null && !oCollapsed && collapsed) {
            if (below && indexTwo == folderTwo.beginIndex) {
                return indexOne;
            }

            if (!below && indexTwo == folderTwo.endIndex) {
                return indexOne;
            }
        }

        // Moving down onto a collapsed folder targets its last entry, so the moved entry lands
        // after the whole hidden block.
        if (folderTwo != null && oCollapsed && below) {
            indexTwo = folderTwo.endIndex;
        }

        // A collapsed block is copied from indexOne onward, which assumes indexOne is the folder's
        // beginIndex, the only member applyFilter leaves visible.
        int size = collapsed ? folderOne.getSize() : 1;
        List<SequencedRequest> removed = new ArrayList<>();

        for (int i = 0; i < size; i++) {
            removed.add(this.entries.get(indexOne + i));
        }

        int newIndex = indexTwo;
        int target = indexTwo + (below ? 1 : 0);

        // Inserts after the target first, then removes the originals at indexOne, which the insert
        // did not shift. Example: [A,B,C,D,E], moving A onto D: insert at 4 gives [A,B,C,D,A,E],
        // removing at 0 gives [B,C,D,A,E], and A sits at 3.
        if (below) {
            this.entries.addAll(target, removed);

            for (int i = 0; i < size; i++) {
                this.entries.remove(indexOne);
            }

            // A block of size entries now ends at indexTwo, so its head is at indexTwo - (size -
            // 1).
            if (collapsed) {
                newIndex -= size - 1;
            }
        } else {
            // indexTwo lies before indexOne, so removing first does not shift it. Example: D at 3
            // onto B at 1 in [A,B,C,D,E] gives [A,D,B,C,E].
            for (int i = 0; i < size; i++) {
                this.entries.remove(indexOne);
            }

            this.entries.addAll(indexTwo, removed);
        }

        boolean joined = false;

        if (diff && !collapsed) {
            if (folderOne != null) {
                // A one-entry folder moving to a spot outside any folder travels with its entry
                // instead of becoming empty.
                if (folderOne.beginIndex == folderOne.endIndex
                        && folderTwo == null) {
                    shiftFolder(folderOne, indexTwo - indexOne);
                } else {
                    // Otherwise the old folder loses one slot, and when moving up it also shifts
                    // by one because the entries before it were pushed down. Example: folder
                    // [2..4] with entry 3 moved to 0 becomes [3..4].
                    shrinkFolder(folderOne, indexOne > indexTwo);
                }
            }

            if (folderTwo != null && !folderTwo.collapsed) {
                joined = true;
                // Grows the target folder by one on the side facing the origin so that it covers
                // the moved entry. Example: folder [5..8] with entry 2 moved onto 6 becomes
                // [4..8].
                removeEntryFromFolder(folderTwo, indexOne);
            }
        }

        // A moved collapsed block keeps its size. Moving down, its end becomes indexTwo; moving
        // up, its begin does.
        if (collapsed) {
            shiftFolder(folderOne, below ? indexTwo - folderOne.endIndex :
                    indexTwo - folderOne.beginIndex);
        }

        boolean supplantHead = false;

        // Moving up onto the first entry of a folder the entry did not join inserts before that
        // folder, so the whole folder moves down by size.
        if (!joined && !below && diff
                && folderTwo != null
                && indexTwo == folderTwo.beginIndex) {
            supplantHead = true;
            shiftFolder(folderTwo, size);
        }

        // Folders lying wholly between the two positions shift by size: down when moving up, up
        // when moving down. Example: folder [2..3], with A at 0 moved onto E at 4, ends as [1..2].
        if (!below) {
            if (!supplantHead) {
                for (IndexRange f : this.folders) {
                    if (f == folderOne
                            || (f.beginIndex <= indexTwo
                            || f.endIndex >= indexOne)) {
                        continue;
                    }

                    // selected entry moved up one and we get to move down one
                    shiftFolder(f, size);
                }
            }
        } else {
            // The joined target folder is left out because removeEntryFromFolder already adjusted
            // it. A collapsed target whose end became indexTwo is included and moves up.
            for (IndexRange f : this.folders) {
                if (f == folderOne || (joined && f == folderTwo)
                        || (f.beginIndex <= indexOne
                        || f.endIndex > indexTwo)) {
                    continue;
                }

                // selected entry moved down one and we get to move up one
                shiftFolder(f, -size);
            }
        }

        // Saving also rewrites the folder file, which prunes folders that are now out of range.
        this.saveServerList();
        this.applyFilter();

        return newIndex;
    }

    public void updateEntryRendering() {
        if (onlineScreen == null) {
            return;
        }

        onlineScreen.updateEntryRendering();
    }

    /**
     * Counts the pinned servers for which isHidden returns false.
     */
    public int countHidden() {
        int count = 0;
        for (ServerlistMetadataHandler.PinnedServer server : this.getServers()) {
            if (!isHidden(server)) {
                count++;
            }
        }

        return count;
    }

    @Nullable
    public IndexRange getFolder(class_4267.class_4270 entry) {
        int index = indexOfKey(entry);
        return this.getFolderAt(index);
    }

    /**
     * Scans folders in list order and returns the first whose inclusive range contains index, so
     * with overlaps the earliest folder wins. The -1 from indexOfKey gives null.
     */
    @Nullable
    public IndexRange getFolderAt(int index) {
        if (index == -1) {
            return null;
        }

        for (IndexRange folder : folders) {
            if (index >= folder.beginIndex && index <= folder.endIndex) {
                return folder;
            }
        }

        return null;
    }

    public boolean hasFolder(class_4267.class_4270 entry) {
        return this.getFolder(entry) != null;
    }

    @Nullable
    public IndexRange createFolderFor(class_4267.class_4270 entry) {
        int index = indexOfKey(entry);
        if (index == -1) {
            return null;
        }

        return createFolder(index, index);
    }

    /**
     * The folder is added and returned even if saveFolders prunes it, for example when begin is
     * not below the entries size.
     */
    @Nullable
    public IndexRange createFolder(int begin, int end) {
        IndexRange folder = new IndexRange(begin, end);
        this.folders.add(folder);
        saveFolders();
        return folder;
    }

    /**
     * Removes the folder's last slot and, when moveUp is true, shifts the whole range by one.
     * Nothing is saved unless the folder becomes empty and is removed.
     */
    public void shrinkFolder(IndexRange folder, boolean moveUp) {
        folder.endIndex--;
        if (moveUp) {
            this.shiftFolder(folder, 1);
        }

        removeIfEmpty(folder);
    }

    private void removeIfEmpty(IndexRange folder) {
        if (folder.endIndex < folder.beginIndex) {
            this.removeFolder(folder);
        }
    }

    public void removeFolder(IndexRange folder) {
        this.folders.remove(folder);
        saveFolders();
    }

    public void clearFolders() {
        this.folders.clear();
        saveFolders();
    }

    public void setFolderCollapsed(IndexRange folder, boolean collapsed) {
        folder.collapsed = collapsed;
        saveFolders();
        this.applyFilter();
        this.updateEntryRendering();
    }

    /**
     * Moves both ends by amount, with no bounds check and no save; callers save afterwards.
     */
    public void shiftFolder(IndexRange folder, int amount) {
        folder.beginIndex += amount;
        folder.endIndex += amount;
    }

    /**
     * Grows the folder by one: an origin above the folder lowers beginIndex, and any other origin
     * raises endIndex. Saves the folder file.
     */
    public void removeEntryFromFolder(IndexRange folder, int origin) {
        if (folder.beginIndex > origin) {
            folder.beginIndex--;
        } else {
            folder.endIndex++;
        }

        saveFolders();
    }

    /**
     * Takes the entry at index out of the folder. At an edge the range just shrinks on that side;
     * otherwise the entry first moves to the nearer edge.
     */
    public void addEntryToFolder(IndexRange folder, int index) {
        if (index == folder.beginIndex || index == folder.endIndex) {
            if (index == folder.beginIndex) {
                folder.beginIndex++;
            } else {
                folder.endIndex--;
            }

            this.saveFolders();
            this.removeIfEmpty(folder);
            this.applyFilter();
            return;
        }

        // Example: folder [2..8] gives a midpoint of 5. Index 6 moves to 8 and the folder becomes
        // [2..7]; index 4 moves to 2 and it becomes [3..8].
        int midPoint = folder.beginIndex + (folder.endIndex - folder.beginIndex) / 2;
        int chosenEnd = (index >= midPoint) ? folder.endIndex : folder.beginIndex;

        SequencedRequest entryOne = this.entries.get(index);
        SequencedRequest entryTwo = this.entries.get(chosenEnd);

        // For an expanded folder, both entries share it, so moveEntry only reorders the entries
        // and leaves the range alone.
        this.moveEntry(entryOne, entryTwo);

        index = chosenEnd;

        if (index == folder.beginIndex) {
            folder.beginIndex++;
        } else {
            folder.endIndex--;
        }

        this.saveFolders();
        this.removeIfEmpty(folder);
        this.applyFilter();
    }

    public void addRecentIp(String ip) {
        this.metadata.requestLocation(ip);
    }

    @Nullable
    public class_2960 getIconId(String ip) {
        return this.metadata.getBannerTexture(ip);
    }

    @Nullable
    public ServerBadge getGeoInfo(String ip) {
        return this.metadata.getBadge(ip);
    }

    @Nullable
    public GeoIpService.GeoIpResult lookupLocation(String ip) {
        if (ip == null || ip.isEmpty()) {
            return null;
        }

        // stripPort cuts at the first ':' and lowercases, so NAME.KR:25565 becomes name.kr.
        String hostname = stripPort(ip);
        String country = this.metadata.getCountry(ip);

        // A .kr or .pl host overrides the stored country, but the override only shows when a
        // resolved location exists.
        if (hostname.endsWith(".kr")) {
            country = "KR";
        } else if (hostname.endsWith(".pl")) {
            country = "PL";
        }

        GeoIpService.GeoIpResult resolvedLocation = this.metadata.getLocation(ip);
        // With both a country and a location, a new result carries the location's isp and the
        // chosen country, with zeros and null elsewhere. Otherwise the location is returned as is,
        // possibly null.
        if (country != null && resolvedLocation != null) {
            return new GeoIpService.GeoIpResult(0, 0, resolvedLocation.isp, country, null);
        }

        return resolvedLocation;
    }

    @Nullable
    public FlagSprite getCountryFlag(String ip) {
        if (ip == null || ip.isEmpty()) {
            return null;
        }

        String hostname = stripPort(ip);

        // Host suffixes win over any stored or looked-up country, matching the overrides in
        // lookupLocation.
        if (hostname.endsWith(".pl")) {
            return ServerlistMetadataHandler.parseCountry("PL");
        } else if (hostname.endsWith(".kr")) {
            return ServerlistMetadataHandler.parseCountry("KR");
        }

        String country = this.metadata.getCountry(ip);

        // Falls back to lookupLocation, which asks metadata for the country again and then uses
        // the location's country.
        if (country == null) {
            GeoIpService.GeoIpResult location = this.lookupLocation(ip);
            if (location == null || location.country == null) {
                return null;
            }

            country = location.country;
        }

        return ServerlistMetadataHandler.parseCountry(country);
    }

    /**
     * A host with several colons keeps only the text before the first one.
     */
    private static String stripPort(String host) {
        int colonIndex = host.indexOf(':');
        if (colonIndex != -1) {
            host = host.substring(0, colonIndex);
        }
        return host.toLowerCase(Locale.ROOT);
    }

    public boolean isFavorite(String ip) {
        return this.favoriteServers.isFavorite(ip);
    }

    public void setFavorite(String ip, boolean favorited) {
        this.favoriteServers.setFavorite(ip, favorited);
    }

    /**
     * The hit box is 10 by 9 pixels with inclusive bounds at the bottom-right of the area, moved
     * 10 left when folderButton is true. Example: lastX 100 and width 200 give x 289 to 299; lastY
     * 50 and height 32 give y 71 to 80.
     */
    public boolean handleFavoriteClick(String ip, int lastX, int lastY, double x, double y, int width, int height, boolean folderButton) {
        int xMin = lastX + width - 10 - 1;
        int yMin = lastY + height - 9 - 2;

        if (folderButton) {
            xMin -= 10;
        }

        int xMax = xMin + 10;
        int yMax = yMin + 9;

        if (x < xMin || x > xMax || y < yMin || y > yMax) {
            return false;
        }

        // A hit toggles the favorite and returns true to report the click as handled.
        boolean favorite = this.isFavorite(ip);
        this.setFavorite(ip, !favorite);

        return true;
    }

    public List<SequencedRequest> getEntries() {
        return this.entries;
    }

    public List<class_4267.class_4269> getNetworkEntries() {
        return this.networkEntries;
    }

    /**
     * These getters return the live lists, so changes made by callers alter this manager's state
     * directly.
     */
    public List<SequencedRequest> getFilteredEntries() {
        return this.filteredEntries;
    }

    public List<class_4267.class_4269> getFilteredNetworkEntries() {
        return this.filteredNetworkEntries;
    }

    public List<ServerlistMetadataHandler.PinnedServer> getServers() {
        return this.metadata.getPinnedServers();
    }

    public boolean isHidden(ServerlistMetadataHandler.PinnedServer server) {
        // hideSetting needs a session with the removeSponsored permission and the
        // hideSponsoredServers setting on; without a session it is false.
        AuthenticatedUser authenticatedUser = this.coreApi.getSession();

        boolean hideSetting = authenticatedUser != null
                && authenticatedUser.hasPermission("removeSponsored")
                && this.core.getSettings().hideSponsoredServers;

        // The country comes from the session, otherwise from the cached GeoIpService result, and
        // may be null.
        String userCountry = authenticatedUser != null ? authenticatedUser.country : GeoIpService.getCached() == null ? null : GeoIpService.getCached().country;
        List<String> includedCountries = server.getIncludedCountries();

        // Excluded when the country is on the server's excluded list, or when the server has a
        // non-empty included list that lacks it. Example: included [DE, FR] with country PL hides
        // the server.
        boolean isCountryExcluded = (server.getExcludedCountries() != null && server.getExcludedCountries().contains(userCountry))
                || (includedCountries != null && !includedCountries.isEmpty() && !includedCountries.contains(userCountry));

        // Only removable servers are hidden by membership in the metadata's hidden-server list.
        return hideSetting
                || isCountryExcluded
                || server.isVersionExcluded()
                || (server.isRemovable()
                && this.metadata.getHiddenServers().contains(server.getKey()));
    }

    public void hideServer(String server) {
        this.metadata.hideServer(server);
    }
}
