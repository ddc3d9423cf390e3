/*
 * Keeps the ordered list of saved server entries, the network entries, and user-made folders over
 * that list, and builds the filtered lists the server screen shows. Static setters hand in the
 * widget and storage accessors. Refreshing and filtering need serverList and syncing needs
 * serverStorage, and each does nothing while its accessor is null. Each refresh merges the
 * widget's entries into the existing wrappers by name and address, then update filters and writes
 * the order back to storage, which also saves the folders as serverlist_folder.json. Folders are
 * index ranges into entries, so every reorder must shift or resize them in the same step.
 */
package net.selvotro.feather;

import com.google.common.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.annotation.Nullable;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4267;
import net.minecraft.class_642;

@Singleton
public class ServerListManager {
   /**
    * The Euclidean mouse distance in ServerEntryWidget.getDragOffset must exceed this value before
    * a non-zero drag offset is reported.
    */
   public static double dragThreshold = 1.0;
   public static boolean logEnabled = false;
   /**
    * Set by the constructor and returned by getInstance. It stays null until a manager has been
    * constructed.
    */
   private static ServerListManager instance;
   private static ServerListWidgetAccessor serverList = null;
   private static ServerListAccessor serverStorage = null;
   private final ServerListManager2 dataSource;
   private final ServerPingManager favorites;
   private final NotificationHandler notifier;
   private final File storageFile;
   /**
    * Each folder is an inclusive beginIndex..endIndex range of positions in entries, not of entry
    * objects. It must therefore move whenever entries are inserted, removed or reordered.
    */
   private final List<TextRange> folders = new ArrayList<>();
   private final ModuleConfig config;
   private final ProfileService session;
   List<SequencedRequest> entries = new ArrayList<>();
   /**
    * Keyed by the widget entry object each wrapper currently holds in its type field. It is
    * rebuilt on every refresh because mergeEntries replaces those objects.
    */
   Map<class_4267.class_4270, SequencedRequest> entriesByKey = new HashMap<>();
   List<class_4267.class_4269> networkEntries = new ArrayList<>();
   List<SequencedRequest> filteredEntries = new ArrayList<>();
   List<class_4267.class_4269> filteredNetworkEntries = new ArrayList<>();
   /**
    * update consumes syncPending and filterPending and then clears them; onTick consumes
    * reloadPending.
    */
   boolean entriesChanged = false;
   boolean reloadPending = false;
   boolean syncPending = false;
   boolean filterPending = false;
   /**
    * The empty string matches every entry in matchesEntry and matchesNetworkEntry.
    */
   private Supplier<String> searchSupplier = () -> "";

   @Inject
   ServerListManager(
      ServerPingManager favorites,
      ServerListManager2 dataSource,
      @FeatherModule3.MiscDirQualifier Path miscDir,
      NotificationHandler notifier,
      ModuleConfig config,
      ProfileService session
   ) {
      instance = this;
      this.config = config;
      this.session = session;
      this.dataSource = dataSource;
      this.favorites = favorites;
      this.notifier = notifier;
      this.storageFile = miscDir.resolve("serverlist_folder.json").toFile();
      // Folders are loaded before the first refresh, so existing ranges apply as soon as entries
      // arrive.
      this.loadFolders();
   }

   /**
    * Merges the widget's current entries into the existing wrappers. Network entries keep their
    * existing order: vanished ones are removed and new ones are appended. The key map is then
    * rebuilt and the pending flags are set.
    */
   public void refreshEntries() {
      if (serverList != null) {
         int saved = 0;
         List<SequencedRequest> incomingEntries = mergeEntries(new ArrayList<>(serverList.getOnlineEntries()));
         Set<class_4267.class_4269> incomingNetworkEntries = new HashSet<>(serverList.getNetworkEntries());
         // Surviving network entries stay in place. For example, old [N1, N2, N3] with incoming
         // {N3, N4} becomes [N3, N4].
         this.networkEntries.removeIf(networkEntry -> !incomingNetworkEntries.contains(networkEntry));
         List<class_4267.class_4269> missingNetworkEntries = incomingNetworkEntries.stream()
            .filter(networkEntry -> !this.networkEntries.contains(networkEntry))
            .collect(Collectors.toList());
         this.networkEntries.addAll(missingNetworkEntries);
         this.entries = incomingEntries;
         // Stale keys would remain after mergeEntries swaps in new type objects, so the map is
         // cleared before it is refilled.
         this.entriesByKey.clear();

         for (SequencedRequest entry : this.entries) {
            this.entriesByKey.put(entry.type, entry);
         }

         // mergeEntries sets entriesChanged to true on every call, and saved stays 0, so after any
         // refresh both syncPending and filterPending are true.
         this.syncPending = this.entriesChanged;
         this.filterPending = saved != 0 || this.entriesChanged;
      }
   }

   public SequencedRequest findEntry(class_4267.class_4270 entry) {
      return this.entriesByKey.get(entry);
   }

   /**
    * Returns -1 when the entry has no wrapper. Otherwise it does a linear search in entries.
    */
   public int indexOfEntry(class_4267.class_4270 entry) {
      SequencedRequest sequencedEntry = this.entriesByKey.get(entry);
      return sequencedEntry == null ? -1 : this.entries.indexOf(sequencedEntry);
   }

   /**
    * Matches old wrappers to incoming entries by serverKey. Matched wrappers keep their old order
    * and take the new entry object; unmatched old wrappers are dropped; leftover incoming entries
    * are appended as new wrappers. Example: old [A, B] with incoming [B', C] gives [B holding B',
    * C]. With duplicate keys, each old wrapper takes the first remaining incoming entry that
    * matches.
    */
   private List<SequencedRequest> mergeEntries(List<class_4267.class_4270> incomingEntries) {
      this.entriesChanged = true;
      List<SequencedRequest> outdatedEntries = new ArrayList<>(this.entries);
      List<SequencedRequest> kept = new ArrayList<>();

      for (SequencedRequest oldEntry : outdatedEntries) {
         String oldKey = serverKey(oldEntry.type.method_20133());
         boolean found = false;

         for (class_4267.class_4270 newEntry : incomingEntries) {
            String newKey = serverKey(newEntry.method_20133());
            if (oldKey.equals(newKey)) {
               // The list is a copy made by refreshEntries. Removing during the for-each is only
               // done together with an immediate break, so the iterator never advances past the
               // change.
               incomingEntries.remove(newEntry);
               kept.add(oldEntry);
               found = true;
               oldEntry.type = newEntry;
               break;
            }
         }

         if (!found) {
            this.entriesChanged = true;
         }
      }

      for (class_4267.class_4270 newEntry : incomingEntries) {
         this.entriesChanged = true;
         kept.add(SequencedRequest.create(newEntry));
      }

      return kept;
   }

   /**
    * Joins the two fields with "|": name A and address b give "A|b". A null field is concatenated
    * as "null".
    */
   public static String serverKey(class_642 entry) {
      String name = entry.field_3752;
      String address = entry.field_3761;
      return name + "|" + address;
   }

   /**
    * Refreshes first, so the filter and the sync both see the merged list. Each flag is cleared
    * before its action runs.
    */
   public void update() {
      this.refreshEntries();
      if (this.filterPending) {
         this.filterPending = false;
         this.applyFilter();
      }

      if (this.syncPending) {
         this.syncPending = false;
         this.syncStorage();
      }
   }

   public void applyFilter() {
      if (serverList != null) {
         this.filteredEntries = new ArrayList<>(this.entries);
         this.filteredNetworkEntries = new ArrayList<>(this.networkEntries);
         // entries inside a collapsed folder are hidden, except the folder's first entry
         this.filteredEntries.removeIf(entry -> {
            // The index is looked up in entries, not in the filtered list, because folder bounds
            // are positions in entries.
            int index = this.entries.indexOf(entry);
            TextRange folder = this.getFolderAt(index);
            return folder != null && folder.collapsed && folder.beginIndex != index;
         });
         // A null supplier or a null query skips the search step. An empty query keeps everything
         // through the matchers.
         String searchQuery = this.searchSupplier == null ? null : this.searchSupplier.get();
         if (searchQuery != null) {
            this.filteredEntries.removeIf(entry -> !this.matchesEntry(entry.type, searchQuery));
            this.filteredNetworkEntries.removeIf(entry -> !this.matchesNetworkEntry(entry, searchQuery));
         }
      }
   }

   /**
    * The supplier is read again on every applyFilter, so later changes to its text show up on the
    * next filter pass without calling this again.
    */
   public void setSearchQuery(Supplier<String> supplier) {
      this.searchSupplier = supplier;
      this.applyFilter();
   }

   public String getSearchQuery() {
      return this.searchSupplier.get();
   }

   /**
    * Writes each entry's method_20133 value to storage in the current order, then saves the
    * folders, so the stored order and the folder ranges are written together. Without
    * serverStorage, neither is written.
    */
   public void syncStorage() {
      if (serverStorage != null) {
         List<class_642> newList = new ArrayList<>();

         for (SequencedRequest entry : this.entries) {
            newList.add(entry.type.method_20133());
         }

         serverStorage.synchronizeList(newList);
         this.saveFolders();
      }
   }

   /**
    * Needs both serverList and serverStorage to be set, since neither is checked here. The new
    * entry goes to the end of entries, outside the index range of every valid folder, so no folder
    * needs to shift.
    */
   public void addServer(String name, String address) {
      SequencedRequest sequencedEntry = SequencedRequest.create(serverList.createServerEntry(name, address));
      sequencedEntry.type.method_20133().method_2995(class_642.class_643.field_3768);
      this.entries.add(sequencedEntry);
      this.entriesByKey.put(sequencedEntry.type, sequencedEntry);
      serverList.addOnlineEntry(sequencedEntry);
      serverStorage.addServer(sequencedEntry.type.method_20133());
      this.applyFilter();
      this.syncStorage();
      this.updateEntryRendering();
      this.notifier.show(new Notification("feather.commonterm.success", "feather.modules.core.serverAddedNotification"));
   }

   /**
    * A missing file leaves folders unchanged. Any exception while reading is swallowed; a null
    * result leaves the list empty.
    */
   public void loadFolders() {
      if (this.storageFile.exists()) {
         try {
            ResourceLoader loader = ResourceLoader.fromFile(this.storageFile);
            // The anonymous TypeToken subclass keeps the generic type List<TextRange> available at
            // runtime for the reader.
            Type typeList = new TypeToken<List<TextRange>>() {
            }.getType();
            List<TextRange> loaded = (List<TextRange>)loader.read(typeList);
            this.folders.clear();
            if (loaded != null) {
               this.folders.addAll(loaded);
            }
         } catch (Exception ignored) {
         }
      }
   }

   /**
    * Drops folders whose begin is after their end, negative, or at or past the entry count before
    * writing. With 5 entries, a folder 5..6 is dropped. Write failures are ignored.
    */
   public void saveFolders() {
      this.folders
         .removeIf(
            folder -> folder.beginIndex > folder.endIndex || this.entries.size() <= folder.beginIndex || folder.beginIndex < 0
         );
      this.storageFile.getParentFile().mkdirs();

      try {
         ResourceLoader.fromFile(this.storageFile).writer().write(this.folders);
      } catch (WrappedIoException ignored) {
      }
   }

   public void resetPingUpdates() {
      if (serverList != null) {
         serverList.resetPingUpdates();
      }
   }

   /**
    * The reload itself runs on the next start-phase tick in onTick, which calls update.
    */
   public void markReloadPending() {
      this.reloadPending = true;
      this.filterPending = true;
   }

   public void markSyncPending() {
      this.syncPending = true;
   }

   public void resetSearch() {
      this.setSearchQuery(() -> "");
   }

   /**
    * The data source is ticked on every call, whether or not a reload was pending.
    */
   private void onTick() {
      if (this.reloadPending) {
         this.update();
         this.reloadPending = false;
      }

      this.dataSource.tick();
      this.dataSource.lateTick();
   }

   /**
    * The data source is initialized and a first update runs before the tick and join listeners are
    * registered.
    */
   public void register() {
      this.dataSource.initialize();
      this.update();
      TickEvents.tickListeners.register(phase -> {
         if (phase == TickEvents.TickPhase.START) {
            this.onTick();
         }
      });
      // Resets the search to empty only when the event's player is the same object as
      // class_310.method_1551().field_1724.
      ConnectionListener2.joinEvent.register((player, event) -> {
         class_310 client = class_310.method_1551();
         if (player == client.field_1724) {
            this.resetSearch();
         }
      });
   }

   /**
    * Uses a case-insensitive substring match, checking the address first and then the name. An
    * empty query always matches.
    */
   private boolean matchesNetworkEntry(class_4267.class_4269 entry, String query) {
      String searchTerm = query.toLowerCase(Locale.ROOT);
      if (searchTerm.isEmpty()) {
         return true;
      } else {
         ServerListManager.NameAddress nameAddress = ServerListManager.NameAddress.fromNetworkEntry(entry);
         return nameAddress.address.toLowerCase(Locale.ROOT).contains(searchTerm)
            ? true
            : nameAddress != null && nameAddress.name.toLowerCase(Locale.ROOT).contains(searchTerm);
      }
   }

   /**
    * Matches case-insensitively on field_3752, which serverKey reads as the name, or on the text
    * of field_3757 when that is non-null.
    */
   private boolean matchesEntry(class_4267.class_4270 entry, String query) {
      String searchTerm = query.toLowerCase(Locale.ROOT);
      if (searchTerm.isEmpty()) {
         return true;
      } else {
         return entry.method_20133().field_3752.toLowerCase(Locale.ROOT).contains(searchTerm)
            ? true
            : entry.method_20133().field_3757 != null
               && entry.method_20133().field_3757.getString().toLowerCase(Locale.ROOT).contains(searchTerm);
      }
   }

   public static ServerListManager getInstance() {
      return instance;
   }

   /**
    * These setters are static, so the accessors are shared by every manager instance.
    */
   public static void setServerList(ServerListWidgetAccessor newList) {
      serverList = newList;
   }

   public static void setServerStorage(ServerListAccessor newStorage) {
      serverStorage = newStorage;
   }

   @Nullable
   public static ServerListWidgetAccessor getServerList() {
      return serverList;
   }

   /**
    * Exchanges two positions: [X, Y, Z] with X and Z swapped gives [Z, Y, X]. Each removal is
    * followed by an insertion at the same index, so the list length and the other index stay valid
    * between the steps. Folder ranges are left as they are, so each folder keeps its positions
    * rather than its entries.
    */
   public void swapEntries(SequencedRequest entryA, SequencedRequest entryB) {
      if (entryA != entryB) {
         int indexA = this.entries.indexOf(entryA);
         int indexB = this.entries.indexOf(entryB);
         if (indexA >= 0 && indexB >= 0) {
            this.entries.remove(indexB);
            this.entries.add(indexB, entryA);
            this.entries.remove(indexA);
            this.entries.add(indexA, entryB);
            this.syncStorage();
            this.applyFilter();
         }
      }
   }

   // moves an entry (or a whole collapsed folder) to the position of another entry and keeps folder bounds in step
   public int moveEntry(SequencedRequest from, SequencedRequest to) {
      // Returns the moved entry's new index, which is the first entry of a moved block. It returns
      // the original index when the move is refused, and -1 when either entry is not in entries.
      int fromIndexStart = this.entries.indexOf(from);
      int toIndexStart = this.entries.indexOf(to);
      if (from == to) {
         return fromIndexStart;
      } else if (fromIndexStart >= 0 && toIndexStart >= 0) {
         TextRange fromFolderStart = this.getFolderAt(fromIndexStart);
         TextRange toFolderStart = this.getFolderAt(toIndexStart);
         boolean fromCollapsedStart = fromFolderStart != null && fromFolderStart.collapsed;
         boolean toCollapsedStart = toFolderStart != null && toFolderStart.collapsed;
         boolean folderChangedStart = fromFolderStart != toFolderStart;
         // A collapsed folder may not be dropped onto an inner entry of an expanded folder, so the
         // move is refused.
         if (toFolderStart != null && !toCollapsedStart && fromCollapsedStart && toIndexStart != toFolderStart.beginIndex && toIndexStart != toFolderStart.endIndex) {
            return fromIndexStart;
         } else {
            boolean moveDown = toIndexStart > fromIndexStart;
            // Dropping a collapsed folder onto an expanded folder's near edge is refused too:
            // moving down onto its begin, or up onto its end, would land inside it.
            if (toFolderStart != null && !toCollapsedStart && fromCollapsedStart) {
               if (moveDown && toIndexStart == toFolderStart.beginIndex) {
                  return fromIndexStart;
               }

               if (!moveDown && toIndexStart == toFolderStart.endIndex) {
                  return fromIndexStart;
               }
            }

            // Moving down onto a collapsed folder targets that folder's last entry, so the moved
            // entries land after the whole folder.
            if (toFolderStart != null && toCollapsedStart && moveDown) {
               toIndexStart = toFolderStart.endIndex;
            }

            // For a collapsed source, getSize() entries are copied, starting at the source index;
            // otherwise only the one entry is copied.
            int size = fromCollapsedStart ? fromFolderStart.getSize() : 1;
            List<SequencedRequest> swap = new ArrayList<>();

            for (int i = 0; i < size; i++) {
               swap.add(this.entries.get(fromIndexStart + i));
            }

            int targetIndex = toIndexStart;
            // Moving down inserts first, at a point after the source, so the later removals at
            // fromIndexStart are unaffected. Moving up removes first, and the target lies before
            // the source. Example: [A, B, C, D] with A moved to C inserts at 3 to give [A, B, C,
            // A, D], then removes index 0 to give [B, C, A, D], and A is at 2.
            int insert = toIndexStart + (moveDown ? 1 : 0);
            if (moveDown) {
               this.entries.addAll(insert, swap);

               for (int i = 0; i < size; i++) {
                  this.entries.remove(fromIndexStart);
               }

               if (fromCollapsedStart) {
                  // A collapsed folder 0..2 moved down to 5 in seven entries ends up at 3..5, so
                  // targetIndex becomes 5 - 2 = 3, its first entry.
                  targetIndex -= size - 1;
               }
            } else {
               for (int i = 0; i < size; i++) {
                  this.entries.remove(fromIndexStart);
               }

               this.entries.addAll(toIndexStart, swap);
            }

            boolean handledToFolder = false;
            // A single entry leaving its folder either takes a one-entry folder along with it,
            // when there is no target folder, or shrinks its folder.
            if (folderChangedStart && !fromCollapsedStart) {
               if (fromFolderStart != null) {
                  if (fromFolderStart.beginIndex == fromFolderStart.endIndex && toFolderStart == null) {
                     this.shiftFolder(fromFolderStart, toIndexStart - fromIndexStart);
                  } else {
                     this.removeFromFolder(fromFolderStart, fromIndexStart > toIndexStart);
                  }
               }

               // Entering an expanded folder grows that folder by one, either at its begin or at
               // its end, depending on the side the entry came from.
               if (toFolderStart != null && !toFolderStart.collapsed) {
                  handledToFolder = true;
                  this.adjustFolderBounds(toFolderStart, fromIndexStart);
               }
            }

            // A collapsed folder follows its block. Moving down, its end lands on toIndexStart;
            // moving up, its begin does. Folder 0..2 moved to 5 shifts by 3 to 3..5.
            if (fromFolderStart != null && fromCollapsedStart) {
               this.shiftFolder(fromFolderStart, moveDown ? toIndexStart - fromFolderStart.endIndex : toIndexStart - fromFolderStart.beginIndex);
            }

            boolean shiftedToFolder = false;
            // A block moved up in front of the first entry of another folder that was not grown
            // pushes that folder down by size.
            if (!handledToFolder && !moveDown && folderChangedStart && toFolderStart != null && toIndexStart == toFolderStart.beginIndex) {
               shiftedToFolder = true;
               this.shiftFolder(toFolderStart, size);
            }

            // Folders lying wholly between the old and new positions shift by size against the
            // move. Moving one entry from 0 down to 5 turns a folder at 2..3 into 1..2.
            if (moveDown) {
               for (TextRange folder : this.folders) {
                  if (folder != fromFolderStart && folder.beginIndex > fromIndexStart && folder.endIndex <= toIndexStart) {
                     this.shiftFolder(folder, -size);
                  }
               }
            } else if (!shiftedToFolder) {
               for (TextRange folder : this.folders) {
                  if (folder != fromFolderStart && folder.beginIndex > toIndexStart && folder.endIndex < fromIndexStart) {
                     this.shiftFolder(folder, size);
                  }
               }
            }

            this.syncStorage();
            this.applyFilter();
            return targetIndex;
         }
      } else {
         return -1;
      }
   }

   public void updateEntryRendering() {
      if (serverList != null) {
         serverList.updateEntryRendering();
      }
   }

   /**
    * Returns 0 while no widget accessor is set.
    */
   public int getCachedPinnedCount() {
      return serverList == null ? 0 : serverList.getCachedPinnedEntries();
   }

   @Nullable
   public TextRange getFolderFor(class_4267.class_4270 entry) {
      return this.getFolderAt(this.indexOfEntry(entry));
   }

   /**
    * Returns the first folder in list order whose inclusive range holds the index. An index of -1
    * gives null.
    */
   @Nullable
   public TextRange getFolderAt(int index) {
      if (index != -1) {
         for (TextRange folder : this.folders) {
            if (index >= folder.beginIndex && index <= folder.endIndex) {
               return folder;
            }
         }
      }

      return null;
   }

   public boolean isInFolder(class_4267.class_4270 entry) {
      return this.getFolderFor(entry) != null;
   }

   @Nullable
   public TextRange createFolderFor(class_4267.class_4270 entry) {
      int index = this.indexOfEntry(entry);
      return index == -1 ? null : this.createFolder(index, index);
   }

   /**
    * The folder is saved at once. If its range is not valid for the current entries, saveFolders
    * drops it from the list, but it is still returned.
    */
   @Nullable
   public TextRange createFolder(int beginIndex, int endIndex) {
      TextRange folder = new TextRange(beginIndex, endIndex);
      this.folders.add(folder);
      this.saveFolders();
      return folder;
   }

   /**
    * Shrinks the folder by one at its end. When fromAbove is true, the range also shifts down by
    * one. For a folder 2..5, moving one entry up out of it gives 3..5, while moving one entry down
    * out of it gives 2..4. The folder is deleted once it becomes empty.
    */
   public void removeFromFolder(TextRange folder, boolean fromAbove) {
      folder.endIndex--;
      if (fromAbove) {
         this.shiftFolder(folder, 1);
      }

      this.dropEmptyFolder(folder);
   }

   /**
    * A folder counts as empty once endIndex falls below beginIndex.
    */
   private void dropEmptyFolder(TextRange folder) {
      if (folder.endIndex < folder.beginIndex) {
         this.deleteFolder(folder);
      }
   }

   public void deleteFolder(TextRange folder) {
      this.folders.remove(folder);
      this.saveFolders();
   }

   public void clearFolders() {
      this.folders.clear();
      this.saveFolders();
   }

   /**
    * Saves first, then refilters so collapsed entries hide or show, then asks the widget to
    * redraw.
    */
   public void setFolderCollapsed(TextRange folder, boolean collapsed) {
      folder.collapsed = collapsed;
      this.saveFolders();
      this.applyFilter();
      this.updateEntryRendering();
   }

   /**
    * Does not save; callers persist the change through syncStorage or saveFolders.
    */
   public void shiftFolder(TextRange folder, int amount) {
      folder.beginIndex += amount;
      folder.endIndex += amount;
   }

   /**
    * A source above the folder lowers beginIndex, because the folder's entries moved up by one.
    * Otherwise endIndex grows.
    */
   public void adjustFolderBounds(TextRange folder, int index) {
      if (folder.beginIndex > index) {
         folder.beginIndex--;
      } else {
         folder.endIndex++;
      }

      this.saveFolders();
   }

   /**
    * Takes the entry at index out of the folder. An inner entry is first moved to the nearer edge;
    * the folder then shrinks at that edge. Folder 2..6 with index 4: since 4 >= 2 + 2, the entry
    * moves to 6 and the folder becomes 2..5.
    */
   public void insertIntoFolder(TextRange folder, int index) {
      if (index != folder.beginIndex && index != folder.endIndex) {
         int optimal = index >= folder.beginIndex + (folder.endIndex - folder.beginIndex) / 2 ? folder.endIndex : folder.beginIndex;
         this.moveEntry(this.entries.get(index), this.entries.get(optimal));
         index = optimal;
      }

      if (index == folder.beginIndex) {
         folder.beginIndex++;
      } else {
         folder.endIndex--;
      }

      this.saveFolders();
      this.dropEmptyFolder(folder);
      this.applyFilter();
   }

   public void prepareIcon(String address) {
      this.dataSource.prepareIcon(address);
   }

   @Nullable
   public class_2960 getIconTexture(String address) {
      return this.dataSource.getIconTexture(address);
   }

   @Nullable
   public ServerIcon getIcon(String address) {
      return this.dataSource.getIcon(address);
   }

   /**
    * A host ending in .kr or .pl overrides the country code. When a country is known and a
    * location exists, the result is a new location with zero coordinates, the old isp and that
    * country. Otherwise the data source's location is returned as is, which may be null.
    */
   @Nullable
   public GeoLocationApi.GeoLocation getLocationInfo(String address) {
      if (address != null && !address.isEmpty()) {
         String host = hostOnly(address);
         String country = this.dataSource.getCountryCode(address);
         if (host.endsWith(".kr")) {
            country = "KR";
         } else if (host.endsWith(".pl")) {
            country = "PL";
         }

         GeoLocationApi.GeoLocation location = this.dataSource.getLocation(address);
         return country != null && location != null ? new GeoLocationApi.GeoLocation(0.0, 0.0, location.isp, country, null) : location;
      } else {
         return null;
      }
   }

   /**
    * The host suffix is checked first, then the data source's country code, then getLocationInfo.
    * It returns null when none of these yields a country.
    */
   @Nullable
   public SpriteFrame getFlagIcon(String address) {
      if (address != null && !address.isEmpty()) {
         String host = hostOnly(address);
         if (host.endsWith(".pl")) {
            return ServerListManager2.parseCategory("PL");
         } else if (host.endsWith(".kr")) {
            return ServerListManager2.parseCategory("KR");
         } else {
            String country = this.dataSource.getCountryCode(address);
            if (country == null) {
               GeoLocationApi.GeoLocation location = this.getLocationInfo(address);
               if (location == null || location.country == null) {
                  return null;
               }

               country = location.country;
            }

            return ServerListManager2.parseCategory(country);
         }
      } else {
         return null;
      }
   }

   // strips the port (after ':') and lowercases the host
   private static String hostOnly(String address) {
      int colonIndex = address.indexOf(58);
      if (colonIndex != -1) {
         address = address.substring(0, colonIndex);
      }

      return address.toLowerCase(Locale.ROOT);
   }

   public boolean isFavorite(String address) {
      return this.favorites.isFavorite(address);
   }

   public void setFavorite(String address, boolean featuredState) {
      this.favorites.setFavorite(address, featuredState);
   }

   // toggles the favorite state when the click hits the star in the entry's bottom right corner
   public boolean handleFavoriteClick(
      String address, int entryX, int entryY, double mouseX, double mouseY, int entryWidth, int entryHeight, boolean searchButtonVisible
   ) {
      // The star box is 10 by 9 pixels, placed 1 pixel from the right edge and 2 from the bottom.
      // For an entry at (0, 0) sized 200 by 32, it covers x 189..199 and y 21..30, and shifts 10
      // to the left when the search button is visible.
      int x = entryX + entryWidth - 10 - 1;
      int y = entryY + entryHeight - 9 - 2;
      if (searchButtonVisible) {
         x -= 10;
      }

      if (mouseX >= x && mouseX <= x + 10 && mouseY >= y && mouseY <= y + 9) {
         this.setFavorite(address, !this.isFavorite(address));
         return true;
      } else {
         return false;
      }
   }

   /**
    * These getters return the live lists, not copies. applyFilter replaces the filtered lists, so
    * a reference held across a filter pass goes stale.
    */
   public List<SequencedRequest> getEntries() {
      return this.entries;
   }

   public List<class_4267.class_4269> getNetworkEntries() {
      return this.networkEntries;
   }

   public List<SequencedRequest> getFilteredEntries() {
      return this.filteredEntries;
   }

   public List<class_4267.class_4269> getFilteredNetworkEntries() {
      return this.filteredNetworkEntries;
   }

   public List<ServerListManager2.PinnedServer> getSponsoredEntries() {
      return this.dataSource.getSponsoredEntries();
   }

   public boolean shouldHideSponsored(ServerListManager2.PinnedServer server) {
      // Hidden when the player may and chose to remove sponsored entries, when the country lists
      // exclude the player, for the wrong version, or when the entry is removable and listed as
      // hidden. The compared value is the profile's country if a profile exists, else the
      // cached geolocation country.
      UserProfile profile = this.session.getProfile();
      boolean hideSponsored = profile != null && profile.hasPermission("removeSponsored") && this.config.getSettings().removeSponsored;
      String playerCountry = profile != null ? profile.country : (GeoLocationApi.getCachedLocation() != null ? GeoLocationApi.getCachedLocation().country : null);
      boolean excludedByLocation = server.getExcludedCountries() != null && server.getExcludedCountries().contains(playerCountry)
         || server.getIncludedCountries() != null && !server.getIncludedCountries().contains(playerCountry);
      return hideSponsored
         || excludedByLocation
         || server.isExcludedForCurrentVersion()
         || server.isRemovable() && this.dataSource.getHiddenServers().contains(server.getKey());
   }

   public void markServerSelected(String address) {
      this.dataSource.markServerSelected(address);
   }

   /**
    * Holds the name and address read from a network entry, for search matching.
    */
   public static class NameAddress {
      public final String name;
      public final String address;

      public NameAddress(String name, String address) {
         this.name = name;
         this.address = address;
      }

      public static ServerListManager.NameAddress fromNetworkEntry(class_4267.class_4269 entry) {
         String name = entry.field_19114.method_4813();
         String address = entry.field_19114.method_4812();
         return new ServerListManager.NameAddress(name, address);
      }
   }
}
