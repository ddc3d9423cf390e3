/*
 * Computes a per-block light-level overlay around the player, hands it to a renderer, and keeps a
 * list of chosen items that switch it on while held. At the end of each client tick it works out
 * which nearby chunks the frustum can see. Every pollRateTicks it rescans a limited batch of stale
 * sections into SectionCache lists of LightEntry values, and it drops caches for chunks that have
 * left view and aged out. The render-stage handler refills the renderer's instances from the
 * cached entries only when the shared dirty flag is set or the overlay type has changed. update2
 * must run first: it registers the tick, render, key and select handlers, loads the saved item
 * choices and builds the item list.
 */
package net.selvotro.feather;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.awt.Color;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;
import net.minecraft.class_1657;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_1944;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4076;
import net.minecraft.class_4604;
import net.minecraft.class_7923;

import org.apache.logging.log4j.Logger;

/**
 * Toggleable module whose Settings instance is reached through the inherited context field. Tick
 * work and rendering meet only through sectionCaches, visibleChunks and dirty.
 */
@Singleton
@ModuleDef(
        type = ModuleType.LIGHT_LEVEL_OVERLAY,
        meta = @ModuleMeta(
                nameKey = "feather.modulename.lightleveloverlay",
                iconUrl = "https://static.modassets.example/game/mods/lightleveloverlay.svg",
                descriptionKey = "feather.moduledescription.lightleveloverlay",
                dependencies = {}
        )
)
public class LightLevelOverlay extends ToggleableModule<LightLevelOverlay.Settings> {

    private static final Logger logger = DevLog.getLogger("LightLevelOverlay");
    // The LocationTypeAdapter registered for ItemEntry decides the JSON form used by both
    // loadItems and saveItems, so those two methods read and write the same format.
    private static final Gson gson = new GsonBuilder()
            .registerTypeAdapter(ItemEntry.class, new LocationTypeAdapter())
            .create();

    private final class_310 client;
    private final KeyBindingHandler keyBindings;
    private final TaskScheduler taskExecutor;
    private final File dataFile;
    private final LightOverlayRenderer renderer;
    private final LightOverlayAtlas colorProvider;

    // Keyed by section position, so each section has at most one cache. Entries are added by
    // rebuildSections, removed by pruneSections and cleared when the player is null; render and
    // stats code iterate it at the same time, which is why it is a concurrent map.
    private final Map<class_4076, SectionCache> sectionCaches = new ConcurrentHashMap<>();
    // Always replaced with a new set and never changed in place, so a reader that copies the
    // reference into a local works on one consistent set.
    private volatile Set<class_1923> visibleChunks = Collections.emptySet();
    // Counts ticks since the last poll and is reset to 0 on each poll, so with pollRateTicks 2 a
    // poll runs every third tick (the counter reaches 3, which is greater than 2).
    private int tickCounter = 0;
    // Refreshed just before each rebuild and subtracted from sky light in combineLightLevel when
    // countSkyDarken is on.
    private int skyDarkenLevel = 0;

    // Set by the tick side whenever visibility or cached entries change, and cleared by
    // renderOverlay when it rebuilds the instances.
    private volatile boolean dirty = false;
    private int visibleSectionCount = 0;
    // Starts as null, so the first renderOverlay call always sees a type change and builds
    // instances.
    private OverlayType lastOverlayType = null;

    // Number of poll passes over which a full refresh is spread: 20 when catching up and 40
    // otherwise. 40 also serves as the age limit in rebuildSections.
    private static final int FAST_REBUILD_TICKS = 20;
    private static final int SLOW_REBUILD_TICKS = 40;

    // Lower bound on sections rebuilt per poll, so small views still refresh several sections each
    // pass.
    private static final int MIN_REBUILD_BATCH = 8;

    // Fraction of stale sections above which rebuildSections switches to the faster spread.
    // logStats uses the same test to label the mode.
    private static final float CATCHUP_THRESHOLD = 0.1f;

    // staleSections and totalSections are written by rebuildSections and only read by logStats.
    // scanOffset is the round-robin start index into visibleChunkList.
    private int staleSections = 0;
    private int totalSections = 0;
    private int scanOffset = 0;
    private List<class_1923> visibleChunkList = new ArrayList<>();

    // One mutable position reused for every block that fillSection visits, so section filling
    // relies on running on one thread at a time.
    private final class_2338.class_2339 mutablePos = new class_2338.class_2339();

    // Each timer averages the last 60 recorded durations in nanoseconds, covering the visibility
    // pass, the rebuild pass and the render pass.
    private final RollingTimer visTimer = new RollingTimer(60);
    private final RollingTimer pollTimer = new RollingTimer(60);
    private final RollingTimer renderTimer = new RollingTimer(60);
    private int pollCounter = 0;

    // Holds the light entries of one section together with the time stamp of its last fill.
    static class SectionCache {
        /**
         * Cleared and refilled by rebuildSections while renderOverlay and logStats iterate it. The
         * copy-on-write list lets those loops walk a snapshot without failing.
         */
        final List<LightEntry> entries = new CopyOnWriteArrayList<>();
        volatile long lastUpdate = 0;
        volatile boolean updated = false;

        void markUpdated(long time) {
            this.lastUpdate = time;
            this.updated = true;
        }

        /**
         * Compares against the value that rebuildSections and pruneSections pass in as now. For
         * example, an entry filled at 1000 is stale at 1041 with maxAge 40, but not at 1040.
         */
        boolean isStale(long currentTime, int maxAge) {
            return currentTime - lastUpdate > maxAge;
        }
    }

    // Overwritten at the end of update2: it stays true only when the keybind has no keys, so
    // without a bound key the overlay is always on.
    private boolean overlayToggled = true;

    @Inject
    LightLevelOverlay(
            class_310 client,
            @CoreModule.MiscDirectory Path dataDir, KeyBindingHandler keyBindings,
            TaskScheduler taskExecutor,
            LightOverlayRenderer renderer,
            LightOverlayAtlas colorProvider
    ) {
        this.client = client;
        this.keyBindings = keyBindings;
        this.taskExecutor = taskExecutor;
        // The selected items persist in this file inside the injected misc directory. saveItems
        // creates the parent directories when it writes.
        this.dataFile = dataDir.resolve("light_overlay_items.json").toFile();
        this.renderer = renderer;
        this.colorProvider = colorProvider;
    }

    // Pairs an item with its display label and registry id string. Equality and hashing use only
    // id, so two entries for the same item count as the same set member.
    public static class ItemEntry {
        public final class_1792 item;
        public final String label;
        public final String id;

        public ItemEntry(class_1792 item, String label) {
            this.item = item;
            this.label = label;
            this.id = getItemId(item).toString();
        }

        /**
         * Used when entries are rebuilt from a stored id. The id is parsed and looked up twice:
         * once for the item and once for the stack that yields the label.
         */
        public ItemEntry(String id) {
            this(getItemFromId(class_2960.method_60654(id)), getItemLabel(new class_1799(getItemFromId(class_2960.method_60654(id)))));
        }

        private static class_2960 getItemId(class_1792 item) {
            return class_7923.field_41178.method_10221(item);
        }

        private static class_1792 getItemFromId(class_2960 id) {
            return ItemRegistry.getItem(id);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof ItemEntry && id.equals(((ItemEntry) o).id);
        }

        @Override
        public int hashCode() {
            return id.hashCode();
        }
    }

    // Every registry item except field_8162, filled once in update2. A Vector is used because
    // other code may read it through getItems.
    public final List<ItemEntry> items = new Vector<>();
    // Maps each item to its entry. Filled in update2 alongside items.
    private final Map<class_1792, ItemEntry> itemIndex = new HashMap<>();
    // selectedItems and selectedTypes are kept in step: each selected entry's item is in
    // selectedTypes, so isItemSelected can test a held item without building an ItemEntry.
    private final Set<ItemEntry> selectedItems = new HashSet<>();
    private final Set<class_1792> selectedTypes = new HashSet<>();

    public Set<ItemEntry> getSelectedItems() {
        return selectedItems;
    }

    public List<ItemEntry> getItems() {
        return items;
    }

    // Flips the selection. Set.add returns false when the entry is already present, and that
    // branch removes the entry and its item. Otherwise the entry is added to both sets.
    public void toggleItem(final ItemEntry item) {
        if (!selectedItems.add(item)) {
            selectedTypes.remove(item.item);
            selectedItems.remove(item);
        } else {
            selectedItems.add(item);
            selectedTypes.add(item.item);
        }
        // Saving is queued on the main thread. The supplier returns 0 only because
        // supplyOnMainThread expects a value.
        taskExecutor.supplyOnMainThread(() -> {
            saveItems();
            return 0;
        });
    }

    // A missing file leaves the selection untouched. If parsing throws, the exception is logged
    // and the sets keep their previous contents, because clearing happens only after a successful
    // read.
    public void loadItems() {
        if (dataFile.exists()) {
            try {
                final Set<ItemEntry> loaded = ResourceSources.ofFile(dataFile).fromJson(
                        gson,
                        new TypeToken<Set<ItemEntry>>() {
                        }.getType()
                );
                // A file that parses to null empties both sets.
                selectedItems.clear();
                selectedTypes.clear();
                if (loaded != null) {
                    selectedItems.addAll(loaded);
                    for (ItemEntry entry : loaded) {
                        selectedTypes.add(entry.item);
                    }
                }
            } catch (Exception e) {
                logger.warn("Failed to load light overlay items", e);
            }
        }
    }

    // Writes the whole selectedItems set as JSON, using the same type token and adapter as
    // loadItems.
    public void saveItems() {
        dataFile.getParentFile().mkdirs();
        ResourceSources
                .ofFile(dataFile)
                .openWriter()
                .write(gson.toJson(
                        selectedItems,
                        new TypeToken<Set<ItemEntry>>() {
                        }.getType()
                ));
    }

    public boolean isItemSelected(class_1792 item) {
        return selectedTypes.contains(item);
    }

    // Strips one leading "[" and one trailing "]", plus the first "Uncraftable " found. For
    // example, "[Uncraftable Potion]" becomes "Potion".
    static String getItemLabel(class_1799 stack) {
        return stack.method_7954()
                .getString()
                .replaceFirst("^\\[", "")
                .replaceFirst("]$", "")
                .replaceFirst("Uncraftable ", "");
    }

    // Must run once. It wires every event handler, then loads the saved choices and builds the
    // item list that ItemSearchScreen works on.
    @Override
    public void update2() {
        TickEvents.clientTicks.register(phase -> {
            if (phase != TickEvents.TickPhase.END) {
                return;
            }
            // While the module is not loaded, the renderer is turned off and no chunk or section
            // work happens.
            if (!this.isLoaded()) {
                renderer.setEnabled(false);
                return;
            }

            class_310 client = this.client;
            class_1657 player = client.field_1724;
            // Without a player, all cached sections are dropped and dirty is set, so the next
            // render after the player returns rebuilds from scratch.
            if (player == null) {
                sectionCaches.clear();
                dirty = true;
                renderer.setEnabled(false);
                return;
            }

            renderer.setEnabled(shouldRender());
            tickCounter++;

            // The tick still counts toward the poll interval when no frustum is available, but
            // visibility, rebuild and pruning are skipped.
            final class_4604 frustum = ((FrustumAccess) client.field_1769).feather$getFrustum();
            if (frustum == null) {
                return;
            }

            long t = System.nanoTime();
            updateVisibleChunks(frustum, player.field_6002, player);
            visTimer.record(System.nanoTime() - t);

            // Visibility is refreshed every tick, but sections are rescanned only on poll ticks.
            // The sky darkening value is sampled first, so every entry in this pass uses the same
            // value.
            if (tickCounter > context.pollRateTicks) {
                tickCounter = 0;
                skyDarkenLevel = getSkyDarken();

                t = System.nanoTime();
                rebuildSections(player.field_6002, player);
                pollTimer.record(System.nanoTime() - t);
            }

            // tickCounter is reset to 0 above on each poll and never reaches 100 while
            // pollRateTicks is 20 or less. This test therefore holds on the first tick after a
            // frustum-less poll and on each poll tick, and pruning follows each rebuild.
            if (tickCounter % 100 == 0) {
                pruneSections();
            }

            // Writes stats every 60 handled ticks. logStats itself does nothing outside
            // development mode.
            if (++pollCounter >= 60) {
                pollCounter = 0;
                logStats();
            }
        });

        // Runs each render stage. It decides visibility again so that toggling or switching items
        // takes effect without waiting for a tick.
        RenderStageEvents.renderStage.register((renderContext) -> {
            if (!this.isLoaded()) {
                return;
            }

            final boolean shouldRender = this.shouldRender();
            this.renderer.setEnabled(shouldRender);

            // When hidden, the renderer is given an empty frame once, if it still holds instances,
            // so stale markers do not reappear. No rebuild happens then.
            if (!shouldRender) {
                if (this.renderer.hasInstances()) {
                    this.renderer.beginFrame();
                    this.renderer.markBuffersDirty();
                }
                return;
            }

            renderOverlay(renderContext, class_310.method_1551().field_1773.method_19418().method_71156());
        });

        // The toggle key flips overlayToggled, which shouldRender checks before any held-item
        // rule.
        keyBindings.addBinding(
                () -> context.keybind,
                () -> {
                    if (!this.isLoaded()) {
                        return;
                    }
                    overlayToggled = !overlayToggled;
                }
        );

        loadItems();

        // The id variable is computed but not used. Items equal to field_8162 map to null and are
        // removed below.
        List<ItemEntry> itemList = class_7923.field_41178.method_10220().map(item -> {
            class_2960 id = class_7923.field_41178.method_10221(item);
            if (item == class_1802.field_8162) {
                return null;
            }

            return new ItemEntry(item, getItemLabel(new class_1799(item)));
        }).collect(Collectors.toList());

        // Removes the null placeholders left by the map step, so items holds only real entries.
        itemList.removeIf(entry -> entry == null);

        this.items.addAll(itemList);
        for (ItemEntry item : items) {
            itemIndex.put(item.item, item);
        }

        // A second key opens ItemSearchScreen, where entries are toggled through toggleItem.
        keyBindings.addBinding(
                () -> context.holdingScreenKeybind,
                () -> {
                    if (!this.isLoaded()) {
                        return;
                    }
                    class_310.method_1551().method_1507(new ItemSearchScreen(this));
                }
        );

        // Opens the same screen when a select event arrives with the id "lightleveloverlay", the
        // same id as the Settings definition.
        StringSelectCallback.selectEvent.register((id) -> {
            if (!this.isLoaded()) {
                return;
            }
            if (id.equals("lightleveloverlay")) {
                class_310.method_1551().method_1507(new ItemSearchScreen(this));
            }
        });

        // Runs after the key bindings are registered, so the initial toggle state follows whether
        // the keybind has keys at that moment.
        overlayToggled = context.keybind.getKeys().length == 0;
    }

    // Checks in order: toggle on, the stack from method_6047 is a selected item, the pickaxe rule,
    // the light-source rule. The first rule that matches wins.
    public boolean shouldRender() {
        class_1657 player = client.field_1724;

        if (player == null) {
            return false;
        }

        if (overlayToggled) {
            return true;
        }

        class_1799 stack = player.method_6047();
        class_1792 item = stack.method_7909();

        if (isItemSelected(item)) {
            return true;
        }

        // Counts only when activateHoldingPickaxe is on and ItemPlacementHelper.canPlaceOnBlock
        // accepts the stack from method_6047.
        if (context.activateHoldingPickaxe && ItemPlacementHelper.canPlaceOnBlock(stack)) {
            return true;
        }

        // A hand counts as holding a light source when its item is a class_1747 and the chained
        // value from its block's state is above zero. The stack from method_6079 is treated as
        // offHand.
        if (context.activateHoldingLightSource) {
            boolean mainHand = false;
            boolean offHand = false;

            if (player.method_6079().method_7909() instanceof class_1747 offItem) {
                offHand = offItem.method_7711().method_9564().method_26213() > 0;
            }

            if (stack.method_7909() instanceof class_1747 mainItem) {
                mainHand = mainItem.method_7711().method_9564().method_26213() > 0;
            }

            // With holdingLightSourceOffhandOnly set, only the offHand result matters. Otherwise
            // either hand is enough.
            return context.holdingLightSourceOffhandOnly ? offHand : (mainHand || offHand);
        }

        return false;
    }

    // Adds an entry only where the block at pos passes method_26234 and the block above does not.
    // The light values are read at posAbove, the space above the surface block.
    public void addEntry(List<LightEntry> lightEntries, class_1937 world, class_2338 pos) {
        if (!world.method_8320(pos).method_26234(world, pos)) {
            return;
        }

        class_2338 posAbove = pos.method_10084();
        class_2680 stateAbove = world.method_8320(posAbove);

        if (stateAbove.method_26234(world, posAbove)) {
            return;
        }

        // yOffset stays 0 unless the shape above is non-empty and two of its bounding-box extents
        // equal 1.0. In that case the box's method_17940 value is added, which lifts the marker by
        // that amount.
        double yOffset = 0.0;
        boolean isFullBlock = false;
        class_265 voxelShape = stateAbove.method_26201();
        if (!voxelShape.method_1110()) {
            class_238 boundingBox = voxelShape.method_1107();
            isFullBlock = boundingBox.method_17939() == 1.0 && boundingBox.method_17941() == 1.0;
        }

        if (isFullBlock) {
            yOffset += voxelShape.method_1107().method_17940();
        }

        int blockLight = world.method_8314(class_1944.field_9282, posAbove);
        int skyLight = world.method_8314(class_1944.field_9284, posAbove);
        int lightLevel = combineLightLevel(blockLight, skyLight);
        // In STATIC_TYPE mode every entry is flagged below the danger level, so the CROSS type
        // draws all of them and colour alone shows the category.
        boolean isBelowDangerLevel = lightLevel <= context.dangerLightLevel;
        if (context.colorType == Settings.ColorMode.STATIC_TYPE) {
            isBelowDangerLevel = true;
        }

        lightEntries.add(new LightEntry(
                        pos.method_10062(),
                        lightLevel,
                        computeColor(lightLevel, blockLight, skyLight),
                        isBelowDangerLevel,
                        yOffset
                )
        );
    }

    // Visits every block position from the section's start to its end coordinates, inclusive on
    // both ends, calling addEntry for each. Callers clear the entries first.
    private void fillSection(class_1937 world, class_4076 sectionPos, SectionCache cache) {
        final int startX = sectionPos.method_19527();
        final int startY = sectionPos.method_19528();
        final int startZ = sectionPos.method_19529();
        final int endX = sectionPos.method_19530();
        final int endY = sectionPos.method_19531();
        final int endZ = sectionPos.method_19532();

        for (int x = startX; x <= endX; x++) {
            for (int y = startY; y <= endY; y++) {
                for (int z = startZ; z <= endZ; z++) {
                    // The same mutablePos object is passed for every block, so addEntry stores
                    // pos.method_10062() rather than the passed position.
                    mutablePos.method_10103(x, y, z);
                    addEntry(cache.entries, world, mutablePos);
                }
            }
        }
    }

    // Sky darkening is subtracted before the mode is chosen, so sky light can drop below zero. For
    // example, block 5, sky 15 and darken 11 give sky 4, and BOTH returns max(5, 4) = 5.
    public int combineLightLevel(int blockLightLevel, int skyLightLevel) {
        if (context.countSkyDarken) {
            skyLightLevel -= this.skyDarkenLevel;
        }

        if (context.lightType == Settings.LightType.BLOCK) {
            return blockLightLevel;
        }

        if (context.lightType == Settings.LightType.SKY) {
            return skyLightLevel;
        }

        return Math.max(blockLightLevel, skyLightLevel);
    }

    // Tests a square of chunks centred on the player's chunk against the frustum. Distance 2 gives
    // offsets -1 to 1, a 3 by 3 square of 9 chunks. Distance 1 gives just the player's chunk, and
    // 0 gives none.
    private void updateVisibleChunks(class_4604 frustum, class_1937 world, class_1657 player) {
        class_1923 playerChunk = player.method_31476();
        int chunkDistance = getEffectiveDistance();
        int bottomBlockY = world.method_32891() * 16;
        int topBlockY = bottomBlockY + world.method_32890() * 16;

        Set<class_1923> newVisible = new HashSet<>();

        // Each chunk is tested as a box spanning its coordinate bounds and the world's full block
        // height. The box is padded by one block on the low side and two on the high side, so
        // chunks near the frustum edge still count as visible.
        for (int x = -chunkDistance + 1; x < chunkDistance; x++) {
            for (int z = -chunkDistance + 1; z < chunkDistance; z++) {
                class_1923 chunkPos = new class_1923(x + playerChunk.field_9181, z + playerChunk.field_9180);
                if (frustum.method_23093(new class_238(
                        chunkPos.method_8326() - 1,
                        bottomBlockY - 1,
                        chunkPos.method_8328() - 1,
                        chunkPos.method_8327() + 2,
                        topBlockY + 1,
                        chunkPos.method_8329() + 2
                ))) {
                    newVisible.add(chunkPos);
                }
            }
        }

        // Only a changed set is stored and marks dirty, so a camera that stays still does not
        // trigger instance rebuilds.
        if (!newVisible.equals(visibleChunks)) {
            visibleChunks = newVisible;
            dirty = true;
            visibleSectionCount = newVisible.size();
        }
    }

    // Counts stale sections over all loaded visible chunks to size a batch, then rebuilds up to
    // that many stale sections. It resumes at scanOffset in visibleChunkList so that successive
    // polls cycle through every chunk.
    private void rebuildSections(class_1937 world, class_1657 player) {
        final long now = client.field_1687 != null ? client.field_1687.method_75260() : 0;
        final int maxAge = SLOW_REBUILD_TICKS;

        Set<class_1923> chunksToScan = visibleChunks;

        // The list is built from a set with no duplicates, so matching size and containsAll mean
        // the set is unchanged. Any change rebuilds the list and restarts the scan at index 0.
        if (visibleChunkList.size() != chunksToScan.size() || !chunksToScan.containsAll(visibleChunkList)) {
            visibleChunkList = new ArrayList<>(chunksToScan);
            scanOffset = 0;
        }

        // With no visible chunks the counters are zeroed for logStats and nothing is rebuilt.
        if (visibleChunkList.isEmpty()) {
            staleSections = 0;
            totalSections = 0;
            return;
        }

        int stale = 0;
        int total = 0;

        // Chunks that are not loaded are skipped. Sections run from the world's bottom section
        // index up to the section that holds the sampled top height.
        for (class_1923 chunkPos : visibleChunkList) {
            if (!world.method_8393(chunkPos.field_9181, chunkPos.field_9180)) {
                continue;
            }

            int topY = getTopY(world, chunkPos);
            int topSection = class_4076.method_18675(topY);
            int bottomSection = world.method_32891();

            for (int sy = bottomSection; sy <= topSection; sy++) {
                total++;
                class_4076 pos = class_4076.method_18681(chunkPos, sy);
                SectionCache cache = sectionCaches.get(pos);
                if (cache == null || cache.isStale(now, maxAge)) {
                    stale++;
                }
            }
        }

        staleSections = stale;
        totalSections = total;

        // Spread the rebuild over fewer ticks when many sections are stale
        float staleRatio = total > 0 ? (float) stale / total : 0;
        boolean catchUp = staleRatio > CATCHUP_THRESHOLD;
        int spreadTicks = catchUp ? FAST_REBUILD_TICKS : SLOW_REBUILD_TICKS;
        // Rounds total / spreadTicks up, with a floor of 8. With 300 sections and 40 stale, the
        // ratio 0.133 is above 0.1, so the batch is max(8, 319 / 20) = 15. With 20 stale the batch
        // is max(8, 339 / 40) = 8.
        int batchSize = Math.max(MIN_REBUILD_BATCH, (total + spreadTicks - 1) / spreadTicks);

        int rebuilt = 0;
        int scanned = 0;
        int listSize = visibleChunkList.size();

        // Round-robin over the visible chunks, continuing where the last pass stopped
        while (rebuilt < batchSize && scanned < listSize) {
            // The index wraps around the list. Each chunk is visited at most once per pass because
            // scanned is capped at listSize.
            int idx = (scanOffset + scanned) % listSize;
            class_1923 chunkPos = visibleChunkList.get(idx);
            scanned++;

            if (!world.method_8393(chunkPos.field_9181, chunkPos.field_9180)) {
                continue;
            }

            int topY = getTopY(world, chunkPos);
            int topSection = class_4076.method_18675(topY);
            int bottomSection = world.method_32891();

            for (int sy = bottomSection; sy <= topSection; sy++) {
                // The batch can run out in the middle of a chunk. Its remaining stale sections are
                // picked up when a later pass reaches that chunk again.
                if (rebuilt >= batchSize) {
                    break;
                }

                class_4076 pos = class_4076.method_18681(chunkPos, sy);
                SectionCache cache = sectionCaches.get(pos);
                if (cache == null || cache.isStale(now, maxAge)) {
                    if (cache == null) {
                        cache = new SectionCache();
                        sectionCaches.put(pos, cache);
                    }
                    // Entries are cleared before refilling so the section holds only current data.
                    // The time stamp and dirty are set after the fill.
                    cache.entries.clear();
                    fillSection(world, pos, cache);
                    cache.markUpdated(now);
                    dirty = true;
                    rebuilt++;
                }
            }
        }

        // The next pass starts right after the last chunk scanned. For example, 9 chunks, offset 7
        // and 4 scanned give offset 2.
        if (listSize > 0) {
            scanOffset = (scanOffset + scanned) % listSize;
        } else {
            scanOffset = 0;
        }
    }

    // Returns the highest of five heightmap samples, taken from the field_13202 heightmap at the
    // chunk's four corners and its centre. It never returns less than the world's bottom section
    // index times 16, and returns that bottom value when no chunk object is found.
    private int getTopY(class_1937 world, class_1923 chunkPos) {
        int defaultTop = world.method_32891() * 16;
        class_2818 chunk = world.method_8497(chunkPos.field_9181, chunkPos.field_9180);
        if (chunk == null) {
            return defaultTop;
        }

        // Sample the heightmap at the corners and the center of the chunk
        int topY = defaultTop;
        // xPos and zPos are paired by index, giving columns (0,0), (8,8), (15,15), (0,15) and
        // (15,0).
        int[] xPos = new int[]{0, 8, 15, 0, 15};
        int[] zPos = new int[]{0, 8, 15, 15, 0};
        for (int i = 0; i < xPos.length; i++) {
            int height = chunk.method_12005(class_2902.class_2903.field_13202, xPos[i], zPos[i]);
            if (height > topY) {
                topY = height;
            }
        }

        return topY;
    }

    // The setting is capped by the client's own option value, so raising maxDistanceChunks cannot
    // exceed it.
    public int getEffectiveDistance() {
        return Math.min(context.maxDistanceChunks, client.field_1690.method_38521());
    }

    // Removes a cache only when its chunk is out of view and it was last filled more than 200 time
    // units ago. Visible sections are never pruned here, whatever their age.
    public void pruneSections() {
        final long now = client.field_1687 != null ? client.field_1687.method_75260() : 0;
        final int maxAge = 200;
        Set<class_1923> visible = visibleChunks;

        sectionCaches.entrySet().removeIf(entry -> {
            class_4076 pos = entry.getKey();
            // Section keys are mapped back to chunk positions from their two horizontal
            // coordinates so they can be checked against the visible set.
            boolean isVisible = visible.contains(new class_1923(pos.method_18674(), pos.method_18687()));
            SectionCache cache = entry.getValue();
            if (!isVisible && cache.isStale(now, maxAge)) {
                dirty = true;
                return true;
            }
            return false;
        });
    }

    // Returns 0 when there is no player or no world, so combineLightLevel then leaves sky light
    // unchanged.
    public int getSkyDarken() {
        class_1657 player = client.field_1724;
        if (player == null) return 0;
        class_1937 world = player.field_6002;
        if (world == null) return 0;
        return world.method_8594();
    }

    // Returns an RGB int for an entry. In gradient mode, levels at or below dangerLightLevel get
    // dangerColor, and levels at or above safestLightLevel get safeColor. For example, danger 7,
    // safest 15 and level 11 give t = 4 / 8 = 0.5.
    public int computeColor(int lightLevel, int blockLightLevel, int skyLightLevel) {
        if (context.colorType == Settings.ColorMode.SAFE_UNSAFE_GRADIENT) {
            int normalizedLevel = Math.max(lightLevel - context.dangerLightLevel, 0);
            float maxRange = context.safestLightLevel - context.dangerLightLevel;
            // When safestLightLevel is not above dangerLightLevel the range is not positive, and t
            // is fixed at 1, which selects the safe end of the blend.
            float t = maxRange > 0 ? Math.min(normalizedLevel / maxRange, 1.0f) : 1.0f;
            return ColorUtil.blend(context.dangerColor, context.safeColor, t).getRGB();
        } else if (context.colorType == Settings.ColorMode.STATIC_TYPE) {
            // The static checks run in order. Overall light is tested first, then block light
            // alone against dangerAtNightLevel, then the spawner level. Only a value that passes
            // all three gets safeColor.
            if (lightLevel <= context.dangerLightLevel) {
                return context.dangerColor.getRGB(); // Unsafe
            }

            if (blockLightLevel <= context.dangerAtNightLevel) {
                return context.dangerAtNightColor.getRGB(); // Unsafe - Night
            }

            if (lightLevel <= context.spawnerUnsafeLevel) {
                return context.spawnerUnsafeColor.getRGB(); // Unsafe - Spawner
            }

            return context.safeColor.getRGB(); // Safe
        }
        // Returned for any mode other than the two handled above.
        return -1;
    }

    // Fields annotated with Setting form the module's options, and the NamedEntry fields act as
    // section titles. The Condition links show the night and spawner fields only when colorType is
    // static_type.
    @SettingsDef(
            meta = @SettingsMeta(
                    id = "lightleveloverlay",
                    nameKey = "feather.modules.lightleveloverlay.holdingScreen",
                    iconUrl = "https://static.modassets.example/game/mods/lightleveloverlay.svg",
                    order = 3
            )
    )
    public static class Settings extends ModuleConfig {

        @SettingOrder(value = 0)
        public NamedEntry activationTitle = new NamedEntry("feather.titles.lightleveloverlay.activation");

        @Setting(id = "keybind", nameKey = "feather.commonterm.keybind", defaultValue = "0", sort = @SettingOrder(value = 1))
        public KeyBinding keybind;

        @Setting(id = "holdingScreen", nameKey = "feather.modules.lightleveloverlay.holdingScreen", defaultValue = "0", sort = @SettingOrder(value = 2))
        public KeyBinding holdingScreenKeybind;

        @Setting(id = "activateHoldingLightSource", nameKey = "feather.modules.lightleveloverlay.activateHoldingLightSource", defaultValue = "false", sort = @SettingOrder(value = 3))
        public boolean activateHoldingLightSource;

        @Setting(id = "holdingLightSourceOffhandOnly", nameKey = "feather.modules.lightleveloverlay.holdingLightSourceOffhandOnly", defaultValue = "false", visibleWhen = @Condition(setting = "activateHoldingLightSource"), sort = @SettingOrder(value = 4))
        public boolean holdingLightSourceOffhandOnly;

        @Setting(id = "activateHoldingPickaxe", nameKey = "feather.modules.lightleveloverlay.activateHoldingPickaxe", defaultValue = "false", sort = @SettingOrder(value = 5))
        public boolean activateHoldingPickaxe;

        @SettingOrder(value = 10)
        public NamedEntry generalTitle = new NamedEntry("feather.titles.general");

        public enum LightType {
            @EnumOption(id = "block", nameKey = "feather.commonterm.block")
            BLOCK,
            @EnumOption(id = "sky", nameKey = "feather.commonterm.sky")
            SKY,
            @EnumOption(id = "both", nameKey = "feather.commonterm.both")
            BOTH
        }

        @Setting(id = "type", nameKey = "feather.commonterm.type", defaultValue = "number", sort = @SettingOrder(value = 11))
        public OverlayType type;

        /**
         * With the default of 2, updateVisibleChunks covers a 3 by 3 chunk square, further limited
         * by getEffectiveDistance.
         */
        @Setting(id = "maxDistanceChunks", nameKey = "feather.modules.lightleveloverlay.maxDistanceChunks", defaultValue = "2", sort = @SettingOrder(value = 12))
        @Range(max = 16)
        public int maxDistanceChunks;

        /**
         * Poll interval in ticks. A poll fires when the tick counter exceeds this value, so a
         * setting of n means a poll every n + 1 ticks.
         */
        @Setting(id = "pollRateTicks", nameKey = "feather.modules.lightleveloverlay.pollRateTicks", defaultValue = "2", sort = @SettingOrder(value = 13))
        @Range(min = 1, max = 20)
        public int pollRateTicks;

        @Setting(id = "lightType", nameKey = "feather.modules.lightleveloverlay.lightType", defaultValue = "both", sort = @SettingOrder(value = 14))
        public LightType lightType;

        @Setting(id = "countSkyDarken", nameKey = "feather.modules.lightleveloverlay.countSkyDarken", defaultValue = "true", sort = @SettingOrder(value = 15))
        public boolean countSkyDarken;

        @SettingOrder(value = 20)
        public NamedEntry colorTitle = new NamedEntry("feather.titles.color");

        public enum ColorMode {
            @EnumOption(id = "safe_unsafe_gradient", nameKey = "feather.modules.lightleveloverlay.colortype.safeunsafegradient")
            SAFE_UNSAFE_GRADIENT,
            @EnumOption(id = "static_type", nameKey = "feather.commonterm.static")
            STATIC_TYPE
        }

        @Setting(id = "colorType", nameKey = "feather.modules.lightleveloverlay.colorType", defaultValue = "safe_unsafe_gradient", sort = @SettingOrder(value = 21))
        public ColorMode colorType;

        @Setting(id = "dangerLightLevel", nameKey = "feather.modules.lightleveloverlay.dangerLightLevel", defaultValue = "7", sort = @SettingOrder(value = 22))
        @Range(min = 0, max = 15)
        public int dangerLightLevel;

        @Setting(id = "dangerColor", nameKey = "feather.modules.lightleveloverlay.dangerColor", defaultValue = "255/0/0", sort = @SettingOrder(value = 23))
        public Color dangerColor;

        @Setting(id = "dangerAtNightLevel", nameKey = "feather.modules.lightleveloverlay.dangerAtNightLevel", defaultValue = "7", visibleWhen = @Condition(setting = "colorType", value = "static_type"), sort = @SettingOrder(value = 24))
        @Range(min = 0, max = 15)
        public int dangerAtNightLevel;

        @Setting(id = "dangerAtNightColor", nameKey = "feather.modules.lightleveloverlay.dangerAtNightColor", defaultValue = "255/125/0", visibleWhen = @Condition(setting = "colorType", value = "static_type"), sort = @SettingOrder(value = 25))
        public Color dangerAtNightColor;

        @Setting(id = "spawnerUnsafeLevel", nameKey = "feather.modules.lightleveloverlay.spawnerUnsafeLevel", defaultValue = "12", visibleWhen = @Condition(setting = "colorType", value = "static_type"), sort = @SettingOrder(value = 26))
        @Range(min = 0, max = 15)
        public int spawnerUnsafeLevel;

        @Setting(id = "spawnerUnsafeColor", nameKey = "feather.modules.lightleveloverlay.spawnerUnsafeColor", defaultValue = "55/0/255", visibleWhen = @Condition(setting = "colorType", value = "static_type"), sort = @SettingOrder(value = 27))
        public Color spawnerUnsafeColor;

        @Setting(id = "safestLightLevel", nameKey = "feather.modules.lightleveloverlay.safestLightLevel", defaultValue = "15", sort = @SettingOrder(value = 28))
        @Range(min = 1, max = 15)
        public int safestLightLevel;

        @Setting(id = "safeColor", nameKey = "feather.modules.lightleveloverlay.safeColor", defaultValue = "0/255/0", sort = @SettingOrder(value = 29))
        public Color safeColor;
    }

    // One marker position with its level, precomputed colour and danger flag. yOffset is added to
    // the type-dependent base height when the marker is drawn.
    public static class LightEntry {
        public final int lightLevel;
        public final boolean belowDangerLevel;
        public final int color;
        public final class_2338 position;
        public final double yOffset;

        public LightEntry(class_2338 position, int lightLevel, int color, boolean belowDangerLevel, double yOffset) {
            this.lightLevel = lightLevel;
            this.color = color;
            this.belowDangerLevel = belowDangerLevel;
            this.position = position;
            this.yOffset = yOffset;
        }
    }

    // The camera position is always pushed, even when no rebuild is needed. Otherwise it returns
    // early while the renderer still holds instances and nothing has changed.
    private void renderOverlay(RenderStageContext renderStageContext, final class_243 cameraPos) {
        long t = System.nanoTime();
        renderer.setCameraPosition((float) cameraPos.field_1352, (float) cameraPos.field_1351, (float) cameraPos.field_1350);

        final boolean typeChanged = context.type != lastOverlayType;
        final boolean needsRebuild = dirty || typeChanged;
        final boolean hasContent = renderer.hasInstances();

        // When the renderer holds no instances, this test fails and the instances are rebuilt
        // every frame, even if dirty is not set.
        if (!needsRebuild && hasContent) {
            renderTimer.record(System.nanoTime() - t);
            return;
        }

        if (FeatherFlags.isDevelopmentModeEnabled()) {
            DevLog.devConsole.logFormattedValue("LightOverlay", "Rebuild: dirty=%b typeChanged=%b hasContent=%b", dirty, typeChanged, hasContent);
        }

        // The type and dirty flag are recorded before the walk, so a change that arrives during
        // the walk is picked up by the next frame.
        lastOverlayType = context.type;
        dirty = false;

        renderer.beginFrame();

        // The NUMBER type draws billboards 1.5 blocks above the block. Other types draw flat quads
        // at 1.01, just above the surface. CROSS skips entries not flagged below the danger level.
        final boolean billboard = context.type == OverlayType.NUMBER;
        final boolean crossOnly = context.type == OverlayType.CROSS;
        final float baseYOffset = billboard ? 1.5f : 1.01f;

        Set<class_1923> visible = visibleChunks;
        // Only sections in currently visible chunks are drawn, so pruned-but-pending or off-screen
        // caches add nothing.
        for (Map.Entry<class_4076, SectionCache> entry : sectionCaches.entrySet()) {
            class_4076 pos = entry.getKey();
            if (!visible.contains(new class_1923(pos.method_18674(), pos.method_18687()))) {
                continue;
            }

            for (LightEntry light : entry.getValue().entries) {
                if (crossOnly && !light.belowDangerLevel) {
                    continue;
                }

                final float x = light.position.method_10263() + 0.5f;
                final float y = (float) (light.position.method_10264() + baseYOffset + light.yOffset);
                final float z = light.position.method_10260() + 0.5f;
                // x and z are centred on the block with +0.5. The color argument is the
                // colorProvider value picked by getEntryColor, not the entry's RGB.
                final int color = getEntryColor(light);

                if (billboard) {
                    renderer.addBillboard(x, y, z, color);
                } else {
                    renderer.addFlat(x, y, z, color);
                }
            }
        }

        renderer.markBuffersDirty();
        renderTimer.record(System.nanoTime() - t);
    }

    // Counts visible sections and their entries, then logs average timings and the stale ratio
    // from the last rebuild. It uses the same threshold as rebuildSections for the CATCHUP or
    // MAINTAIN label.
    private void logStats() {
        if (!FeatherFlags.isDevelopmentModeEnabled()) {
            return;
        }

        Set<class_1923> visible = visibleChunks;
        int visibleSections = 0;
        int totalInstances = 0;
        for (Map.Entry<class_4076, SectionCache> entry : sectionCaches.entrySet()) {
            class_4076 pos = entry.getKey();
            if (visible.contains(new class_1923(pos.method_18674(), pos.method_18687()))) {
                visibleSections++;
                totalInstances += entry.getValue().entries.size();
            }
        }

        // Guards against a zero total, which occurs when rebuildSections found no visible chunks.
        float staleRatio = totalSections > 0 ? (float) staleSections / totalSections : 0;
        String mode = staleRatio > CATCHUP_THRESHOLD ? "CATCHUP" : "MAINTAIN";

        DevLog.devConsole.logFormatted("LightOverlay",
                "vis=%.2fμs poll=%.2fμs render=%.2fμs | chunks=%d sections=%d/%d stale=%d (%.1f%% %s) instances=%d",
                visTimer.average(),
                pollTimer.average(),
                renderTimer.average(),
                visible.size(),
                visibleSections,
                totalSections,
                staleSections,
                staleRatio * 100,
                mode,
                totalInstances
        );
    }

    // NUMBER and the default case use level-based lookups from colorProvider. CROSS always uses
    // getTileSize, whatever the level.
    private int getEntryColor(LightEntry light) {
        switch (context.type) {
            case NUMBER:
                return colorProvider.getDigitIndex(light.lightLevel);
            case CROSS:
                return colorProvider.getTileSize();
            default:
                return colorProvider.getLightIndex(light.lightLevel);
        }
    }

    // Turns two block corners, in any order, into a box covering both blocks fully by adding 1 to
    // each maximum. For example, (0,0,0) and (2,1,3) give 0 to 3, 0 to 2 and 0 to 4.
    public static class_238 getBoundingBox(final class_2338 pos1, final class_2338 pos2) {
        return new class_238(
                Math.min(pos1.method_10263(), pos2.method_10263()),
                Math.min(pos1.method_10264(), pos2.method_10264()),
                Math.min(pos1.method_10260(), pos2.method_10260()),
                Math.max(pos1.method_10263(), pos2.method_10263()) + 1,
                Math.max(pos1.method_10264(), pos2.method_10264()) + 1,
                Math.max(pos1.method_10260(), pos2.method_10260()) + 1
        );
    }
}
