/*
 * Lets the player mark items whose stacks are protected from being dropped, and saves that choice
 * as JSON in the misc directory. On initialize it fills the entry list from the registry once and
 * loads the saved selection. It then registers a keybind and a selection event that open
 * SuggestionScreen, a keybind that toggles the held item, and a slot-render hook that paints a
 * 16×16 highlight over selected stacks. selectedEntries and selectedItems are kept in step by
 * toggleEntry and loadSelection. The shouldBlock methods consult selectedItems.
 */
package net.selvotro.feather;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.awt.Color;
import java.io.File;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.stream.Collectors;

import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1842;
import net.minecraft.class_1844;
import net.minecraft.class_2960;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_9334;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

@Singleton
@ThemeBinding(primaryType = ModuleType.DROP_PREVENTION,
        secondaryType = @ModuleInfo2(
                translationKey = "wish.modulename.dropprevention",
                iconUrl = "https://assets.client.example/assets/game/mods/dropprevention.svg",
                description = "wish.moduledescription.dropprevention",
                keywords = {}
        )
)
public class DropPreventionModule extends ModBase<DropPreventionModule.DropPreventionSettings> {
    @SettingPage(info = @SettingPageInfo(
            id = "dropprevention",
            nameKey = "wish.modules.dropprevention.preventionScreen",
            iconUrl = "https://assets.client.example/assets/game/mods/dropprevention.svg",
            order = 4
    ))
    public static class DropPreventionSettings extends ModuleConfig {

        @Order(value = 0)
        public ModDescriptor general = new ModDescriptor("wish.titles.general");

        @SettingInfo(key = "keybind",
                translationKey = "wish.modules.dropprevention.preventionScreen",
                defaultValue = "0",
                order = @Order(value = 1)
        )
        public KeyCombo toggleKeybind;

        @SettingInfo(key = "entryCount",
                translationKey = "wish.modules.dropprevention.entryCount",
                defaultValue = "5",
                order = @Order(value = 2)
        )
        @Range(max = 12)
        public int entryCount;

        @SettingInfo(key = "slotHighlightColor",
                translationKey = "wish.modules.dropprevention.slotHighlightColor",
                defaultValue = "255/255/255/100",
                order = @Order(value = 3)
        )
        public Color slotHighlightColor;

        @SettingInfo(key = "keybindToggleHeldItem",
                translationKey = "wish.modules.dropprevention.keybindToggleHeldItem",
                defaultValue = "0",
                order = @Order(value = 4)
        )
        public KeyCombo heldItemKeybind;

        @SettingInfo(key = "preventInventoryDrop",
                translationKey = "wish.modules.dropprevention.preventInventoryDrop",
                defaultValue = "true",
                order = @Order(value = 5)
        )
        public boolean preventInventoryDrop;

        @SettingInfo(key = "scrollResistance",
                translationKey = "wish.modules.dropprevention.scrollResistance",
                defaultValue = "2",
                order = @Order(value = 6)
        )
        @Range(min = 0.1, max = 12)
        public double scrollResistance;
    }

    private static final Logger logger = LoggerFactory2.createAllLevelLogger("DropPrevention");

    // ResourceLocationAdapter is registered for ItemEntry, so saving and loading a selection set
    // goes through that adapter for each entry.
    private static final Gson gson = new GsonBuilder()
            .registerTypeAdapter(ItemEntry.class, new ResourceLocationAdapter())
            .create();

    private final KeyBindHandler keyBindRegistry;
    @NotNull
    private final File dataFile;
    private final TaskScheduler scheduler;
    private final MinecraftGuiRenderManager renderManager;

    @Inject
    DropPreventionModule(
            @FeatherPathModule.MiscDir Path miscPath,
            KeyBindHandler keyBindRegistry,
            TaskScheduler scheduler,
            MinecraftGuiRenderManager minecraftRenderManager
    ) {
        this.keyBindRegistry = keyBindRegistry;
        this.scheduler = scheduler;
        // Resolved under the injected misc directory. saveSelection creates its parent directories
        // before writing.
        this.dataFile = miscPath.resolve("drop_prevention.json").toFile();
        this.renderManager = minecraftRenderManager;
    }

    // Pairs a class_1792 value with a display name and its registry id string. Equality and
    // hashing use only the id.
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
            // Parses the identifier twice, once for the item and once for the name. An unknown
            // identifier throws IllegalArgumentException from parseItem.
            this(parseItem(item), DropPreventionModule.getItemName(parseItem(item)));
        }

        private static class_1792 parseItem(String itemIdentifier) {
            // The string is turned into a class_2960 by method_60654 and then resolved by
            // ItemUtil.getItem. A null result becomes an IllegalArgumentException naming the
            // input.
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
            return ItemUtil.getItem(location);
        }

        @Override
        public boolean equals(Object o) {
            // Two entries with the same id are equal even if their names differ, so a set holds at
            // most one entry per id.
            return o instanceof ItemEntry && id.equals(((ItemEntry) o).id);
        }

        @Override
        public int hashCode() {
            return id.hashCode();
        }
    }

    // Filled once by populateItems and exposed directly through the public field and getItems.
    public final List<ItemEntry> items = new Vector<>();

    private final Map<class_1792, ItemEntry> entryByItem = new HashMap<>();

    // The set of selected entries, mirrored by selectedItems. The mirror holds their class_1792
    // values so that isSelected, the render hook and the block checks need no id lookup.
    private final Set<ItemEntry> selectedEntries = new HashSet<>();

    private final Set<class_1792> selectedItems = new HashSet<>();

    public Set<ItemEntry> getSelectedEntries() {
        return selectedEntries;
    }

    public List<ItemEntry> getItems() {
        return items;
    }

    public void toggleEntry(ItemEntry stack) {
        // add returns false when an equal entry (same id) is already present. In that case the
        // entry and its item are removed from both sets; otherwise the item is added to
        // selectedItems.
        boolean added = selectedEntries.add(stack);
        if (!added) {
            selectedItems.remove(stack.item);
            selectedEntries.remove(stack);
        }
        else {
            selectedEntries.add(stack);
            selectedItems.add(stack.item);
        }
        // The whole selection is rewritten on the main thread after every toggle. The task returns
        // 0 only because the submitted lambda must produce a value.
        scheduler.submitToMainThread(() -> {
            saveSelection();
            return 0;
        });
    }

    public void loadSelection() {
        // With no file the selection is left as it is. Any failure while reading or applying the
        // file is swallowed.
        if (dataFile.exists()) {
            try {
                Set<ItemEntry> selected = Sources.fromFile(dataFile).read(gson, new TypeToken<Set<ItemEntry>>() {}.getType());

                selectedEntries.clear();
                if (selected != null) {
                    selectedEntries.addAll(selected);
                }
                for (ItemEntry entry : selected) {
                    selectedItems.add(entry.item);
                }
            }
            catch (Exception ignored) {}
        }
    }

    public void saveSelection() {
        // Writes the full selectedEntries set as JSON, replacing the file's contents, using the
        // same Set<ItemEntry> type token as loading.
        dataFile.getParentFile().mkdirs();
        Sources.fromFile(dataFile)
                .writer()
                .writeString(gson.toJson(selectedEntries, new TypeToken<Set<ItemEntry>>() {}.getType()));
    }

    public boolean isSelected(class_1792 item) {
        return selectedItems.contains(item);
    }

    static String getItemName(class_1792 item) {
        // Strips one leading "[", one trailing "]" and the first "Uncraftable ". For example,
        // "[Uncraftable Potion]" becomes "Uncraftable Potion]", then "Uncraftable Potion", then
        // "Potion".
        return ItemUtil.getItemNameString(item)
                .replaceFirst("^\\[", "")
                .replaceFirst("]$", "")
                .replaceFirst("Uncraftable ", "");
    }

    private static void applyPotion(class_1799 itemStack, String potion, class_1842 effect) {
        class_1842 potionObj = ItemUtil.getPotion(class_2960.method_60654(potion));

        itemStack.method_57379(class_9334.field_49651, new class_1844(class_6880.method_40223(potionObj)));
        itemStack.method_7974(0);
    }

    public boolean isHeldItemSelected() {
        class_1799 selected = InventoryUtil.getMainHandStack();

        // With no main-hand stack, nothing counts as selected.
        if (selected == null)
            return false;

        return selectedItems.contains(selected.method_7909());
    }

    private void populateItems() {
        // The non-empty check makes this a one-time fill. The saved selection is loaded before the
        // registry is walked.
        if (!items.isEmpty())
            return;
        loadSelection();
        List<ItemEntry> items = class_7923.field_41178.method_10220()
                .map(item -> {
                    class_7923.field_41178.method_10221(item);
                    // class_1802.field_8162 is mapped to null and those nulls are removed below,
                    // so it never gets an ItemEntry.
                    if (item == class_1802.field_8162) {
                        return null;
                    }
                    return new ItemEntry(item, getItemName(item));
                })
                .collect(Collectors.toList());
        items.removeIf(x -> x == null);
        this.items.addAll(items);
        // Indexes every entry by its class_1792 value so the held-item keybind can find the entry
        // for a stack.
        for (ItemEntry entry : this.items) {
            entryByItem.put(entry.item, entry);
        }
    }

    @Override
    public void initialize() {
        // Runs before the handlers are registered, so entryByItem is filled when the held-item
        // keybind first fires.
        populateItems();
        keyBindRegistry.register(() -> config.toggleKeybind, () -> {
            if (!isEnabled()) {
                return;
            }
            MinecraftHelper.openScreen(new SuggestionScreen(this, renderManager));
        });

        // Only the id "dropprevention", the same id as the settings page, opens the screen, and
        // only while the module is enabled.
        SelectionListener.SELECTION_EVENT.subscribe((String id) -> {
            if (!isEnabled() || !id.equals("dropprevention")) {
                return;
            }
            MinecraftHelper.openScreen(new SuggestionScreen(this, renderManager));
        });

        keyBindRegistry.register(() -> config.heldItemKeybind, () -> {
            if (!isEnabled()) {
                return;
            }

            class_1799 selected = InventoryUtil.getMainHandStack();

            if (selected == null) {
                return;
            }

            // Items with no entry in entryByItem, such as class_1802.field_8162, are ignored
            // rather than toggled.
            ItemEntry result = entryByItem.get(selected.method_7909());

            if (result == null) {
                return;
            }

            toggleEntry(result);
        });

        SlotRenderListener.slotRenderEventSecondary.subscribe((itemStack, x, y, matrixStack) -> {
            if (!isEnabled()) {
                return;
            }

            // Null stacks and class_1802.field_8162 stacks are skipped before the selection check.
            if (itemStack == null || itemStack.method_7909() == class_1802.field_8162) {
                return;
            }

            if (!selectedItems.contains(itemStack.method_7909())) {
                return;
            }

            // Covers the 16×16 area at the slot's x and y, with z at 0, in the
            // slotHighlightColor's ARGB value from Color.getRGB, using OPAQUE_BLEND and the matrix
            // stack's current transform.
            renderManager.submitRect(
                    new BackgroundRenderCommand(
                            RenderState.OPAQUE_BLEND
                            , matrixStack.createTransform()
                            , x
                            , y
                            , 0f
                            , 16f
                            , 16f
                            , IconFactory.solidColorIcon(config.slotHighlightColor.getRGB())
                    )
            );
        });
    }

    public boolean shouldBlockSlotClick(int slotId, class_1799 stack) {
        // Blocks only when slotId is -999, the module is enabled, preventInventoryDrop is on and
        // the stack's item is selected. shouldBlockDrop applies the same checks without the slot
        // condition.
        return slotId == -999 && isEnabled() && config.preventInventoryDrop && isPreventedStack(stack);
    }

    public boolean shouldBlockDrop(class_1799 stack) {
        return isEnabled() && config.preventInventoryDrop && isPreventedStack(stack);
    }

    private boolean isPreventedStack(class_1799 stack) {
        // A null stack is never prevented.
        return stack != null && selectedItems.contains(stack.method_7909());
    }
}
