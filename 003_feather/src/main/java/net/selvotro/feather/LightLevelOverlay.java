/*
 * Draws light-level markers on top of solid blocks near the player, and keeps the set of items
 * that can make those markers appear. A client tick listener throttles its work by pollRateTicks
 * and refreshes skyDarkenLevel. It then prunes lightSections and rescans the chunk sections inside
 * the frustum, filling lightSections with LightSample values through scanSection and
 * addLightSample. A render callback draws every stored sample with the renderer of the chosen
 * OverlayType, but only while shouldShowOverlay allows it. The selected items live in two parallel
 * sets that toggleItem and loadSelection update together, and saveSelection writes them as JSON
 * through ItemLocationAdapter.
 */
package net.selvotro.feather;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.awt.Color;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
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
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4076;
import net.minecraft.class_4604;
import net.minecraft.class_7923;

import org.joml.Matrix4fStack;

@Singleton
@FeatherModule(
    type = ModuleType.LIGHT_LEVEL_OVERLAY,
    info = @ModuleMetadata(
        nameKey = "feather.modulename.lightleveloverlay",
        descriptionKey = "feather.moduledescription.lightleveloverlay",
        iconUrl = "https://assets.feathercdn.net/game/mods/lightleveloverlay.svg",
        tags = {}
    )
)
public class LightLevelOverlay extends Module<LightLevelOverlay.LightLevelOverlaySettings> {

    // ItemEntry values are read and written by ItemLocationAdapter instead of by field reflection,
    // so the saved file holds one small object per selected entry.
    private static final Gson GSON =
        new GsonBuilder().registerTypeAdapter(ItemEntry.class, new ItemLocationAdapter())
            .create();


    // light samples of each scanned chunk section
    private Map<class_4076, List<LightSample>> lightSections = new HashMap<>();

    // chunk section positions within render distance that might be visible
    private Set<class_4076> visibleSections = new HashSet<>();

    private final class_310 client;
    private final KeybindHandler keybindManager;
    private final TaskScheduler taskExecutor;
    // Points to light_overlay_items.json under the injected misc directory; saveSelection writes
    // this file and loadSelection reads it.
    private final File itemsFile;

    @Inject
    LightLevelOverlay(
        class_310 client, @MiscDirQualifier Path allModsDir,
        KeybindHandler keybindManager,
        TaskScheduler taskExecutor
    ) {
        this.client = client;
        this.keybindManager = keybindManager;
        this.taskExecutor = taskExecutor;

        this.itemsFile = allModsDir.resolve("light_overlay_items.json").toFile();
    }

    // Pairs an item with a display name. location holds the item's registry id as a string and is
    // the only field used by equals and hashCode, so two entries for the same item are equal
    // whatever their names, and only one of them is kept in selectedEntries.
    public static class ItemEntry {

        public final class_1792 item;
        public final String name;

        public final String location;

        public ItemEntry(class_1792 item, String name) {
            this.item = item;
            this.name = name;
            this.location = getItemId(item).toString();
        }

        /**
         * Parses the namespaced id and looks the item up once for each argument of the delegated
         * constructor; the name is taken from a fresh one-item stack through describeStack.
         */
        public ItemEntry(String namespacedId) {
            this(
                lookupItem(class_2960.method_60654(namespacedId)),
                describeStack(
                    new class_1799(lookupItem(class_2960.method_60654(namespacedId)))
                )
            );
        }

        private static class_2960 getItemId(class_1792 item) {
            return class_7923.field_41178.method_10221(item);
        }

        private static class_1792 lookupItem(class_2960 id) {
            return ItemStackUtil.getItemById(id);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof ItemEntry)) return false;
            return location.equals(((ItemEntry) o).location);
        }

        @Override
        public int hashCode() {
            return location.hashCode();
        }
    }


    // Holds every item the registry stream yields except air, filled by onEnable. A Vector is
    // used, so its methods are synchronized.
    public final List<ItemEntry> items = new Vector<>();
    // Maps each item in items to its entry; onEnable fills it right after items.
    private final Map<class_1792, ItemEntry> itemsByItem = new HashMap<>();

    private final Set<ItemEntry> selectedEntries = new HashSet<>();
    // Holds the items of selectedEntries, so isItemSelected can test a held item directly. Every
    // change this class makes to selectedEntries also updates this set.
    private final Set<class_1792> selectedItems = new HashSet<>();

    public Set<ItemEntry> getSelectedEntries() {
        return selectedEntries;
    }

    public List<ItemEntry> getItems() {
        return items;
    }

    /**
     * Toggle an item in the selected list
     */
    public void toggleItem(ItemEntry it) {
        // Set.add returns false when the entry is already present, so this branch deselects it.
        // Otherwise the entry has just been added, and its item joins selectedItems.
        if (!this.selectedEntries.add(it)) {
            selectedItems.remove(it.item);
            selectedEntries.remove(it);
        } else {
            selectedEntries.add(it);
            selectedItems.add(it.item);
        }

        // The save is queued on the main thread, and the returned 0 only fits the supplier shape.
        // Each toggle rewrites the whole file.
        taskExecutor.supplyOnMainThread(
            () -> {
                saveSelection();
                return 0;
            }
        );
    }

    /**
     * Try to read in list of saved items. if none exists, the current selection is kept.
     */
    public void loadSelection() {
        // With no file the current selection stays as it is. Any read or parse exception is
        // ignored and keeps the current selection.
        if (itemsFile.exists()) {
            try {
                // The anonymous TypeToken subclass captures the full generic type Set<ItemEntry>,
                // so each element goes through ItemLocationAdapter.
                Set<ItemEntry> entries = ResourceLoader
                    .fromFile(itemsFile)
                    .readJson(GSON, new TypeToken<Set<ItemEntry>>() {
                    }.getType());

                // A file whose content is JSON null gets here with entries null, so both sets end
                // up empty.
                selectedEntries.clear();
                selectedItems.clear();

                if (entries != null) {
                    selectedEntries.addAll(entries);
                    for (ItemEntry entry : entries) {
                        selectedItems.add(entry.item);
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Write selected item into json file.
     * Will overwrite completely.
     */
    public void saveSelection() {
        // Creates the misc directory if it is missing before the write; the result of mkdirs is
        // not checked.
        itemsFile.getParentFile().mkdirs();
        ResourceLoader.fromFile(itemsFile)
            .asWriter()
            .write(GSON.toJson(selectedEntries, new TypeToken<Set<ItemEntry>>() {
            }.getType()));
    }

    public boolean isItemSelected(class_1792 item) {
        return selectedItems.contains(item);
    }

    // Strips one leading "[", one trailing "]" and the first "Uncraftable " found anywhere in the
    // stack's name text; for example, "[Stone]" becomes "Stone".
    static String describeStack(class_1799 itemStack) {
        return itemStack.method_7954().getString()
            .replaceFirst("^\\[", "")
            .replaceFirst("]$", "")
            .replaceFirst("Uncraftable ", "");
    }

    // when true, the overlay is shown regardless of the held items. toggled by the keybind.
    private boolean enabled = true;

    /**
     * Client ticks counted since the last scan.
     * Updates are throttled over ticks.
     */
    private int tickCounter = 0;

    /**
     * Amount by which sky light is currently darkened by time of day and weather.
     */
    private int skyDarkenLevel = 0;

    @Override
    public void onEnable() {
        // Acts only in the END phase. A scan happens once tickCounter exceeds pollRateTicks, so
        // with the default 2 the counter goes 1, 2, 3 and the scan runs on the third tick, giving
        // one scan every pollRateTicks + 1 ticks.
        TickEvents.tickListeners.register(phase -> {
            if (phase != TickPhase.END) return;

            if (!isEnabled()) return;

            class_1657 player = client.field_1724;

            // if not in game, reset light sections.
            if (player == null) {
                visibleSections.clear();
                lightSections.clear();
                return;
            }

            tickCounter++;

            if (tickCounter <= settings.pollRateTicks) return;
            // The counter is reset before the frustum check, so a tick that finds no frustum still
            // waits a full interval before the next try.
            tickCounter = 0;

            // for spawning warning
            skyDarkenLevel = computeSkyDarken();

            // used to determine which sections may be visible
            class_4604 frustum = ((FrustumProvider) client.field_1769).feather$getFrustum();

            if (frustum == null) return;

            // regather the rendered sections
            pruneSections();
            scanVisibleSections(frustum, player.field_6002, client.field_1724);
        });

        GlobalInjector.getInstance(RenderGraphExecutor.class)
            .addCallback(RenderPhase.WORLD_AFTER_TRANSLUCENCY, ((context, stack) -> {
                if (!isEnabled()) return;
                if (!shouldShowOverlay()) return;

                // The two pushes are undone by popStack and popPose at the end, in reverse order,
                // so the camera translation does not carry into later callbacks.
                RenderMatrices.pushMatrix(new Matrix4fStack(32));
                RenderMatrices.pushStack();
                // render relative to the camera position
                class_243 cameraPos = class_310.method_1551().field_1773.method_19418().method_19326();
                // Negating the camera position makes block coordinates camera-relative; with the
                // camera at x = 100.5, a sample at x = 101 is drawn at 0.5.
                RenderMatrices.translateDouble(-cameraPos.field_1352, -cameraPos.field_1351, -cameraPos.field_1350);

                for (Map.Entry<class_4076, List<LightSample>> entry : lightSections.entrySet()) {
                    for (LightSample sample : entry.getValue()) {
                        settings.overlayType.inst.render(
                            sample.position.method_10263(),
                            sample.position.method_10264() + 1,
                            sample.position.method_10260(),
                            sample.lightLevel,
                            sample.color,
                            sample.safe,
                            sample.offset
                        );
                    }
                }

                RenderMatrices.popStack();
                RenderMatrices.popPose();
            }));

        // toggle the overlay with the keybind
        keybindManager.addKeybind(() -> settings.keybind, () -> {
            // Flips the always-show flag; while it is false, showing the overlay depends on the
            // held items in shouldShowOverlay.
            if (!isEnabled()) return;

            enabled = !enabled;
        });

        loadSelection();

        // Builds one entry per registry item. Air maps to null and is removed just below, so items
        // never contains air.
        List<ItemEntry> sorted = class_7923.field_41178.method_10220().map(it -> {
            class_2960 itemLoc = class_7923.field_41178.method_10221(it);

            // air cannot do anything
            if (it == class_1802.field_8162) return null;

            ItemEntry entry = new ItemEntry(it, describeStack(new class_1799(it)));

            return entry;
        }).collect(Collectors.toList());

        sorted.removeIf(it -> it == null);

        items.addAll(sorted);

        for (ItemEntry it : items) {
            itemsByItem.put(it.item, it);
        }

        keybindManager.addKeybind(() -> settings.holdingScreenKeybind, () -> {
            if (!isEnabled()) return;

            class_310.method_1551().method_1507(new SearchableListScreen(this));
        });

        // opens the item screen when requested by name
        ButtonEvents.listeners.register(action -> {
            if (!isEnabled()) {
                return;
            }

            if (action.equals("lightleveloverlay")) {
                class_310.method_1551().method_1507(
                    new SearchableListScreen(this));
            }
        });

        // Starts in always-show mode only when the toggle keybind has no keys. With a binding, the
        // overlay starts hidden until it is toggled or triggered by a held item.
        enabled = settings.keybind.getKeys().length == 0;
    }

    // Checks run in a fixed order and the first match wins: no player, the always-show flag, a
    // selected main-hand item, the pickaxe option through ItemPlacementUtil.canPlaceOnAir, and
    // then the light-source option. Once activateHoldingLightSource is on, its answer is returned
    // directly.
    public boolean shouldShowOverlay() {
        class_1657 player = client.field_1724;

        if (player == null) return false;

        if (enabled) {
            return true;
        }

        class_1799 mainHandStack = player.method_6047();
        class_1792 mainHand = mainHandStack.method_7909();

        if (isItemSelected(mainHand)) {
            return true;
        }

        if (settings.activateHoldingPickaxe && ItemPlacementUtil.canPlaceOnAir(mainHandStack)) {
            return true;
        }

        if (settings.activateHoldingLightSource) {
            boolean offHandPlacesBlockThatIsALightSource = false;
            boolean mainHandPlacesBlockThatIsALightSource = false;

            // An item counts as a light source when it is a class_1747 whose block's default state
            // gives a method_26213() value above 0; a value of 14 counts and 0 does not.
            if (player.method_6079().method_7909() instanceof class_1747) {
                class_1747 f = (class_1747) player.method_6079().method_7909();
                offHandPlacesBlockThatIsALightSource = f.method_7711().method_9564().method_26213() > 0;
            }

            if (mainHand instanceof class_1747) {
                class_1747 f = (class_1747) mainHand;
                mainHandPlacesBlockThatIsALightSource = f.method_7711().method_9564().method_26213() > 0;
            }

            boolean result;

            // With offhand-only set, a qualifying main-hand item is ignored even though it was
            // checked above.
            if (settings.holdingLightSourceOffhandOnly) {
                result = offHandPlacesBlockThatIsALightSource;
            } else {
                result = mainHandPlacesBlockThatIsALightSource || offHandPlacesBlockThatIsALightSource;
            }

            return result;
        }

        return false;
    }

    /**
     * Adds a light sample for the block at pos if it is solid and the block above is not.
     */
    public void addLightSample(List<LightSample> list, class_1937 world, class_2338 pos) {

        if (!world.method_8320(pos).method_26234(world, pos)) {
            return;
        }

        // Light is read at the position above pos, the open space the render callback draws the
        // marker in, not at the solid block itself.
        class_2338 offset = pos.method_10084();
        class_2680 state = world.method_8320(offset);

        if (state.method_26234(world, offset)) {
            return;
        }

        double yOffset = 0;

        // if the block above spans the whole x/z area, raise the marker by its height
        boolean simpleMaxOffset = false;

        // An empty shape leaves simpleMaxOffset false and yOffset at 0, so method_1107 is only
        // called on a non-empty shape. A shape whose bounds measure 1 by 1 on x and z adds its
        // method_17940 value; a narrower shape adds nothing.
        class_265 voxelshape = state.method_26201();
        if (!voxelshape.method_1110()) {
            class_238 aabb = voxelshape.method_1107();
            simpleMaxOffset = aabb.method_17939() == 1 && aabb.method_17941() == 1;
        }

        if (simpleMaxOffset) {
            yOffset += voxelshape.method_1107().method_17940();
        }

        int blockLight = world.method_8314(class_1944.field_9282, offset);
        int skyLight = world.method_8314(class_1944.field_9284, offset);

        int lightLevel = getLightLevel(blockLight, skyLight);

        // safe is true when the level is at or below dangerLightLevel (default 7), so level 7
        // gives true and 8 gives false. Static color mode then forces it to true for every sample.
        boolean safe = lightLevel <= settings.dangerLightLevel;

        if (settings.colorType == LightLevelOverlaySettings.ColorType.STATIC_TYPE) {
            safe = true;
        }

        int color = getColor(lightLevel, blockLight, skyLight);

        list.add(new LightSample(pos, lightLevel, color, safe, yOffset));
    }

    /**
     * Samples every block of the given section.
     */
    public void scanSection(class_1937 w, class_4076 section) {
        // computeIfAbsent reuses a list that pruneSections kept and emptied, or creates one with
        // room for 512 samples. Samples are appended, never replaced.
        List<LightSample> list = lightSections.computeIfAbsent(section, k -> new ArrayList<>(16 * 16 * 2));

        int sectionX = section.method_19527();
        int sectionY = section.method_19528();
        int sectionZ = section.method_19529();

        int maxSectionX = section.method_19530();
        int maxSectionY = section.method_19531();
        int maxSectionZ = section.method_19532();

        // Bounds are inclusive on all three axes, so a minimum of 0 and a maximum of 15 give 16
        // positions per axis and 4096 addLightSample calls per section.
        for (int x = sectionX; x <= maxSectionX; ++x) {
            for (int y = sectionY; y <= maxSectionY; ++y) {
                for (int z = sectionZ; z <= maxSectionZ; ++z) {
                    addLightSample(list, w, new class_2338(x, y, z));
                }
            }
        }
    }

    // merge sky and block light level to one if needed
    public int getLightLevel(int blockLight, int skyLight) {
        // Example with countSkyDarken on and skyDarkenLevel 11: skyLight 15 becomes 4, so with
        // blockLight 6, BOTH returns 6, SKY returns 4 and BLOCK returns 6. The subtraction has no
        // lower bound, so skyLight 5 gives -6 in SKY mode.
        int sky = skyLight;

        if (settings.countSkyDarken) {
            sky = skyLight - skyDarkenLevel;
        }

        if (settings.lightType == LightLevelOverlaySettings.LightType.BLOCK) {
            return blockLight;
        } else if (settings.lightType == LightLevelOverlaySettings.LightType.SKY) {
            return sky;
        }

        return Math.max(blockLight, sky);
    }

    public void scanVisibleSections(class_4604 frustum, class_1937 world, class_1657 player) {
        // Offsets run from -(maxDist - 1) to maxDist - 1 on both axes around the player's chunk.
        // maxDist 2 covers a 3 x 3 square of chunks, 1 covers only the player's chunk, and 0 scans
        // nothing.
        class_1923 mc = player.method_31476();

        // Rebuilt from scratch here, after pruneSections has already used the previous contents.
        visibleSections.clear();

        // dist extends away from center. 1 is minimum
        int maxDist = getMaxDistance();

        for (int playerChunkX = -maxDist + 1; playerChunkX < maxDist; playerChunkX++) {
            for (int playerChunkZ = -maxDist + 1; playerChunkZ < maxDist; playerChunkZ++) {
                class_1923 chunkPos = new class_1923(playerChunkX + mc.field_9181, playerChunkZ + mc.field_9180);

                // Walks method_32890() vertical indexes starting at method_32891(), and samples a
                // section only if it passes the frustum test.
                for (int chunkSection = 0; chunkSection < world.method_32890(); chunkSection++) {
                    class_4076 sectionpos = class_4076.method_18681(chunkPos, world.method_32891() + chunkSection);

                    // The test box runs from the method_19767() position shifted by -1 to the one
                    // shifted by +16, and boxBetween adds 1 to the upper corner. The box therefore
                    // spans 18 blocks per axis, with a one-block margin all round.
                    if (frustum.method_23093(
                        boxBetween(
                            sectionpos.method_19767().method_10069(-1, -1, -1),
                            sectionpos.method_19767().method_10069(16, 16, 16)
                        )
                    )) {
                        visibleSections.add(sectionpos);
                        scanSection(world, sectionpos);
                    }
                }
            }
        }
    }

    // Takes the smaller of the module setting (at most 16) and the client's method_38521() value.
    public int getMaxDistance() {
        return Math.min(settings.maxDistanceChunks, client.field_1690.method_38521());
    }

    /**
     * Dont scan more chunk sections than needed
     */
    public void pruneSections() {
        // The entries are copied into a list first, so removing from lightSections inside the loop
        // does not disturb the iteration. Sections absent from the last scan are dropped; the rest
        // keep their list object but are emptied for the next scan to refill.
        for (Map.Entry<class_4076, List<LightSample>> entry : lightSections.entrySet().stream().collect(Collectors.toList())) {
            class_4076 pos = entry.getKey();

            List<LightSample> samples = entry.getValue();

            if (!visibleSections.contains(pos)) {
                lightSections.remove(pos);
            } else {
                samples.clear();
            }
        }
    }

    /**
     * Computes how much sky light is darkened by time of day, rain and thunder.
     */
    public int computeSkyDarken() {
        if (client.field_1724 == null) return 0;

        class_1937 world = client.field_1724.field_6002;

        double rainFactor = 1.0D - (double) (world.method_8430(1.0F) * 5.0F) / 16.0D;
        double thunderFactor = 1.0D - (double) (world.method_8478(1.0F) * 5.0F) / 16.0D;

        // The result is 11 * (1 - (0.5 + 2c) * rainFactor * thunderFactor), truncated toward zero,
        // where c is the class_3532.method_15350 term and each factor is 1 - 5v/16 for its world
        // value v. With both world values at 0, c = 0.25 gives 0 and c = -0.25 gives 11. With c =
        // 0.25 and the method_8430 value at 1, rainFactor is 0.6875 and the result is 3.
        return (int) (
            (1.0D
                - (0.5D
                + 2.0D * class_3532.method_15350(class_3532.method_15362(world.method_30274(1.0F) * ((float) Math.PI * 2F)), -0.25D, 0.25D))
                * rainFactor
                * thunderFactor)
                * 11.0D);

    }

    public int getColor(int lightLevel, int blockLight, int skyLight) {
        // t is the distance above dangerLightLevel as a fraction of the span up to
        // safestLightLevel, floored at 0 and capped at 1. With danger 7 and safest 15, level 11
        // gives 4 / 8 = 0.5, and any level at or below 7 gives 0.
        if (settings.colorType == LightLevelOverlaySettings.ColorType.SAFE_UNSAFE_GRADIENT) {
            float t = Math.min(
                Math.max(lightLevel - settings.dangerLightLevel, 0) / (
                    (float) settings.safestLightLevel - settings.dangerLightLevel
                ), 1f
            );

            return ColorUtil.blendColors(settings.dangerColor, settings.safeColor, t).getRGB();
        } else if (settings.colorType == LightLevelOverlaySettings.ColorType.STATIC_TYPE) {
            // def unsafe
            if (lightLevel <= settings.dangerLightLevel) {
                return settings.dangerColor.getRGB();
            }

            // warning
            if (blockLight <= settings.dangerAtNightLevel) {
                return settings.dangerAtNightColor.getRGB();
            }

            // spawners will keep spawning in light
            if (lightLevel <= settings.spawnerUnsafeLevel) {
                return settings.spawnerUnsafeColor.getRGB();
            }

            return settings.safeColor.getRGB();
        }
        // Reached only for a colorType outside the two handled values, such as null.
        return -1;
    }

    // Takes the smaller and larger coordinate on each axis and adds 1 to the upper corner so both
    // end blocks lie inside. Argument order does not matter, and two equal positions give a 1 x 1
    // x 1 box.
    public static class_238 boxBetween(class_2338 v, class_2338 v2) {
        return new class_238(
            Math.min(v.method_10263(), v2.method_10263()),
            Math.min(v.method_10264(), v2.method_10264()),
            Math.min(v.method_10260(), v2.method_10260()),

            Math.max(v.method_10263(), v2.method_10263()) + 1,
            Math.max(v.method_10264(), v2.method_10264()) + 1,
            Math.max(v.method_10260(), v2.method_10260()) + 1
        );
    }

    // Result of one addLightSample call, holding everything the render callback passes to the
    // marker renderer; all fields are final.
    public static class LightSample {

        public final int lightLevel;
        public final boolean safe;
        public final int color;

        public final class_2338 position;
        // height of the block above, the marker is raised by it
        public final double offset;

        public LightSample(class_2338 position, int lightLevel, int color, boolean safe, double offset) {
            this.lightLevel = lightLevel;
            this.color = color;
            this.safe = safe;

            this.position = position;
            this.offset = offset;
        }
    }



    /**
     * Settings of the light level overlay.
     */
    @ConfigScreen(
        screen = @ScreenSpec(
            id = "lightleveloverlay",
            nameKey = "feather.modules.lightleveloverlay.holdingScreen",
            iconUrl = "https://assets.feathercdn.net/game/mods/lightleveloverlay.svg",
            order = 3
        )
    )
    public static class LightLevelOverlaySettings extends ModuleConfig2 {

        /**
         * Heading entries, not options; the Position indexes form the groups 0 to 5, 10 to 15 and
         * 20 to 29.
         */
        @Position(index = 0)
        public ModInfo activationTitle = new ModInfo("feather.titles.lightleveloverlay.activation");

        /**
         * When this combination has no keys, onEnable starts the overlay in always-show mode.
         */
        @Option(
            key = "keybind",
            nameKey = "feather.commonterm.keybind",
            defaultValue = "0",
            position = @Position(index = 1)
        )
        public KeyCombination keybind;

        @Option(
            key = "holdingScreen",
            nameKey = "feather.modules.lightleveloverlay.holdingScreen",
            defaultValue = "0",
            position = @Position(index = 2)
        )
        public KeyCombination holdingScreenKeybind;

        @Option(
            key = "activateHoldingLightSource",
            nameKey = "feather.modules.lightleveloverlay.activateHoldingLightSource",
            defaultValue = "false",
            position = @Position(index = 3)
        )
        public boolean activateHoldingLightSource;

        @Option(
            key = "holdingLightSourceOffhandOnly",
            nameKey = "feather.modules.lightleveloverlay.holdingLightSourceOffhandOnly",
            defaultValue = "false",
            position = @Position(index = 4),
            dependency = @Dependency(key = "activateHoldingLightSource")
        )
        public boolean holdingLightSourceOffhandOnly;

        @Option(
            key = "activateHoldingPickaxe",
            nameKey = "feather.modules.lightleveloverlay.activateHoldingPickaxe",
            defaultValue = "false",
            position = @Position(index = 5)
        )
        public boolean activateHoldingPickaxe;

        @Position(index = 10)
        public ModInfo generalTitle = new ModInfo("feather.titles.general");

        @Option(
            key = "type",
            nameKey = "feather.commonterm.type",
            defaultValue = "number",
            position = @Position(index = 11)
        )
        public OverlayType overlayType;

        /**
         * No minimum is declared; a value of 0 makes scanVisibleSections scan no chunks.
         */
        @Option(
            key = "maxDistanceChunks",
            nameKey = "feather.modules.lightleveloverlay.maxDistanceChunks",
            defaultValue = "2",
            position = @Position(index = 12)
        )
        @Range(max = 16)
        public int maxDistanceChunks;

        /**
         * The minimum of 1 means a scan runs at most every second tick, because the tick listener
         * scans only once its counter exceeds this value.
         */
        @Option(
            key = "pollRateTicks",
            nameKey = "feather.modules.lightleveloverlay.pollRateTicks",
            defaultValue = "2",
            position = @Position(index = 13)
        )
        @Range(min = 1, max = 20)
        public int pollRateTicks;

        @Option(
            key = "lightType",
            nameKey = "feather.modules.lightleveloverlay.lightType",
            defaultValue = "both",
            position = @Position(index = 14)
        )
        public LightType lightType;

        /**
         * When true, getLightLevel subtracts skyDarkenLevel from sky light before choosing or
         * combining.
         */
        @Option(
            key = "countSkyDarken",
            nameKey = "feather.modules.lightleveloverlay.countSkyDarken",
            defaultValue = "true",
            position = @Position(index = 15)
        )
        public boolean countSkyDarken;

        @Position(index = 20)
        public ModInfo colorTitle = new ModInfo("feather.titles.color");

        @Option(
            key = "colorType",
            nameKey = "feather.modules.lightleveloverlay.colorType",
            defaultValue = "safe_unsafe_gradient",
            position = @Position(index = 21)
        )
        public ColorType colorType;

        @Option(
            key = "dangerLightLevel",
            nameKey = "feather.modules.lightleveloverlay.dangerLightLevel",
            defaultValue = "7",
            position = @Position(index = 22)
        )
        @Range(min = 0, max = 15)
        public int dangerLightLevel;//used for both modes

        @Option(
            key = "dangerColor",
            nameKey = "feather.modules.lightleveloverlay.dangerColor",
            defaultValue = "255/0/0",
            position = @Position(index = 23)

        )
        public Color dangerColor;//used for both modes

        /**
         * getColor compares this with raw block light, not with the combined level.
         */
        @Option(
            key = "dangerAtNightLevel",
            nameKey = "feather.modules.lightleveloverlay.dangerAtNightLevel",
            defaultValue = "7",
            position = @Position(index = 24),
            dependency = @Dependency(key = "colorType", value = "static_type")
        )
        @Range(min = 0, max = 15)
        public int dangerAtNightLevel;// static mode

        @Option(
            key = "dangerAtNightColor",
            nameKey = "feather.modules.lightleveloverlay.dangerAtNightColor",
            defaultValue = "255/125/0",
            position = @Position(index = 25),
            dependency = @Dependency(key = "colorType", value = "static_type")
        )
        public Color dangerAtNightColor;// static mode

        @Option(
            key = "spawnerUnsafeLevel",
            nameKey = "feather.modules.lightleveloverlay.spawnerUnsafeLevel",
            defaultValue = "12",
            position = @Position(index = 26),
            dependency = @Dependency(key = "colorType", value = "static_type")
        )
        @Range(min = 0, max = 15)
        public int spawnerUnsafeLevel;//static mode

        @Option(
            key = "spawnerUnsafeColor",
            nameKey = "feather.modules.lightleveloverlay.spawnerUnsafeColor",
            defaultValue = "55/0/255",
            position = @Position(index = 27),
            dependency = @Dependency(key = "colorType", value = "static_type")
        )
        public Color spawnerUnsafeColor;//static mode

        /**
         * Sets the upper end of the gradient span that starts at dangerLightLevel in getColor.
         */
        @Option(
            key = "safestLightLevel",
            nameKey = "feather.modules.lightleveloverlay.safestLightLevel",
            defaultValue = "15",
            position = @Position(index = 28)
        )
        @Range(min = 1, max = 15)
        public int safestLightLevel;//gradient only

        @Option(
            key = "safeColor",
            nameKey = "feather.modules.lightleveloverlay.safeColor",
            defaultValue = "0/255/0",
            position = @Position(index = 29)
        )
        public Color safeColor;//used for both modes


        /**
         * Selects what getLightLevel returns: block light, the possibly darkened sky light, or the
         * larger of the two.
         */
        public enum LightType {
            @EnumOption(key = "block", nameKey = "feather.commonterm.block")
            BLOCK,
            @EnumOption(key = "sky", nameKey = "feather.commonterm.sky")
            SKY,
            @EnumOption(key = "both", nameKey = "feather.commonterm.both")
            BOTH
        }

        public enum ColorType {
            @EnumOption(key = "safe_unsafe_gradient",
                nameKey = "feather.modules.lightleveloverlay.colortype.safeunsafegradient")
            SAFE_UNSAFE_GRADIENT,
            @EnumOption(key = "static_type",
                nameKey = "feather.commonterm.static")
            STATIC_TYPE
        }
    }
}
