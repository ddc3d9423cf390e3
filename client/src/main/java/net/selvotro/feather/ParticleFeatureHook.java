/*
 * Caches container contents pushed by the server for three kinds of container (ender chest,
 * shulker box, virtual ender chest), so a container screen can be opened locally before the server
 * answers. snapshotsById owns every entry. shulkerIndex, virtualIndex, enderChestSnapshotId and
 * virtualChestId are lookups that the publish and bind methods keep pointing at ids in that map,
 * and unindexSnapshot removes those links again. openPredicted opens a menu from an entry and
 * registers it with menuTracker; handleOpenScreen then reconciles the server's open packet with
 * that prediction. Slot packets and local menu changes keep entries current, while invalidation
 * packets and feature-mask changes drop them. All state is static, with no locking.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_1703;
import net.minecraft.class_1799;
import net.minecraft.class_2336;
import net.minecraft.class_2338;
import net.minecraft.class_2371;
import net.minecraft.class_2480;
import net.minecraft.class_2561;
import net.minecraft.class_2645;
import net.minecraft.class_2649;
import net.minecraft.class_2653;
import net.minecraft.class_2815;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3929;
import net.minecraft.class_3944;
import net.minecraft.class_9288;
import net.minecraft.class_9334;

public final class ParticleFeatureHook {
    /**
     * Owning store keyed by snapshot id; the index fields below hold ids that are meant to resolve
     * here.
     */
    private static final Map<Long, SnapshotEntry> snapshotsById = new HashMap<>();
    /**
     * Maps a (dimension, position) key to a snapshot id, only for shulker entries bound to a
     * placement.
     */
    private static final Map<ContainerKey, Long> shulkerIndex = new HashMap<>();
    /**
     * Maps a virtual container id to the snapshot id currently published for it.
     */
    private static final Map<class_2960, Long> virtualIndex = new HashMap<>();
    /**
     * Id of the single ender chest entry kept at a time, or null.
     */
    private static Long enderChestSnapshotId;
    /**
     * The last published virtual container id; openPredicted looks up only this one.
     */
    private static class_2960 virtualChestId;
    /**
     * Holds the pending predicted menu and a closed menu whose server open may still arrive.
     */
    private static final MenuSnapshotTracker menuTracker = new MenuSnapshotTracker();

    private ParticleFeatureHook() {
    }

    public static void publishSnapshot(ContainerSnapshot payload) {
        // Virtual ender chest snapshots arrive through publishVirtualSnapshot, which also
        // maintains virtualIndex; they are dropped here.
        if (payload.kind() == ContainerCacheType.VIRTUAL_ENDER_CHEST) return;
        if (!FeatureRegistry.isEnabled(payload.kind().feature())) return;
        SnapshotEntry replacement = SnapshotEntry.fromPayload(payload);
        // Re-publishing an id replaces the entry, and the old entry's index links are removed; for
        // an ender chest the pointer is nulled and then set again below.
        SnapshotEntry previous = snapshotsById.put(payload.snapshotId(), replacement);
        if (previous != null) unindexSnapshot(previous);
        if (payload.kind() == ContainerCacheType.ENDER_CHEST) {
            // Only one ender chest entry is kept: an earlier entry with a different id is dropped
            // from the store.
            if (enderChestSnapshotId != null && enderChestSnapshotId != payload.snapshotId()) {
                snapshotsById.remove(enderChestSnapshotId);
            }
            enderChestSnapshotId = payload.snapshotId();
        }
        // If the predicted menu is showing this snapshot, the new contents are pushed into it,
        // using the menu's current method_37421 value as the state id.
        MenuSnapshotTracker.PendingMenu activeMenu = menuTracker.getPending();
        if (activeMenu != null && activeMenu.snapshotId() == payload.snapshotId()) {
            class_310 client = class_310.method_1551();
            if (client.field_1724 != null) {
                resyncMenuContents(client, replacement, client.field_1724.field_7512.method_37421());
            }
        }
        ClientTrace.log("CONTAINER_CACHE", "SNAPSHOT_PUBLISHED", describeSnapshot(replacement) + ", title=" + payload.title().getString());
    }

    public static void publishVirtualSnapshot(VirtualEnderChestSnapshot payload) {
        if (!FeatureRegistry.isEnabled(ProtocolFeature.VIRTUAL_ENDER_CHEST_CACHE)) return;
        SnapshotEntry replacement = SnapshotEntry.fromVirtualPayload(payload);
        SnapshotEntry previous = snapshotsById.put(payload.snapshotId(), replacement);
        if (previous != null) unindexSnapshot(previous);
        // Only one virtual container is tracked, so switching to a new virtual id removes the old
        // id's index entry and its snapshot.
        if (virtualChestId != null && !virtualChestId.equals(payload.virtualContainerId())) {
            Long replacedSnapshotId = virtualIndex.remove(virtualChestId);
            if (replacedSnapshotId != null) snapshotsById.remove(replacedSnapshotId);
        }
        virtualChestId = payload.virtualContainerId();
        // The same virtual id with a new snapshot id, e.g. id mapped to snapshot 10 and then
        // snapshot 11 published: 10 is removed from the store and the index now holds 11.
        Long replacedId = virtualIndex.put(payload.virtualContainerId(), payload.snapshotId());
        if (replacedId != null && replacedId != payload.snapshotId()) snapshotsById.remove(replacedId);
        resyncIfActive(replacement);
        ClientTrace.log("CONTAINER_CACHE", "VIRTUAL_SNAPSHOT_PUBLISHED", describeSnapshot(replacement) + ", title=" + payload.title().getString());
    }

    public static void captureShulkerContents(class_1799 placedItem, class_2960 dimension, class_2338 position, int placementGeneration) {
        if (!FeatureRegistry.isEnabled(ProtocolFeature.SHULKER_BOX_CACHE)) return;
        // The snapshot id is a hash of dimension and position, so capturing again at the same
        // place replaces the earlier entry instead of adding one.
        long snapshotId = ContainerIds.hashDimensionPosition(dimension, position);
        int menuId = ContainerIds.snapshotIdOf(dimension, position);
        // The new entry starts unbound; bindShulkerPlacement below sets its dimension and position
        // and indexes it.
        SnapshotEntry replacement = SnapshotEntry.fromShulkerItem(placedItem, snapshotId, menuId, placementGeneration);
        SnapshotEntry previous = snapshotsById.put(snapshotId, replacement);
        if (previous != null) unindexSnapshot(previous);
        bindShulkerPlacement(snapshotId, dimension, position);
        ClientTrace.log("CONTAINER_CACHE", "SHULKER_ITEM_CONTENTS_CAPTURED", describeSnapshot(replacement));
    }

    public static void bindShulkerPlacement(long snapshotId, class_2960 dimension, class_2338 position) {
        if (!FeatureRegistry.isEnabled(ProtocolFeature.SHULKER_BOX_CACHE)) return;
        SnapshotEntry snapshot = snapshotsById.get(snapshotId);
        // Unknown ids and entries of other kinds are ignored.
        if (snapshot == null || snapshot.getKind() != ContainerCacheType.SHULKER_BOX) return;
        // Rebinding moves the entry; the two-argument remove clears the old key only if it still
        // maps to this id.
        if (snapshot.boundToPlacement) {
            shulkerIndex.remove(new ContainerKey(snapshot.getDimension(), snapshot.getPosition()), snapshot.getSnapshotId());
        }
        snapshot.dimension = dimension;
        snapshot.position = position.method_10062();
        snapshot.boundToPlacement = true;
        Long replaced = shulkerIndex.put(new ContainerKey(snapshot.getDimension(), snapshot.getPosition()), snapshot.getSnapshotId());
        // A different snapshot already at this key is dropped from the store, so each key has one
        // owner.
        if (replaced != null && replaced != snapshot.getSnapshotId()) snapshotsById.remove(replaced);
        ClientTrace.log("CONTAINER_CACHE", "SHULKER_PLACEMENT_BOUND", describeSnapshot(snapshot));
    }

    public static void removeSnapshot(ContainerSnapshotInvalidation payload) {
        // No feature check here; an id that is not cached is ignored.
        SnapshotEntry removed = snapshotsById.remove(payload.id());
        if (removed == null) return;
        unindexSnapshot(removed);
        invalidateSnapshot(removed, payload.reason());
    }

    public static void invalidateShulker(ShulkerCacheInvalidationPayload payload) {
        SnapshotEntry current = snapshotsById.get(payload.getSnapshotId());
        // Ignores an invalidation that does not match the current bound placement and generation,
        // e.g. one for a box broken and placed again since, so the newer capture survives.
        if (current == null
                || current.getKind() != ContainerCacheType.SHULKER_BOX
                || !current.boundToPlacement
                || !current.getDimension().equals(payload.getDimension())
                || !current.getPosition().equals(payload.getPosition())
                || !GenerationCheck.isSameGeneration(current.getPlacementGeneration(), payload.getSyncId())) {
            ClientTrace.log("CONTAINER_CACHE", "STALE_SHULKER_INVALIDATION_IGNORED",
                    "snapshot=" + payload.getSnapshotId() + ", generation=" + payload.getSyncId());
            return;
        }
        // The two-argument remove deletes only if the id still maps to this exact entry.
        snapshotsById.remove(payload.getSnapshotId(), current);
        unindexSnapshot(current);
        invalidateSnapshot(current, payload.getReason());
    }

    public static void invalidateVirtual(VirtualEnderChestInvalidationPacket payload) {
        Long indexedId = virtualIndex.get(payload.virtualContainerId());
        // The invalidation must name the snapshot currently indexed for that virtual id; older
        // snapshot ids are ignored.
        if (indexedId == null || indexedId != payload.snapshotId()) return;
        SnapshotEntry removed = snapshotsById.remove(payload.snapshotId());
        if (removed == null || removed.getKind() != ContainerCacheType.VIRTUAL_ENDER_CHEST || !payload.virtualContainerId().equals(removed.getVirtualContainerId())) {
            return;
        }
        unindexSnapshot(removed);
        invalidateSnapshot(removed, payload.reason());
    }

    public static boolean openPredicted(class_310 client, class_2338 position) {
        // Nothing can be predicted when all three cache features are off.
        if (!FeatureRegistry.isEnabled(ProtocolFeature.ENDER_CHEST_CACHE)
                && !FeatureRegistry.isEnabled(ProtocolFeature.SHULKER_BOX_CACHE)
                && !FeatureRegistry.isEnabled(ProtocolFeature.VIRTUAL_ENDER_CHEST_CACHE)) return false;
        // Needs a player and a world, and no screen already open.
        if (client.field_1724 == null || client.field_1687 == null || MinecraftHelper.getScreenOf(client) != null) return false;
        SnapshotEntry snapshot = null;
        // For a class_2336 block the virtual ender chest entry is tried first, then the single
        // ender chest entry.
        if (client.field_1687.method_8320(position).method_26204() instanceof class_2336) {
            if (FeatureRegistry.isEnabled(ProtocolFeature.VIRTUAL_ENDER_CHEST_CACHE) && virtualChestId != null) {
                Long id = virtualIndex.get(virtualChestId);
                if (id != null) snapshot = snapshotsById.get(id);
            }
            if (snapshot == null && FeatureRegistry.isEnabled(ProtocolFeature.ENDER_CHEST_CACHE) && enderChestSnapshotId != null) {
                snapshot = snapshotsById.get(enderChestSnapshotId);
            }
        } else if (client.field_1687.method_8320(position).method_26204() instanceof class_2480 && FeatureRegistry.isEnabled(ProtocolFeature.SHULKER_BOX_CACHE)) {
            // The shulker key is built from the world's dimension id and the position through
            // method_10062, matching how keys are stored.
            Long id = shulkerIndex.get(new ContainerKey(client.field_1687.method_27983().method_29177(), position.method_10062()));
            if (id != null) snapshot = snapshotsById.get(id);
        }
        if (snapshot == null) return false;
        // Opens the screen locally with the entry's menu type, menu id and title.
        class_3929.method_17541(snapshot.getKind().menuType(), client, snapshot.getMenuId(), snapshot.getTitle());
        // If the player's current menu did not take the entry's menu id, the open did not happen
        // and nothing is tracked.
        if (client.field_1724.field_7512.field_7763 != snapshot.getMenuId()) return false;
        menuTracker.openMenu(snapshot.getSnapshotId(), snapshot.getMenuId());
        // Fills the container slots using the state id stored with the snapshot.
        resyncMenuContents(client, snapshot, snapshot.getInitialStateId());
        ClientTrace.log("CONTAINER_CACHE", "OPEN_PREDICTED", describeSnapshot(snapshot));
        return true;
    }

    /**
     * Returns true when the open-screen packet is fully handled from the cache, false otherwise.
     */
    public static boolean handleOpenScreen(class_3944 packet) {
        MenuSnapshotTracker.ClosedMenu pendingClose = menuTracker.getClosed();
        // A predicted menu was closed locally before the server's open arrived; that late open is
        // answered with a close packet and not shown.
        if (pendingClose != null && packet.method_17592() == pendingClose.menuId()) {
            SnapshotEntry pendingSnapshot = snapshotsById.get(pendingClose.snapshotId());
            if (matchesPacket(packet, pendingSnapshot)
                    && menuTracker.consumeClosed(pendingClose.snapshotId(), pendingClose.menuId())) {
                sendClosePacket(packet.method_17592());
                ClientTrace.log("CONTAINER_CACHE", "DELAYED_OPEN_SUPPRESSED_AFTER_CLOSE", describeSnapshot(pendingSnapshot));
                return true;
            }
        }
        MenuSnapshotTracker.PendingMenu activeMenu = menuTracker.getPending();
        // The server's open for the predicted menu: on matching type and title the local screen
        // stands; otherwise the prediction is cancelled and false is returned.
        if (activeMenu != null && packet.method_17592() == activeMenu.menuId()) {
            SnapshotEntry snapshot = snapshotsById.get(activeMenu.snapshotId());
            if (snapshot != null
                    && packet.method_17593() == snapshot.getKind().menuType()
                    && packet.method_17594().equals(snapshot.getTitle())) {
                menuTracker.confirmClose();
                ClientTrace.log("CONTAINER_CACHE", "OPEN_CONFIRMED", describeSnapshot(snapshot));
                return true;
            }
            menuTracker.cancelPending();
            return false;
        }
        // Any other open cancels a pending prediction; a server-initiated open of a cached
        // container is recorded through requestClose.
        if (activeMenu != null) menuTracker.cancelPending();
        SnapshotEntry serverOpened = findMatchingSnapshot(packet);
        if (serverOpened != null) {
            menuTracker.requestClose(serverOpened.getSnapshotId(), serverOpened.getMenuId());
            ClientTrace.log("CONTAINER_CACHE", "OPEN_SERVER_INITIATED", describeSnapshot(serverOpened));
        }
        return false;
    }

    private static SnapshotEntry findMatchingSnapshot(class_3944 packet) {
        // Iteration order of a HashMap is unspecified, so when several entries match, which one is
        // returned is not defined.
        for (SnapshotEntry snapshot : snapshotsById.values()) {
            if (matchesPacket(packet, snapshot)) return snapshot;
        }
        return null;
    }

    private static boolean matchesPacket(class_3944 packet, SnapshotEntry snapshot) {
        return snapshot != null
                && snapshot.getMenuId() == packet.method_17592()
                && snapshot.getKind().menuType() == packet.method_17593()
                && snapshot.getTitle().equals(packet.method_17594());
    }

    /**
     * Sends a class_2815 carrying the menu id over method_1562's connection, only when one exists.
     */
    private static void sendClosePacket(int menuId) {
        class_310 client = class_310.method_1551();
        if (client.method_1562() != null) {
            client.method_1562().method_52787(new class_2815(menuId));
        }
    }

    /**
     * Several entries can share a menu id; the entry behind the predicted menu wins, then the
     * first one found.
     */
    private static SnapshotEntry findByMenuId(int menuId) {
        MenuSnapshotTracker.PendingMenu activeMenu = menuTracker.getPending();
        if (activeMenu != null && activeMenu.menuId() == menuId) {
            SnapshotEntry activeSnapshot = snapshotsById.get(activeMenu.snapshotId());
            if (activeSnapshot != null) return activeSnapshot;
        }
        for (SnapshotEntry snapshot : snapshotsById.values()) {
            if (snapshot.getMenuId() == menuId) return snapshot;
        }
        return null;
    }

    public static void refreshContents(class_2649 packet) {
        SnapshotEntry snapshot = findByMenuId(packet.comp_3837());
        // hasEnoughSlots is checked first because copyItems reads exactly 27 entries.
        if (snapshot == null || !MenuSlotChecks.hasEnoughSlots(packet.comp_3837(), snapshot.getMenuId(), packet.comp_3839().size(), 27)) return;
        snapshot.contents = copyItems(packet.comp_3839());
        ClientTrace.log("CONTAINER_CACHE", "AUTHORITATIVE_CONTENT_REFRESH", describeSnapshot(snapshot));
    }

    public static void applySlotUpdate(class_2653 packet) {
        SnapshotEntry snapshot = findByMenuId(packet.method_11452());
        // The slot index is range-checked against the 27-entry contents before set.
        if (snapshot == null || !MenuSlotChecks.isSlotInRange(packet.method_11452(), snapshot.getMenuId(), packet.method_11450(), 27)) return;
        snapshot.contents.set(packet.method_11450(), packet.method_11449().method_7972());
    }

    public static void refreshFromLocalMenu(class_1703 menu) {
        MenuSnapshotTracker.PendingMenu activeMenu = menuTracker.getPending();
        // Only the menu that was opened from a snapshot refreshes that snapshot.
        if (activeMenu == null || menu.field_7763 != activeMenu.menuId()) return;
        SnapshotEntry snapshot = snapshotsById.get(activeMenu.snapshotId());
        if (snapshot == null || !MenuSlotChecks.hasEnoughSlots(menu.field_7763, snapshot.getMenuId(), menu.method_7602().size(), 27)) return;
        snapshot.contents = copyItems(menu.method_7602());
        ClientTrace.log("CONTAINER_CACHE", "LOCAL_INTERACTION_REFRESH", describeSnapshot(snapshot));
    }

    public static void onMenuStateAck(class_2645 packet) {
        menuTracker.removeMenu(packet.method_36148());
    }

    public static void clearTracking() {
        menuTracker.finishClose();
    }

    /**
     * Invalidates a kind only when its bit goes from set to clear; e.g. bit 4, previous 6, current
     * 2: 6&4 is 4 and 2&4 is 0, so that kind is dropped. Turning a bit on does nothing.
     */
    public static void onFeatureMaskChanged(long previousMask, long currentMask) {
        for (ContainerCacheType kind : ContainerCacheType.values()) {
            long bit = kind.feature().protocolBit();
            if ((previousMask & bit) != 0L && (currentMask & bit) == 0L) invalidateKind(kind);
        }
    }

    public static void reset() {
        snapshotsById.clear();
        shulkerIndex.clear();
        virtualIndex.clear();
        enderChestSnapshotId = null;
        virtualChestId = null;
        menuTracker.reset();
    }

    /**
     * Requires that the player's current menu has this entry's menu id and holds at least 27
     * slots; the list is rebuilt in full and applied in one method_7610 call with the given state
     * id.
     */
    private static void resyncMenuContents(class_310 client, SnapshotEntry snapshot, int menuStateId) {
        if (client.field_1724 == null || client.field_1724.field_7512.field_7763 != snapshot.getMenuId()) return;
        List<class_1799> menuItems = new ArrayList<>(client.field_1724.field_7512.method_7602().size());
        for (class_1799 stack : client.field_1724.field_7512.method_7602()) menuItems.add(stack.method_7972());
        // The first 27 slots are the container; the rest (player inventory) stay as they are.
        for (int slot = 0; slot < 27; slot++) {
            menuItems.set(slot, snapshot.getContents().get(slot).method_7972());
        }
        client.field_1724.field_7512.method_7610(menuStateId, menuItems, class_1799.field_8037);
    }

    private static void resyncIfActive(SnapshotEntry replacement) {
        MenuSnapshotTracker.PendingMenu activeMenu = menuTracker.getPending();
        if (activeMenu == null || activeMenu.snapshotId() != replacement.getSnapshotId()) return;
        class_310 client = class_310.method_1551();
        if (client.field_1724 != null) {
            resyncMenuContents(client, replacement, client.field_1724.field_7512.method_37421());
        }
    }

    /**
     * Both branches make the tracker forget the snapshot; the player's method_3137 is called only
     * when the snapshot backs the predicted menu.
     */
    private static void invalidateSnapshot(SnapshotEntry removed, ContainerCloseReason reason) {
        class_310 client = class_310.method_1551();
        MenuSnapshotTracker.PendingMenu activeMenu = menuTracker.getPending();
        if (activeMenu != null && activeMenu.snapshotId() == removed.getSnapshotId()) {
            menuTracker.removeSnapshot(removed.getSnapshotId());
            if (client.field_1724 != null) client.field_1724.method_3137();
        } else {
            menuTracker.removeSnapshot(removed.getSnapshotId());
        }
        // The chat notice is shown only while tracing is enabled.
        if (ClientTrace.enabled() && client.field_1724 != null) {
            client.field_1724.method_7353(class_2561.method_43470("[ExampleNet] Cached " + kindLabel(removed.getKind()) + " invalidated: " + reason.name().toLowerCase(Locale.ROOT) + " (snapshot " + removed.getSnapshotId() + ")"), false);
        }
        ClientTrace.log("CONTAINER_CACHE", "SNAPSHOT_INVALIDATED", describeSnapshot(removed) + ", reason=" + reason);
    }

    private static void invalidateKind(ContainerCacheType kind) {
        // Matches are collected into a list first, because removing from the map while streaming
        // its values would throw ConcurrentModificationException.
        List<SnapshotEntry> removed = snapshotsById.values().stream().filter(candidate -> candidate.getKind() == kind).toList();
        // Unlike invalidateSnapshot, this path posts no chat notice or trace line.
        for (SnapshotEntry snapshot : removed) {
            snapshotsById.remove(snapshot.getSnapshotId());
            unindexSnapshot(snapshot);
            MenuSnapshotTracker.PendingMenu activeMenu = menuTracker.getPending();
            if (activeMenu != null && activeMenu.snapshotId() == snapshot.getSnapshotId()) {
                class_310 client = class_310.method_1551();
                menuTracker.removeSnapshot(snapshot.getSnapshotId());
                if (client.field_1724 != null) client.field_1724.method_3137();
            } else {
                menuTracker.removeSnapshot(snapshot.getSnapshotId());
            }
        }
    }

    private static void unindexSnapshot(SnapshotEntry snapshot) {
        // Each removal clears an index only while it still points at this id, so a newer entry
        // that took over the key keeps it.
        switch (snapshot.getKind()) {
            case ENDER_CHEST -> {
                if (enderChestSnapshotId != null && enderChestSnapshotId == snapshot.getSnapshotId()) enderChestSnapshotId = null;
            }
            case SHULKER_BOX -> {
                // Unbound shulker entries were never put in shulkerIndex.
                if (snapshot.boundToPlacement) {
                    shulkerIndex.remove(new ContainerKey(snapshot.getDimension(), snapshot.getPosition()), snapshot.getSnapshotId());
                }
            }
            case VIRTUAL_ENDER_CHEST -> {
                if (snapshot.getVirtualContainerId() != null) {
                    virtualIndex.remove(snapshot.getVirtualContainerId(), snapshot.getSnapshotId());
                    if (snapshot.getVirtualContainerId().equals(virtualChestId)) virtualChestId = null;
                }
            }
        }
    }

    /**
     * Always returns exactly 27 entries and needs at least 27 input entries; e.g. a 63-entry menu
     * list yields its first 27, each passed through method_7972.
     */
    static ArrayList<class_1799> copyItems(List<class_1799> items) {
        ArrayList<class_1799> copies = new ArrayList<>(27);
        for (int slot = 0; slot < 27; slot++) {
            copies.add(items.get(slot).method_7972());
        }
        return copies;
    }

    /**
     * e.g. "kind=SHULKER_BOX, snapshot=42, menu=3, item=unbound" for an unbound shulker entry, or
     * ", virtualId=..." in place of the position for virtual entries.
     */
    private static String describeSnapshot(SnapshotEntry snapshot) {
        return "kind=" + snapshot.getKind()
                + ", snapshot=" + snapshot.getSnapshotId()
                + ", menu=" + snapshot.getMenuId()
                + (snapshot.getVirtualContainerId() == null
                ? (snapshot.getKind() == ContainerCacheType.SHULKER_BOX && !snapshot.boundToPlacement ? ", item=unbound" : ", pos=" + snapshot.getPosition().method_23854())
                : ", virtualId=" + snapshot.getVirtualContainerId());
    }

    private static String kindLabel(ContainerCacheType kind) {
        // A switch expression with no default compiles only when it covers every constant, so
        // ContainerCacheType has exactly these three.
        return switch (kind) {
            case ENDER_CHEST -> "Ender Chest";
            case SHULKER_BOX -> "Shulker Box";
            case VIRTUAL_ENDER_CHEST -> "virtual Ender Chest";
        };
    }

    /**
     * One cached container. Non-final fields are package-private and written by the outer class
     * when binding a placement or refreshing contents.
     */
    static final class SnapshotEntry {
        private final long snapshotId;
        private final ContainerCacheType kind;
        private final int menuId;
        private final int initialStateId;
        class_2960 dimension;
        class_2338 position;
        private final class_2960 virtualContainerId;
        private final class_2561 title;
        ArrayList<class_1799> contents;
        /**
         * True once bindShulkerPlacement has given the entry a placement and an index key.
         */
        boolean boundToPlacement;
        /**
         * -1 for entries that are not shulker boxes.
         */
        private final int placementGeneration;

        private SnapshotEntry(long snapshotId, ContainerCacheType kind, int menuId, int initialStateId, class_2960 dimension, class_2338 position, class_2960 virtualContainerId, class_2561 title, ArrayList<class_1799> contents, int placementGeneration) {
            this.snapshotId = snapshotId;
            this.kind = kind;
            this.menuId = menuId;
            this.initialStateId = initialStateId;
            this.dimension = dimension;
            this.position = position;
            this.virtualContainerId = virtualContainerId;
            this.title = title;
            this.contents = contents;
            this.placementGeneration = placementGeneration;
        }

        static SnapshotEntry fromPayload(ContainerSnapshot payload) {
            // The position goes through method_10062, the same step ContainerKey applies, so
            // stored keys compare equal to lookups.
            return new SnapshotEntry(payload.snapshotId(), payload.kind(), payload.containerId(), payload.stateId(), payload.dimension(), payload.position().method_10062(), null, payload.title(), copyItems(payload.contents()), -1);
        }

        static SnapshotEntry fromVirtualPayload(VirtualEnderChestSnapshot payload) {
            // Virtual entries get a fixed dimension and position; they are found through
            // virtualIndex and described by their virtual id.
            return new SnapshotEntry(payload.snapshotId(), ContainerCacheType.VIRTUAL_ENDER_CHEST, payload.windowId(), payload.stateId(), class_2960.method_60654("minecraft:overworld"), class_2338.field_10980, payload.virtualContainerId(), payload.title(), copyItems(payload.contents()), -1);
        }

        static SnapshotEntry fromShulkerItem(class_1799 stack, long snapshotId, int menuId, int placementGeneration) {
            // 27 slots prefilled with class_1799.field_8037, then filled from the item's component
            // via method_57492.
            class_2371<class_1799> itemContents = class_2371.method_10213(27, class_1799.field_8037);
            stack.method_58695(class_9334.field_49622, class_9288.field_49334).method_57492(itemContents);
            class_2561 customName = stack.method_58694(class_9334.field_49631);
            // The component read with class_9334.field_49631 becomes the title when non-null;
            // otherwise a text built from the "container.shulkerBox" key is used.
            class_2561 title = customName == null ? class_2561.method_43471("container.shulkerBox") : customName;
            // State id 0 and a fixed dimension and position, which bindShulkerPlacement later
            // replaces.
            return new SnapshotEntry(snapshotId, ContainerCacheType.SHULKER_BOX, menuId, 0, class_2960.method_60654("minecraft:overworld"), class_2338.field_10980, null, title, copyItems(itemContents), placementGeneration);
        }

        long getSnapshotId() {
            return this.snapshotId;
        }

        ContainerCacheType getKind() {
            return this.kind;
        }

        int getMenuId() {
            return this.menuId;
        }

        int getInitialStateId() {
            return this.initialStateId;
        }

        class_2960 getDimension() {
            return this.dimension;
        }

        class_2338 getPosition() {
            return this.position;
        }

        class_2960 getVirtualContainerId() {
            return this.virtualContainerId;
        }

        class_2561 getTitle() {
            return this.title;
        }

        ArrayList<class_1799> getContents() {
            return this.contents;
        }

        int getPlacementGeneration() {
            return this.placementGeneration;
        }
    }

    record ContainerKey(class_2960 dimension, class_2338 position) {
        /**
         * The compact constructor passes position through method_10062, so keys built from
         * different position objects compare equal.
         */
        ContainerKey {
            position = position.method_10062();
        }

        public class_2960 getDimension() {
            return this.dimension;
        }

        public class_2338 getPosition() {
            return this.position;
        }
    }
}
