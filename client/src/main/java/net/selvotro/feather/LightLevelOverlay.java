/*
 * Marks the blocks around the player where mobs could spawn, by scanning cached sections of the
 * chunks inside the camera frustum and drawing a number, flat tile or cross over each recorded
 * spot. The END-phase tick handler first recomputes the visible chunk set, and every few ticks it
 * rescans a bounded batch of stale sections in round-robin order, prunes old caches and logs
 * timings. The render hook rebuilds the renderer's instances only when the dirty flag is set, the
 * render type changed or the renderer is empty. Results pass from the tick side to the render side
 * through sectionCaches, visibleChunks and dirty. A JSON file stores the items that turn the
 * overlay on when held in the main hand, and a search screen edits that list.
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
import net.minecraft.class_4184;
import net.minecraft.class_4604;
import net.minecraft.class_7923;

import org.apache.logging.log4j.Logger;

/**
 * Show where you can spawn monsters during the night hours.
 * <p>
 * This implementation does not iterate over all 3D block positions within a
 * square around the player, instead it uses a chunk section based cache.
 * Also this implementation does not recompute the cache every tick, instead
 * it uses a staggered approach.
 */
@Singleton
@ThemeBinding(
        primaryType = ModuleType.LIGHT_LEVEL_OVERLAY,
        secondaryType = @ModuleInfo2(
                translationKey = "wish.modulename.lightleveloverlay",
                iconUrl = "https://assets.client.example/assets/game/mods/lightleveloverlay.svg",
                description = "wish.moduledescription.lightleveloverlay",
                dependencies = {}
        )
)
public class LightLevelOverlay extends ModBase<LightLevelOverlay.Settings> {

    private static final Logger logger = LoggerFactory2.createAllLevelLogger("LightLevelOverlay");

    private static final Gson gson = new GsonBuilder().registerTypeAdapter(ItemEntry.class, new ResourceLocationTypeAdapter()).create();

    // Scan results keyed by section position, written by updateSections and pruneStaleCaches and
    // read by renderOverlay and logStats; a concurrent map lets the render pass iterate while
    // entries are added or removed.
    private final Map<class_4076, ChunkSectionCache> sectionCaches = new ConcurrentHashMap<>();
    // Replaced as a whole by updateVisibleChunks and never changed after it is published, so
    // readers copy the reference into a local and use one consistent set.
    private volatile Set<class_1923> visibleChunks = Collections.emptySet();
    private int tickCounter = 0;
    private int skyDarkenLevel = 0;

    // Set whenever scan results or the visible set change, and cleared only by renderOverlay when
    // it starts a rebuild.
    private volatile boolean dirty = false;
    private int visibleChunkCount = 0;
    // Starts as null, so it differs from any configured render type and the first render always
    // rebuilds.
    private OverlayType2 lastOverlayType = null;  // Track overlay type changes

    // Polling configuration
    private static final int FAST_POLL_TICKS = 20;  // Polls per full pass during catchup
    // Also the fixed stale age in updateSections: a section scanned more than 40 ticks ago is
    // polled again.
    private static final int SLOW_POLL_TICKS = 40;  // Polls per full pass during maintenance
    private static final int MIN_SECTIONS_PER_TICK = 8;
    // If more than this share of sections is stale, updateSections aims to cover every section in
    // FAST_POLL_TICKS polls instead of SLOW_POLL_TICKS.
    private static final float CATCHUP_RATIO = 0.1f;  // 10% threshold for catchup mode

    // Stats for logging
    private int staleSections = 0;
    private int totalSections = 0;
    // Index into cachedChunks where the next poll starts; reset to 0 whenever the chunk list is
    // rebuilt.
    private int pollCursor = 0;
    // Ordered copy of visibleChunks used for round-robin polling, because a set has no stable
    // index for the cursor.
    private List<class_1923> cachedChunks = new ArrayList<>();
    // One reusable position for scanSection, so the scan does not allocate per block; anything
    // that keeps a position must not keep this object.
    private final class_2338.class_2339 mutablePos = new class_2338.class_2339();

    // Timing metrics (nanoseconds)
    private final SlidingWindowCounter visibilityTimer = new SlidingWindowCounter(60);
    private final SlidingWindowCounter pollTimer = new SlidingWindowCounter(60);
    private final SlidingWindowCounter renderTimer = new SlidingWindowCounter(60);
    private int debugCounter = 0;

    private final class_310 client;
    private final KeyBindHandler keyBindings;
    private final TaskScheduler scheduler;
    private final File configFile;
    private final LightOverlayRenderer renderer;
    private final LightOverlayAtlas atlas;


    // Holds the spawn spots found in one section and the tick of its last scan, which decides when
    // the section is stale.
    static class ChunkSectionCache {
        /**
         * Cleared and refilled in place on each rescan, while the render pass may be iterating it.
         */
        final List<LightSource> lights = new CopyOnWriteArrayList<>();  // Thread-safe list
        volatile long lastUpdateTick = 0;
        volatile boolean dirty = false;

        void markUpdated(long tick) {
            this.lastUpdateTick = tick;
            this.dirty = true;
        }

        /**
         * Uses strict greater-than: with maxAge 40, a section scanned at tick 100 is still fresh
         * at 140 and stale from 141.
         */
        boolean isStale(long currentTick, int maxAge) {
            return (currentTick - lastUpdateTick) > maxAge;
        }
    }

    // Manual on/off state flipped by the toggle keybind; initialize overwrites it based on whether
    // that keybind has keys.
    private boolean enabled = true;

    @Inject
    LightLevelOverlay(class_310 minecraft, @FeatherPathModule.MiscDir Path miscPath, KeyBindHandler keyBindRegistry,
                      TaskScheduler scheduler, LightOverlayRenderer instancedRenderer, LightOverlayAtlas atlas) {
        this.client = minecraft;
        this.keyBindings = keyBindRegistry;
        this.scheduler = scheduler;
        // The selection file lives in the injected misc directory; saveSelection creates missing
        // parent directories.
        this.configFile = miscPath.resolve("light_overlay_items.json").toFile();
        this.renderer = instancedRenderer;
        this.atlas = atlas;
    }

    // One selectable item with its display name and its registry id as text, listed in the search
    // screen and stored in the selection file.
    public static class ItemEntry {
        public final class_1792 item;
        public final String name;
        public final String id;

        public ItemEntry(class_1792 item, String name) {
            this.item = item;
            this.name = name;
            this.id = getItemId(item).toString();
        }

        public ItemEntry(String item) {
            // Throws IllegalArgumentException through resolveItem when the identifier names no
            // known item, so an entry is never built with a null item.
            this(resolveItem(item), describeItem(resolveItem(item)));
        }

        private static class_1792 resolveItem(String itemIdentifier) {
            class_1792 item = lookupItem(class_2960.method_60654(itemIdentifier));
            if (item == null) {
                throw new IllegalArgumentException("Unknown item: " + itemIdentifier);
            }
            return item;
        }

        private static class_2960 getItemId(class_1792 item) {
            class_2960 location = class_7923.field_41178.method_10221(item);
            return location;
        }

        private static class_1792 lookupItem(class_2960 location) {
            class_1792 item = ItemUtil.getItem(location);
            return item;
        }
    }

    public final List<ItemEntry> items = new Vector<>();
    private final Map<class_1792, ItemEntry> itemMap = new HashMap<>();
    private final Set<ItemEntry> selectedItems = new HashSet<>();
    private final Set<class_1792> selectedItemTypes = new HashSet<>();

    public Set<ItemEntry> getSelectedItems() {
        return selectedItems;
    }

    public List<ItemEntry> getItems() {
        return items;
    }

    // Selection is tracked twice: selectedItemTypes for fast lookups by item and selectedItems for
    // the entries that are saved; both must change together.
    public void toggleSelection(final ItemEntry stack) {
        // add returns false when the item type is already selected, which turns the call into a
        // deselect. Saving runs on the main thread through the scheduler.
        boolean added = selectedItemTypes.add(stack.item);
        if (!added) {
            selectedItemTypes.remove(stack.item);
            // Removes every entry with the same item, not only the passed object, so duplicate
            // entries for one item cannot survive a deselect.
            selectedItems.removeIf(entry -> entry.item == stack.item);
        } else {
            selectedItems.add(stack);
        }
        scheduler.submitToMainThread(() -> {
            saveSelection();
            return 0;
        });
    }

    // Reads the saved set through the Gson instance with the ItemEntry adapter. When the file is
    // missing nothing changes. Any read or parse error is swallowed before the clear calls run, so
    // the previous selection stays. A file that yields null clears both sets.
    @SuppressWarnings("unchecked")
    public void loadSelection() {
        if (this.configFile.exists()) {
            try {
                Set<ItemEntry> selected = (Set<ItemEntry>) Sources.fromFile(this.configFile)
                        .read(LightLevelOverlay.gson, new TypeToken<Set<ItemEntry>>() {
                        }.getType());

                this.selectedItems.clear();
                this.selectedItemTypes.clear();
                if (selected != null) {
                    this.selectedItems.addAll(selected);
                    // Rebuilds the item-type set from the loaded entries so isSelected agrees with
                    // the saved selection.
                    for (ItemEntry entry : selected) {
                        this.selectedItemTypes.add(entry.item);
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    // Writes the whole selectedItems set, replacing the file's content, in the format set by the
    // adapter registered on gson.
    public void saveSelection() {
        this.configFile.getParentFile().mkdirs();
        Sources.fromFile(this.configFile)
                .writer()
                .writeString(LightLevelOverlay.gson.toJson(selectedItems, new TypeToken<Set<ItemEntry>>() {
                }.getType()));
    }

    // Checks by item, so any stack of a selected item counts no matter which entry selected it.
    public boolean isSelected(class_1792 item) {
        return selectedItemTypes.contains(item);
    }

    // Trims the display name: for example "[Stone]" becomes "Stone", and the first "Uncraftable "
    // is removed.
    static String describeItem(final class_1792 stack) {
        return ItemUtil.getItemNameString(stack)
                .replaceFirst("^\\[", "")
                .replaceFirst("]$", "")
                .replaceFirst("Uncraftable ", "");
    }

    // Fills items and itemMap once; the non-empty guard makes later calls do nothing. The saved
    // selection is loaded first, before the search screen can be opened.
    private void populateItems() {
        if (!this.items.isEmpty()) {
            return;
        }

        loadSelection();

        List<ItemEntry> items = class_7923.field_41178.method_10220()
                .map(item -> {
                    class_7923.field_41178.method_10221(item);
                    // Skip air
                    if (item == class_1802.field_8162) {
                        // Air is mapped to null here and those nulls are removed after collecting,
                        // since a stream map step cannot drop elements.
                        return null;
                    }
                    return new ItemEntry(item, describeItem(item));
                })
                .collect(Collectors.toList());
        items.removeIf(element -> element == null);

        this.items.addAll(items);

        for (ItemEntry entry : this.items) {
            this.itemMap.put(entry.item, entry);
        }
    }


    // Registers the tick handler, the render hook, both keybinds and the screen-open listener,
    // then fills the item list and sets the starting toggle state.
    @Override
    public void initialize() {
        TickEvents.TICK_LISTENERS.register(phase -> {
            if (phase != TickEvents.Phase.END) return;

            if (!isEnabled3()) {
                renderer.setEnabled(false);
                return;
            }
            class_1657 player = client.field_1724;
            // Without a player, all cached sections are dropped and dirty is set, so the next
            // world starts empty and the first render rebuilds.
            if (player == null) {
                sectionCaches.clear();
                this.dirty = true;
                renderer.setEnabled(false);
                return;
            }

            renderer.setEnabled(isActive());

            // tickCounter counts ticks since the last poll; for example, with pollRateTicks 2 it
            // reaches 3 on the third tick, so a poll runs every pollRateTicks + 1 ticks.
            tickCounter++;
            class_4604 frustum = ((FrustumHolder) client.field_1769).feather$getFrustum();
            // Without a frustum, visibility and polling are skipped for this tick, but tickCounter
            // has already moved on.
            if (frustum == null) {
                return;
            }

            // Update every tick
            long visibilityStart = System.nanoTime();
            // Runs before the poll so updateSections resyncs its chunk list against this tick's
            // visible set.
            updateVisibleChunks(frustum, player.field_6002, player);
            this.visibilityTimer.add(System.nanoTime() - visibilityStart);

            // Update cache at the specified interval
            if (tickCounter > config.pollRateTicks) {
                tickCounter = 0;
                // Sky darkening is sampled once per poll and used by effectiveLight for every
                // block scanned in that poll.
                this.skyDarkenLevel = this.getSkyDarken();

                long pollStart = System.nanoTime();
                updateSections(player.field_6002, player);
                this.pollTimer.add(System.nanoTime() - pollStart);
            }

            // Prune stale section caches periodically
            if (tickCounter % 100 == 0) {
                // tickCounter is reset to 0 when a poll runs, so this check holds on each poll
                // tick.
                pruneStaleCaches();
            }

            // Performance logging every 60 ticks (~3 seconds)
            this.debugCounter++;
            // Counts only ticks that got past the frustum check; logStats itself prints only in
            // dev mode.
            if (this.debugCounter >= 60) {
                this.debugCounter = 0;
                logStats();
            }
        });

        Events3.worldAfterSetup.register((ctx) -> {
            if (!isEnabled3()) {
                return;
            }

            // The render hook recomputes activity each frame, so holding or dropping a triggering
            // item takes effect before the next tick.
            boolean overlayEnabled = isActive();
            this.renderer.setEnabled(overlayEnabled);

            if (!overlayEnabled) {
                // Clears uploaded instances while inactive; because the renderer then has no
                // instances, renderOverlay rebuilds on the next active frame even if dirty is
                // false.
                if (this.renderer.hasInstances()) {
                    this.renderer.resetFrame();
                    this.renderer.markDirty();
                }
                return;
            }

            class_4184 camera = MinecraftHelper.getCamera();
            class_243 position = camera.method_71156();
            renderOverlay(ctx, position);
        });

        this.keyBindings.register(() -> this.config.keybind, () -> {
            if (!isEnabled3()) {
                return;
            }
            // The toggle only flips the manual flag; holding a selected or configured item can
            // still activate the overlay while this is false.
            enabled = !enabled;
        });

        populateItems();

        // Keybind for the holding screen
        this.keyBindings.register(() -> this.config.holdingScreenKeybind, () -> {
            if (!isEnabled3()) {
                return;
            }
            MinecraftHelper.openScreen(new LightLevelSearchOverlay(this));
        });

        SelectionListener.SELECTION_EVENT.register(selection -> {
            // The string matches the Settings page id, so selecting that page opens the same
            // search screen as the holding-screen keybind.
            if (isEnabled3() && selection.equals("lightleveloverlay")) {
                MinecraftHelper.openScreen(new LightLevelSearchOverlay(this));
            }
        });

        // With no toggle key bound, the overlay starts on and stays on; with a key bound, it
        // starts off until the key is pressed.
        enabled = (this.config.keybind.getKeys()).length == 0;
    }

    // Checks in order: manual flag, main-hand item in the selection, the pickaxe option via
    // BlockItemChecks, then the held light-source option. The first match wins, and false is
    // returned without a player.
    public boolean isActive() {
        class_1657 player = this.client.field_1724;
        if (player == null) {
            return false;
        }
        if (enabled) {
            return true;
        }
        class_1799 stackMainhand = player.method_6047();
        class_1792 itemMainhand = stackMainhand.method_7909();
        if (isSelected(itemMainhand)) {
            return true;
        }
        if (this.config.activateHoldingPickaxe && BlockItemChecks.isFirstBlockItem(stackMainhand)) {
            return true;
        }

        if (this.config.activateHoldingLightSource) {
            boolean offhandLit = false;
            boolean mainhandLit = false;
            class_1792 itemOffhand = player.method_6079().method_7909();

            // A hand counts as lit when it holds a block item whose block state gives method_26213
            // above zero; other items never count.
            if (itemOffhand instanceof class_1747 offhandBlockItem) {
                offhandLit = offhandBlockItem.method_7711().method_9564().method_26213() > 0;
            }
            if (itemMainhand instanceof class_1747 mainhandBlockItem) {
                mainhandLit = mainhandBlockItem.method_7711().method_9564().method_26213() > 0;
            }
            // In offhand-only mode a lit main hand is ignored, for example a lit block in the main
            // hand and an empty offhand gives false.
            if (this.config.holdingLightSourceOffhandOnly) {
                return offhandLit;
            } else {
                return (mainhandLit || offhandLit);
            }
        }
        return false;
    }

    /**
     * If there is a valid spot in {@code pos} within {@code world} a new {@link LightSource} should be recorded in {@code cacheToAdd}
     *
     * @param cacheToAdd list to add the collected {@link LightSource} to
     * @param world      world to check
     * @param pos        pos to check
     */
    public void collectLight(List<LightSource> cacheToAdd, class_1937 world, class_2338 pos) {

        // Returns early unless method_26234 holds for the state at pos, and again if it also holds
        // for the position directly above, so only positions where it holds below but not above
        // are recorded.
        class_2680 state = world.method_8320(pos);
        if (!state.method_26234(world, pos)) {
            return;
        }

        class_2338 above = pos.method_10084();
        class_2680 state2 = world.method_8320(above);
        if (state2.method_26234(world, above)) {
            return;
        }

        double renderOffset = 0.0D;
        boolean topFaceFull = false;

        // When the shape of the block above is not empty and its bounds measure exactly 1.0 on
        // both checked extents, the marker is lifted by the bounds value from method_17940.
        class_265 interactionShape = state2.method_26201();
        if (!interactionShape.method_1110()) {
            class_238 interactionBounds = interactionShape.method_1107();
            topFaceFull = interactionBounds.method_17939() == 1.0D && interactionBounds.method_17941() == 1.0D;
        }

        if (topFaceFull) {
            renderOffset += interactionShape.method_1107().method_17940();
        }

        // Light is read at the position above, where a mob would stand, not at pos itself.
        int blockLight = world.method_8314(class_1944.field_9282, above);
        int skyLight = world.method_8314(class_1944.field_9284, above);

        int internalLightLevel = effectiveLight(blockLight, skyLight);

        boolean inDanger = internalLightLevel <= this.config.dangerLightLevel;
        // In the static color mode every spot counts as in danger, so the cross render type draws
        // all recorded spots there.
        if (this.config.colorType == Settings.ColorType2.STATIC_TYPE) {
            inDanger = true;
        }

        // The position is taken from method_10062 rather than kept as pos, since pos may be the
        // shared mutablePos that scanSection rewrites on each step.
        cacheToAdd.add(new LightSource(
                pos.method_10062(),
                internalLightLevel,
                colorFor(internalLightLevel, blockLight, skyLight),
                inDanger,
                renderOffset
        ));
    }

    /**
     * Checks every block position within the {@code section}
     * whether it is valid for mob spawns, adds those positions to {@code entry}
     *
     * @param level   level to check positions in
     * @param pos     section in which the check should happen
     * @param entry the {@link ChunkSectionCache} objects to add the {@link LightSource} to
     */
    private void scanSection(class_1937 level, class_4076 pos, ChunkSectionCache entry) {

        // All bounds are inclusive, and every position in the section is passed through
        // collectLight into entry.lights. The caller clears the list first.
        int minX = pos.method_19527();
        int minY = pos.method_19528();
        int minZ = pos.method_19529();
        int maxX = pos.method_19530();
        int maxY = pos.method_19531();
        int maxZ = pos.method_19532();


        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    mutablePos.method_10103(x, y, z);
                    collectLight(entry.lights, level, mutablePos);
                }
            }
        }
    }

    /**
     * Combines block and sky light according to the configured light type.
     *
     * @param blockLight block light at the position
     * @param skyLight   sky light at the position
     * @return effective light level
     */
    public int effectiveLight(int blockLight, int skyLight) {
        // Example with countSkyDarken on, skyDarkenLevel 4, block light 3 and sky light 15: sky
        // becomes 11, BLOCK gives 3, SKY gives 11 and BOTH gives max(3, 11) = 11.
        if (this.config.countSkyDarken) {
            skyLight -= this.skyDarkenLevel;
        }
        if (this.config.lightType == LightLevelOverlay.Settings.LightType.BLOCK) {
            return blockLight;
        } else if (this.config.lightType == LightLevelOverlay.Settings.LightType.SKY) {
            return skyLight;
        } else {
            return Math.max(blockLight, skyLight);
        }
    }

    /**
     * Check every frame which chunks are within the frustum
     * This ensures we only cache chunks the player can see
     */
    private void updateVisibleChunks(class_4604 frustum, class_1937 level, class_1657 player) {
        // Checks a square of chunks centred on the player's chunk: with radius 2, offsets -1 to 1
        // give 3 × 3 = 9 chunks, each tested against the frustum.
        class_1923 plrChunkPos = player.method_31476();
        int chunkDist = getEffectiveRadius();
        // Both height bounds come from the level, each multiplied by 16, and the chunk box spans
        // all of that range.
        int minY = level.method_32891() * 16;
        int maxY = minY + level.method_32890() * 16;

        Set<class_1923> newVisibleChunks = new HashSet<>();

        for (int x = -chunkDist + 1; x < chunkDist; x++) {
            for (int z = -chunkDist + 1; z < chunkDist; z++) {
                class_1923 chunk = new class_1923(x + plrChunkPos.field_9181, z + plrChunkPos.field_9180);
                // The box is widened by one block on the lower horizontal sides and two on the
                // upper ones, and by one block below and above, so chunks at the frustum edge are
                // not dropped too soon.
                class_238 chunkAABB = new class_238(chunk.method_8326() - 1, minY - 1, chunk.method_8328() - 1,
                        chunk.method_8327() + 2, maxY + 1, chunk.method_8329() + 2);

                if (frustum.method_23093(chunkAABB)) {
                    newVisibleChunks.add(chunk);
                }
            }
        }

        // Set equality avoids marking dirty on ticks where the same chunks stay visible.
        if (!newVisibleChunks.equals(visibleChunks)) {
            visibleChunks = newVisibleChunks;
            dirty = true;
            visibleChunkCount = newVisibleChunks.size();
        }
    }


    /**
     * Round-robin polling of stale sections with adaptive throughput
     * Uses bounded number of sections per tick with fast/slow modes
     */
    private void updateSections(class_1937 level, class_1657 player) {
        // currentTick comes from client.field_1687, or is 0 without it; staleness and pruning
        // compare against this value.
        long currentTick = client.field_1687 != null ? client.field_1687.method_75260() : 0;
        int staleThreshold = SLOW_POLL_TICKS;

        // Check for chunk set changes: resync list and reset cursor
        Set<class_1923> chunks = visibleChunks;
        // Same size and containment means the same set, so the list and cursor are kept, and
        // polling resumes where it stopped.
        if (cachedChunks.size() != chunks.size() || !chunks.containsAll(cachedChunks)) {
            // Chunk set changed - rebuild cache and reset cursor
            cachedChunks = new ArrayList<>(chunks);
            pollCursor = 0;
        }

        // Early out if no chunks
        if (cachedChunks.isEmpty()) {
            // Reset stats and bail out
            staleSections = 0;
            totalSections = 0;
            return;
        }

        // First pass: count stale and total sections for mode determination
        int staleCount = 0;
        int totalCount = 0;
        for (class_1923 chunkPos : cachedChunks) {
            // Chunks that fail method_8393 are skipped in both passes, so their sections are
            // neither counted nor scanned.
            if (!level.method_8393(chunkPos.field_9181, chunkPos.field_9180)) {
                continue;
            }

            // Sections above the one holding the highest sampled block are not counted or scanned.
            int maxBlockY = findChunkMaxY(level, chunkPos);
            int maxSectionY = class_4076.method_18675(maxBlockY);
            int minSectionY = level.method_32891();

            for (int sectionY = minSectionY; sectionY <= maxSectionY; sectionY++) {
                totalCount++;
                class_4076 section = class_4076.method_18681(chunkPos, sectionY);
                ChunkSectionCache entry = sectionCaches.get(section);

                // Section is stale if missing or too old
                if (entry == null || entry.isStale(currentTick, staleThreshold)) {
                    staleCount++;
                }
            }
        }

        // Update stats
        staleSections = staleCount;
        totalSections = totalCount;

        // Determine mode based on stale ratio
        float staleRatio = totalCount > 0 ? (float) staleCount / (float) totalCount : 0f;
        // Example: 300 sections with 50 stale gives a ratio of about 0.17, above 0.1, so
        // targetTicks is 20.
        int targetTicks = staleRatio > CATCHUP_RATIO ? FAST_POLL_TICKS : SLOW_POLL_TICKS;

        // Calculate adaptive sections per tick with minimum throughput
        int maxSectionsPerTick = Math.max(MIN_SECTIONS_PER_TICK, (totalCount + targetTicks - 1) / targetTicks);

        // Round-robin: continue from cursor position
        int sectionsPolled = 0;
        int chunksVisited = 0;
        int numChunks = cachedChunks.size();

        // Each chunk is visited at most once per call, starting at the cursor and wrapping, and
        // the loop stops once the budget is spent.
        while (sectionsPolled < maxSectionsPerTick && chunksVisited < numChunks) {
            // Calculate actual chunk index with wrap-around
            int chunkIndex = (pollCursor + chunksVisited) % numChunks;
            class_1923 chunkPos = cachedChunks.get(chunkIndex);
            // The chunk counts as visited before its sections are checked, so a chunk where the
            // budget ran out is passed over by the cursor and its remaining stale sections wait
            // for the next wrap.
            chunksVisited++;

            if (!level.method_8393(chunkPos.field_9181, chunkPos.field_9180)) {
                continue;
            }

            int maxBlockY = findChunkMaxY(level, chunkPos);
            int maxSectionY = class_4076.method_18675(maxBlockY);
            int minSectionY = level.method_32891();

            for (int sectionY = minSectionY; sectionY <= maxSectionY; sectionY++) {
                if (sectionsPolled >= maxSectionsPerTick) {
                    break;
                }

                class_4076 section = class_4076.method_18681(chunkPos, sectionY);
                ChunkSectionCache entry = sectionCaches.get(section);

                // Repoll if missing or stale
                if (entry == null || entry.isStale(currentTick, staleThreshold)) {
                    if (entry == null) {
                        entry = new ChunkSectionCache();
                        sectionCaches.put(section, entry);
                    }

                    // Clear and repoll section
                    entry.lights.clear();
                    scanSection(level, section, entry);
                    entry.markUpdated(currentTick);
                    // Each rescan sets dirty, so the render pass rebuilds even if the spots found
                    // did not change.
                    dirty = true;

                    sectionsPolled++;
                }
            }
        }

        // Advance cursor to next chunk after the last one we visited
        if (numChunks > 0) {
            // Example: cursor 5, 4 chunks visited, 7 chunks in the list gives (5 + 4) % 7 = 2.
            pollCursor = (pollCursor + chunksVisited) % numChunks;
        } else {
            pollCursor = 0;  // Reset if no chunks
        }
    }

    /**
     * Find the highest block Y in a chunk using height map samples
     */
    private int findChunkMaxY(class_1937 level, class_1923 chunkPos) {
        // Starts at the level's minimum height multiplied by 16, which is also the result for a
        // missing chunk or a chunk whose samples are all lower.
        int maxY = level.method_32891() * 16;

        class_2818 chunk = level.method_8497(chunkPos.field_9181, chunkPos.field_9180);
        if (chunk == null) {
            return maxY;
        }

        // Sample four corners + center to find max height
        int[] sampleX = {0, 8, 15, 0, 15};
        int[] sampleZ = {0, 8, 15, 15, 0};

        for (int i = 0; i < sampleX.length; i++) {
            int height = chunk.method_12005(class_2902.class_2903.field_13202, sampleX[i], sampleZ[i]);
            if (height > maxY) {
                maxY = height;
            }
        }

        return maxY;
    }


    /**
     * @return chunk radius to scan: the configured maximum, capped by the view distance
     */
    public int getEffectiveRadius() {
        // Example: maxDistanceChunks 8 with a client value of 5 gives a radius of 5.
        return Math.min(this.config.maxDistanceChunks, this.client.field_1690.method_38521());
    }


    /**
     * Remove section caches for chunks that are no longer visible and not recently updated
     * Uses lastUpdateTick rather than access frequency
     */
    public void pruneStaleCaches() {
        long currentTick = client.field_1687 != null ? client.field_1687.method_75260() : 0;
        // 40 × 5 = 200 ticks: a cache outside the visible chunks is kept until more than 200 ticks
        // have passed since its last scan.
        int maxInvisibleAge = SLOW_POLL_TICKS * 5;  // Keep invisible sections for 5x poll interval

        Set<class_1923> chunks = visibleChunks;
        // Removes entries from the live concurrent map; each removal sets dirty, so the render
        // pass drops those spots too.
        sectionCaches.entrySet().removeIf(entry -> {
            class_4076 section = entry.getKey();
            class_1923 chunk = new class_1923(section.method_18674(), section.method_18687());

            // Don't prune visible chunks
            if (chunks.contains(chunk)) {
                return false;
            }

            // Prune if not updated recently
            ChunkSectionCache cacheEntry = entry.getValue();
            if (cacheEntry.isStale(currentTick, maxInvisibleAge)) {
                dirty = true;
                return true;
            }

            return false;
        });
    }

    /**
     * Effective sky light "darkening" of the player's level
     *
     * @return darkening value, or 0 without a player or level.
     * <code>effective sky light=actual sky light - sky light darkening</code>
     */
    public int getSkyDarken() {
        // Guards on both player and level, so polling with neither uses a darkening of 0.
        class_1657 player = this.client.field_1724;
        if (player == null) {
            return 0;
        }
        class_1937 level = player.field_6002;
        if (level == null) {
            return 0;
        }
        return level.method_8594();
    }

    /**
     * Determine which color a light source should have in regards with {@link Settings#colorType} (danger,safe,etc.)
     *
     * @param lightLevel (effective) light level at the position of the mob
     * @return color for the light source
     */
    public int colorFor(int lightLevel, int blockLight, int skyLight) {
        // Gradient example: danger 7, safest 15 and light 11 give 4 / 8 = 0.5, halfway between the
        // danger and safe colors. Light at or below 7 gives 0, and 15 or more is capped at 1.
        if (this.config.colorType == Settings.ColorType2.SAFE_UNSAFE_GRADIENT) {
            int modLightLevel = Math.max(lightLevel - this.config.dangerLightLevel, 0);
            float denominator = (float) this.config.safestLightLevel - this.config.dangerLightLevel;
            // If safestLightLevel is not above dangerLightLevel, the denominator is zero or
            // negative and every spot gets the full safe color.
            float progress = denominator > 0.0F ? Math.min((float) modLightLevel / denominator, 1.0F) : 1.0F;
            return ColorUtil.blendColors(this.config.dangerColor, this.config.safeColor, progress).getRGB();
        } else if (this.config.colorType == Settings.ColorType2.STATIC_TYPE) {
            // Checks run in order, and the first match wins: light at or below the danger level,
            // then block light alone at or below the night level, then the spawner level, else
            // safe.
            if (lightLevel <= this.config.dangerLightLevel) {
                return this.config.dangerColor.getRGB();
            } else if (blockLight <= this.config.dangerAtNightLevel) {
                return this.config.dangerAtNightColor.getRGB();
            } else if (lightLevel <= this.config.spawnerUnsafeLevel) {
                return this.config.spawnerUnsafeColor.getRGB();
            } else {
                return this.config.safeColor.getRGB();
            }
        }
        // Returned only when colorType matches neither branch.
        return -1;
    }

    /**
     * Render cached light sources with instanced rendering
     */
    private void renderOverlay(ComponentHolder2 ctx, class_243 cameraPosition) {
        // Stores each recorded spot in the visible chunks as one renderer instance. Work is
        // skipped when nothing changed and instances already exist.
        long renderStart = System.nanoTime();

        // Always update camera position first
        this.renderer.setCameraPosition(
                (float) cameraPosition.field_1352,
                (float) cameraPosition.field_1351,
                (float) cameraPosition.field_1350
        );

        // Check if overlay type changed (forces rebuild even if lights haven't changed)
        boolean overlayTypeChanged = this.config.renderType != lastOverlayType;
        boolean needsRebuild = this.dirty || overlayTypeChanged;
        boolean hasContent = this.renderer.hasInstances();

        // Early out: no rebuild needed and the renderer already has content
        if (!needsRebuild && hasContent) {
            this.renderTimer.add(System.nanoTime() - renderStart);
            return;
        }

        if (WishFlags.isDevMode()) {
            LoggerFactory2.DevConsole.debugFormatted("LightOverlay", "Rebuild: dirty=%b typeChanged=%b hasContent=%b",
                    this.dirty, overlayTypeChanged, hasContent);
        }

        // Track overlay type and clear dirty flag
        this.lastOverlayType = this.config.renderType;
        // dirty is cleared before the rebuild reads the caches, so any change flagged after this
        // point causes another rebuild on a later frame.
        this.dirty = false;

        // Reset frame
        this.renderer.resetFrame();

        boolean isBillboard = this.config.renderType == OverlayType2.NUMBER;
        boolean isCross = this.config.renderType == OverlayType2.CROSS;

        // Numbers float 1.5 above the block, while flat markers sit 0.01 above its top; for
        // example, a spot at y 64 with no offset draws a flat marker at 65.01.
        float yOffset = isBillboard ? 1.5f : 1.01f;
        Set<class_1923> chunks = visibleChunks;

        for (Map.Entry<class_4076, ChunkSectionCache> mapEntry : sectionCaches.entrySet()) {
            class_4076 section = mapEntry.getKey();
            class_1923 chunk = new class_1923(section.method_18674(), section.method_18687());

            // Skip if chunk not visible
            if (!chunks.contains(chunk)) {
                continue;
            }

            ChunkSectionCache entry = mapEntry.getValue();
            for (LightSource info : entry.lights) {
                // Cross overlay only renders in danger areas
                if (isCross && !info.inDanger) {
                    continue;
                }

                // Calculate render position
                float x = (float) info.pos.method_10263() + 0.5f;
                float y = (float) (info.pos.method_10264() + yOffset + info.renderOffset);
                float z = (float) info.pos.method_10260() + 0.5f;

                int atlasIndex = atlasIndex(info);

                if (isBillboard) {
                    this.renderer.addBillboard(x, y, z, atlasIndex);
                } else {
                    this.renderer.addFlat(x, y, z, atlasIndex);
                }
            }
        }

        // Mark renderer dirty so the new instances are uploaded
        this.renderer.markDirty();

        // Record render timing
        this.renderTimer.add(System.nanoTime() - renderStart);
    }

    /**
     * Log performance stats (only in dev mode)
     */
    private void logStats() {
        // Both counts come from the latest updateSections call, so the mode shown matches that
        // poll's mode choice.
        if (!WishFlags.isDevMode()) {
            return;
        }

        Set<class_1923> chunks = visibleChunks;
        int visibleSections = 0;
        int totalInstances = 0;

        // Counts only cached sections in the current visible chunks; cached sections still waiting
        // to be pruned are left out.
        for (Map.Entry<class_4076, ChunkSectionCache> mapEntry : sectionCaches.entrySet()) {
            class_4076 section = mapEntry.getKey();
            class_1923 chunk = new class_1923(section.method_18674(), section.method_18687());
            if (chunks.contains(chunk)) {
                visibleSections++;
                totalInstances += mapEntry.getValue().lights.size();
            }
        }

        float staleRatio = totalSections > 0 ? (float) staleSections / (float) totalSections : 0f;
        String mode = staleRatio > CATCHUP_RATIO ? "CATCHUP" : "MAINTAIN";

        LoggerFactory2.DevConsole.logFormatted("LightOverlay",
                "vis=%.2fμs poll=%.2fμs render=%.2fμs | chunks=%d sections=%d/%d stale=%d (%.1f%% %s) instances=%d",
                this.visibilityTimer.getAverageMicros(),
                this.pollTimer.getAverageMicros(),
                this.renderTimer.getAverageMicros(),
                chunks.size(),
                visibleSections,
                totalSections,
                staleSections,
                staleRatio * 100f,
                mode,
                totalInstances);
    }

    /**
     * Calculate atlas texture index for a light source
     */
    private int atlasIndex(LightSource info) {
        // NUMBER and other flat types pick a cell by light level in two rows of the atlas, while
        // CROSS uses getCellSize() as its index for every spot.
        switch (this.config.renderType) {
            case NUMBER: {
                return this.atlas.getTopRowIndex(info.lightLevel);
            }
            case CROSS: {
                return this.atlas.getCellSize();
            }
            default: {
                return this.atlas.getBottomRowIndex(info.lightLevel);
            }
        }
    }

    /**
     * @param a first position
     * @param b second position
     * @return box encompassing the cube spanned by {@code a} and {@code b}
     */
    public static class_238 boundingBox(class_2338 a, class_2338 b) {
        // The box runs from the smaller corner to the larger corner plus one on each axis. For
        // example, (3,5,1) and (1,7,2) give (1,5,1) to (4,8,3).
        return new class_238(
                Math.min(a.method_10263(), b.method_10263()),
                Math.min(a.method_10264(), b.method_10264()),
                Math.min(a.method_10260(), b.method_10260()),
                Math.max(a.method_10263(), b.method_10263()) + 1,
                Math.max(a.method_10264(), b.method_10264()) + 1,
                Math.max(a.method_10260(), b.method_10260()) + 1
        );
    }

    // The page id "lightleveloverlay" is the string the selection listener in initialize matches.
    @SettingPage(info = @SettingPageInfo(
            id = "lightleveloverlay",
            nameKey = "wish.modules.lightleveloverlay.holdingScreen",
            iconUrl = "https://assets.client.example/assets/game/mods/lightleveloverlay.svg",
            order = 3)
    )
    public static class Settings extends ModuleConfig {

        @Order(0)
        public ModDescriptor activationTitle = new ModDescriptor("wish.titles.lightleveloverlay.activation");

        @SettingInfo(
                key = "keybind",
                translationKey = "wish.commonterm.keybind",
                defaultValue = "0",
                order = @Order(1)
        )
        public KeyCombo keybind;

        @SettingInfo(
                key = "holdingScreen",
                translationKey = "wish.modules.lightleveloverlay.holdingScreen",
                defaultValue = "0",
                order = @Order(2)
        )
        public KeyCombo holdingScreenKeybind;

        @SettingInfo(
                key = "activateHoldingLightSource",
                translationKey = "wish.modules.lightleveloverlay.activateHoldingLightSource",
                defaultValue = "false",
                order = @Order(3)
        )
        public boolean activateHoldingLightSource;

        @SettingInfo(
                key = "holdingLightSourceOffhandOnly",
                translationKey = "wish.modules.lightleveloverlay.holdingLightSourceOffhandOnly",
                defaultValue = "false",
                dependsOn = @Dependency(key = "activateHoldingLightSource"),
                order = @Order(4)
        )
        public boolean holdingLightSourceOffhandOnly;

        @SettingInfo(
                key = "activateHoldingPickaxe",
                translationKey = "wish.modules.lightleveloverlay.activateHoldingPickaxe",
                defaultValue = "false",
                order = @Order(5)
        )
        public boolean activateHoldingPickaxe;

        @Order(10)
        public ModDescriptor generalTitle = new ModDescriptor("wish.titles.general");

        @SettingInfo(
                key = "type",
                translationKey = "wish.commonterm.type",
                defaultValue = "number",
                order = @Order(11)
        )
        public OverlayType2 renderType;

        /**
         * Upper bound on the chunk radius; getEffectiveRadius also caps it by the client setting,
         * and the default of 2 covers a 3 × 3 block of chunks.
         */
        @SettingInfo(
                key = "maxDistanceChunks",
                translationKey = "wish.modules.lightleveloverlay.maxDistanceChunks",
                defaultValue = "2",
                order = @Order(12)
        )
        @Range(
                max = 16
        )
        public int maxDistanceChunks;

        /**
         * Polls run every pollRateTicks + 1 ticks, so the default of 2 polls every third tick.
         */
        @SettingInfo(
                key = "pollRateTicks",
                translationKey = "wish.modules.lightleveloverlay.pollRateTicks",
                defaultValue = "2",
                order = @Order(13)
        )
        @Range(
                min = 1,
                max = 20
        )
        public int pollRateTicks;

        @SettingInfo(
                key = "lightType",
                translationKey = "wish.modules.lightleveloverlay.lightType",
                defaultValue = "both",
                order = @Order(14)
        )
        public LightLevelOverlay.Settings.LightType lightType;

        /**
         * When on, the sampled sky darkening is subtracted from sky light before the light type is
         * applied.
         */
        @SettingInfo(
                key = "countSkyDarken",
                translationKey = "wish.modules.lightleveloverlay.countSkyDarken",
                defaultValue = "true",
                order = @Order(15)
        )
        public boolean countSkyDarken;

        @Order(20)
        public ModDescriptor colorTitle = new ModDescriptor("wish.titles.color");

        @SettingInfo(
                key = "colorType",
                translationKey = "wish.modules.lightleveloverlay.colorType",
                defaultValue = "safe_unsafe_gradient",
                order = @Order(21)
        )
        public ColorType2 colorType;

        /**
         * Spots at or below this effective level are marked in danger and mark the low end of the
         * gradient.
         */
        @SettingInfo(
                key = "dangerLightLevel",
                translationKey = "wish.modules.lightleveloverlay.dangerLightLevel",
                defaultValue = "7",
                order = @Order(22)
        )
        @Range(
                min = 0,
                max = 15
        )
        public int dangerLightLevel;

        @SettingInfo(
                key = "dangerColor",
                translationKey = "wish.modules.lightleveloverlay.dangerColor",
                defaultValue = "255/0/0",
                order = @Order(23)
        )
        public Color dangerColor;

        /**
         * Compared with block light only, not effective light, and checked only after the danger
         * level test.
         */
        @SettingInfo(
                key = "dangerAtNightLevel",
                translationKey = "wish.modules.lightleveloverlay.dangerAtNightLevel",
                defaultValue = "7",
                dependsOn = @Dependency(
                        key = "colorType",
                        value = "static_type"
                ),
                order = @Order(24)
        )
        @Range(
                min = 0,
                max = 15
        )
        public int dangerAtNightLevel;

        @SettingInfo(
                key = "dangerAtNightColor",
                translationKey = "wish.modules.lightleveloverlay.dangerAtNightColor",
                defaultValue = "255/125/0",
                dependsOn = @Dependency(
                        key = "colorType",
                        value = "static_type"
                ),
                order = @Order(25)
        )
        public Color dangerAtNightColor;

        @SettingInfo(
                key = "spawnerUnsafeLevel",
                translationKey = "wish.modules.lightleveloverlay.spawnerUnsafeLevel",
                defaultValue = "12",
                dependsOn = @Dependency(
                        key = "colorType",
                        value = "static_type"
                ),
                order = @Order(26)
        )
        @Range(
                min = 0,
                max = 15
        )
        public int spawnerUnsafeLevel;

        @SettingInfo(
                key = "spawnerUnsafeColor",
                translationKey = "wish.modules.lightleveloverlay.spawnerUnsafeColor",
                defaultValue = "55/0/255",
                dependsOn = @Dependency(
                        key = "colorType",
                        value = "static_type"
                ),
                order = @Order(27)
        )
        public Color spawnerUnsafeColor;

        /**
         * High end of the gradient; a minimum of 1 still allows a value at or below
         * dangerLightLevel, which colorFor treats as full safe color.
         */
        @SettingInfo(
                key = "safestLightLevel",
                translationKey = "wish.modules.lightleveloverlay.safestLightLevel",
                defaultValue = "15",
                order = @Order(28)
        )
        @Range(
                min = 1,
                max = 15
        )
        public int safestLightLevel;

        @SettingInfo(
                key = "safeColor",
                translationKey = "wish.modules.lightleveloverlay.safeColor",
                defaultValue = "0/255/0",
                order = @Order(29)
        )
        public Color safeColor;

        /**
         * Selects which light effectiveLight returns; BOTH takes the larger of block and sky
         * light.
         */
        public enum LightType {
            @EnumOption(
                    key = "block",
                    translationKey = "wish.commonterm.block"
            )
            BLOCK,
            @EnumOption(
                    key = "sky",
                    translationKey = "wish.commonterm.sky"
            )
            SKY,
            @EnumOption(
                    key = "both",
                    translationKey = "wish.commonterm.both"
            )
            BOTH
        }

        /**
         * SAFE_UNSAFE_GRADIENT blends by effective light, and STATIC_TYPE picks one of four fixed
         * colors and also marks every spot as in danger.
         */
        public enum ColorType2 {
            @EnumOption(
                    key = "safe_unsafe_gradient",
                    translationKey = "wish.modules.lightleveloverlay.colortype.safeunsafegradient"
            )
            SAFE_UNSAFE_GRADIENT,
            @EnumOption(
                    key = "static_type",
                    translationKey = "wish.commonterm.static"
            )
            STATIC_TYPE
        }
    }

    /**
     * Represents a valid spot to spawn a mob.
     */
    public static class LightSource {
        /**
         * Effective light level chosen by effectiveLight; it selects the atlas cell for number and
         * flat markers.
         */
        public final int lightLevel;
        /**
         * Cross markers skip spots where this is false.
         */
        public final boolean inDanger;
        public final int color;
        public final class_2338 pos;
        /**
         * Extra height added above the flat or billboard offset, taken from the bounds of the
         * block above the spot.
         */
        public final double renderOffset;

        /**
         * @param pos          pos where a mob could spawn
         * @param lightLevel   light level on {@code pos}
         * @param color        color of this light source
         * @param inDanger     true if the light source is a mob spawn risk
         * @param renderOffset vertical offset for rendering
         */
        public LightSource(class_2338 pos, int lightLevel, int color, boolean inDanger, double renderOffset) {
            this.lightLevel = lightLevel;
            this.color = color;
            this.inDanger = inDanger;
            this.pos = pos;
            this.renderOffset = renderOffset;
        }
    }

}
