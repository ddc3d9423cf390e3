/*
 * Hooks into tooltip and HUD render callbacks during initialize(): it shifts scrolled tooltips,
 * draws equipment stat comparisons either inside the tooltip or above it, and swaps the first
 * tooltip line for an animated item header. Stats come from the statistics list, which
 * measureStatsWidth and renderStats walk in the same order with the same 4-pixel gaps so measured
 * and drawn widths agree. A per-item cache of whether an item's rendered image has any visible
 * pixel is filled lazily: getCachedState queues unknown items, the HUD pre-overlay listener drains
 * the queue through ItemReadbackFeature, and a resource reload empties the cache.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.rendergraph.scene.ISceneCollector;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_5632;
import net.minecraft.class_5684;
import net.minecraft.class_8001;
import net.minecraft.class_9334;

import org.apache.logging.log4j.Logger;

@Singleton
@ThemeBinding(primaryType = ModuleType.TOOLTIPS,
        secondaryType = @ModuleInfo2(
                translationKey =
                        "wish.modulename.tooltips", iconUrl = "https://assets.example/assets/game/mods/tooltips.svg",
                description = "wish" + ".moduledescription.tooltips", keywords = {}))
public class TooltipModule extends ModBase<TooltipModule.TooltipSettings> {
    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("Tooltips");
    // Keyed by ItemUtil.hashStack, so stacks that hash alike share one entry; values go from
    // CHECKING to CLEAR or HAS_CONTENT once a readback answers.
    private final Map<Integer, CacheState> stateCache = new ConcurrentHashMap<>();
    // Items waiting for a pixel readback; filled by getCachedState and emptied by the HUD
    // pre-overlay listener.
    private final Queue<class_1799> pendingItems = new ConcurrentLinkedQueue<>();
    private final class_310 minecraft;
    private final PhaseSceneQueue sceneStorage;
    // Holds scroll state between the push in the before-background listener and the pop in the
    // post listener.
    private final TooltipScrollHandler tooltipRenderer = new TooltipScrollHandler();
    public final ItemTooltipEnhancer hooks = new ItemTooltipEnhancer(this);

    // One reused header, rebuilt only when a tooltip is requested for a different stack instance,
    // so repeated calls for the same stack keep the object made with one Platform2.millis() value.
    private AnimatedItemTooltip cachedTooltip = null;

    // The setting's range of 0.5 to 1.5 maps to 0.375 to 1.125; the default 1 gives 0.75.
    public float getEquipmentScale() {
        return (float) config.equipmentTooltipsScale * 0.75f;
    }

    public PhaseSceneQueue getSceneStorage() {
        return sceneStorage;
    }

    // The order here is the left-to-right order of drawn stats; the last lambda on the
    // attack-speed entry is false only at 0.25, and on the harvest-speed entry it is true only
    // above 1.
    public final List<ItemStatDisplay<?>> statistics = Arrays.asList(
            new ItemStatDisplay<>(class_1802.field_8371, "+", ItemData::interfaceGetAttack),
            new ItemStatDisplay<>(class_1802.field_8153, " sec",
                    ItemData::interfaceGetAttackSpeed,
                    (item1, item2) -> item1.interfaceGetAttackSpeed() < item2.interfaceGetAttackSpeed(),
                    item -> item.interfaceGetAttackSpeed() != 0.25f),
            new ItemStatDisplay<>(class_1802.field_8620, ItemData::interfaceGetDurability),
            new ItemStatDisplay<>(class_1802.field_8403, "x",
                    item -> item.interfaceGetHarvestSpeed(item.interfaceGetType()),
                    item -> item.interfaceGetHarvestSpeed(item.interfaceGetType()) > 1),
            new ItemStatDisplay<>(class_1802.field_8523,
                    item -> item.interfaceGetProtection(item.interfaceGetType())),
            new ItemStatDisplay<>(class_1802.field_8058,
                    item -> item.interfaceGetToughness(item.interfaceGetType())));

    @Inject
    TooltipModule(class_310 minecraft, PhaseSceneQueue sceneStorage) {
        this.minecraft = minecraft;
        this.sceneStorage = sceneStorage;
    }

    @Override
    public void initialize() {
        // Runs before the tooltip background; skipped when the module or scrollableTooltips is off
        // or no screen is open.
        TooltipRenderCallback.BEFORE_BACKGROUND.addListener((matrices, itemStack, tooltipX, tooltipY, tooltipWidth, tooltipHeight) -> {
            if (!isEnabled() || !config.scrollableTooltips) {
                return;
            }

            if (MinecraftHelper.getCurrentScreen() == null) {
                return;
            }

            // The scroll is updated from the tooltip's position and height before isScrolled
            // decides whether the offset is pushed.
            tooltipRenderer.updateScroll(minecraft, tooltipX, tooltipY, tooltipHeight);

            if (tooltipRenderer.isScrolled()) {
                tooltipRenderer.pushOffset();
            }
        });

        // Uses the same gates as the before-background listener, so each popOffset pairs with the
        // pushOffset made for the same tooltip.
        TooltipRenderCallback.POST.addListener((matrices, itemStack, tooltipX, tooltipY,
                                                tooltipWidth, tooltipHeight) -> {
            if (!isEnabled() || !config.scrollableTooltips) {
                return;
            }

            if (MinecraftHelper.getCurrentScreen() == null) {
                return;
            }

            if (tooltipRenderer.isScrolled()) {
                tooltipRenderer.popOffset();
            }
        });

        // Separate mode draws the stats above the tooltip here; inline mode is handled in
        // modifyTooltip instead.
        TooltipRenderCallback.AFTER_BACKGROUND.addListener((matrices, itemStack, x, y, width, height) -> {
            if (!isEnabled()) return;

            if (config.equipmentTooltipsEnabled && config.equipmentTooltipsSeparate) {
                renderStats(matrices, itemStack, x, y, width);
            }
        });

        // A resource reload drops every cached visibility result, so items are read back again on
        // their next lookup.
        ReloadListener.reloadEvent.addListener(stateCache::clear);

        // Each pre-overlay pass drains the whole queue; when no ItemReadbackFeature instance is
        // available the queue is left for a later pass.
        HudRenderCallback.OVERLAY_PRE.addListener(matrices -> {
            ItemReadbackFeature readback = GuiceServices.getInstance(ItemReadbackFeature.class);
            if (readback == null) {
                return;
            }
            
            class_1799 itemTextureRequest;
            while((itemTextureRequest = pendingItems.poll()) != null) {
                class_1799 item = itemTextureRequest;
                // The hash is taken now so the callback stores its result under the same key
                // getCachedState marked CHECKING.
                int hash = ItemUtil.hashStack(item);
                readback.requestRawPixels(item, buffer -> {
                    // A null or fully transparent buffer counts as CLEAR.
                    boolean isClear = isEmptyImage(buffer);
                    stateCache.put(hash, isClear ? CacheState.CLEAR : CacheState.HAS_CONTENT);
                }, e -> {
                    // Failure only logs, so the entry stays CHECKING and the item is not queued
                    // again until a reload clears the cache.
                    LOGGER.error("Failed to render " + item);
                });
            }
        });
    }

    // Visibility of an item's rendered image; CHECKING marks a queued item so repeated lookups
    // don't queue it twice.
    enum CacheState {
        CLEAR,
        CHECKING,
        HAS_CONTENT
    }

    // Sums the widths of the stats that pass isNotDefault, plus 4 pixels between neighbours; e.g.
    // shown widths 20, 15 and 10 give 45 + 2*4 = 53, truncated to int.
    public int measureStatsWidth(ItemData stack, float scale) {
        double width = 0;
        int shown = 0;
        for (ItemStatDisplay<?> stat : statistics) {
            if (!stat.isNotDefault(stack)) {
                continue;
            }
            width += stat.measureWidth(stack, scale);
            shown++;
        }
        // Keeps the result at 0 instead of -4 when nothing is shown.
        if (width == 0) return 0;
        width += (shown - 1) * 4;
        return (int) width;
    }

    // Reads the buffer as 4-byte ints from index 0 to its limit and reports true only when no
    // pixel has alpha above 0.
    private boolean isEmptyImage(ByteBuffer image) {
        if (image == null) {
            return true;
        }
        
        // The position is restored in finally, so the caller sees the buffer as it passed it, even
        // after an early return.
        int originalPosition = image.position();
        try {
            image.position(0);
            
            while (image.hasRemaining()) {
                int pixel = image.getInt();
                if (ColorUtil.getAlpha(pixel) > 0) {
                    // Found at least one non-transparent pixel
                    return false;
                }
            }
            
            // All pixels were transparent
            return true;
        } finally {
            image.position(originalPosition);
        }
    }

    // Returns the cached state or, on the first lookup of a hash, queues the item and reports
    // CHECKING until the HUD listener stores the result.
    private CacheState getCachedState(class_1799 item) {
        int hash = ItemUtil.hashStack(item);
        Optional<CacheState> cache = Optional.ofNullable(stateCache.get(hash));
        if (cache.isPresent()) {
            return cache.get();
        } else {
            pendingItems.add(item);
            stateCache.put(hash, CacheState.CHECKING);
            return CacheState.CHECKING;
        }
    }

    // Rebuilds the tooltip as a component list and hands it to the consumer; returns false without
    // calling the consumer when the module or tooltipItemStackIcon is off, and true once the
    // consumer has been called.
    public boolean modifyTooltip(TooltipRenderUtil.TooltipModifier consumer, class_327 font, int x, int y,
                                 class_1799 itemStack, Supplier<List<class_2561>> lazyLoadedList) {
        if (!isEnabled() || !getConfig().tooltipItemStackIcon) return false;

        // The lazy list is built only after the early exit has passed.
        List<class_2561> list = lazyLoadedList.get();
        Optional<class_5632> optional = itemStack.method_32347();
        List<class_5684> components = list.stream().map(class_2561::method_30937) // convert to
                // OrderedText
                .map(class_5684::method_32662).collect(Collectors.toList()); // convert to TooltipComponent
        // The optional extra component goes right after the first line, or first when the text
        // list is empty.
        optional.ifPresent(tooltipComponent -> components.add(components.isEmpty() ? 0 : 1,
                class_5684.method_32663(tooltipComponent)));

        if (!list.isEmpty() && getConfig().tooltipItemStackIcon) {
            // Compared by reference, so an equal but distinct stack builds a new header; the
            // rarity label is translated only when showRarity is on.
            if (cachedTooltip == null || cachedTooltip.stack != itemStack) {
                String rarity = config.showRarity ? TextUtils.translate("wish" +
                        ".commonterm." + itemStack.method_7932().name().toLowerCase()) : null;
                cachedTooltip = new AnimatedItemTooltip(this, itemStack, list.get(0), rarity,
                        Platform2.millis());
            }
            // The header replaces index 0, the component built from list.get(0).
            components.set(0, cachedTooltip);
        }

        // Inline mode: a stat row is inserted under the header, sized to the wider of the widest
        // component and the stats row.
        if (config.equipmentTooltipsEnabled && !config.equipmentTooltipsSeparate) {
            int width = 0;
            for (class_5684 component : components) {
                width = Math.max(width, component.method_32664(minecraft.field_1772));
            }
            // The stack is cast to ItemData, so any stack reaching this point must implement it.
            int equipmentWidth = measureStatsWidth((ItemData) itemStack, getEquipmentScale());
            width = Math.max(width, equipmentWidth);
            // Nothing is inserted when no stat is shown, since measureStatsWidth then returns 0.
            if (equipmentWidth > 0) {
                components.add(1, new TooltipComponent(this, itemStack, width));
            }
        }
        consumer.processModifiedTooltip(font, components, x, y, class_8001.field_41687,
                itemStack.method_58694(class_9334.field_54198));
        return true;
    }

    public enum ColorMode {
        @EnumOption(key = "simple", translationKey = "wish.commonterm.simple") SIMPLE,
        @EnumOption(key = "custom", translationKey = "wish.commonterm.custom") CUSTOM
    }

    // SIMPLE picks the low or high colour by whether the level reaches maxLevel; CUSTOM gives
    // levels 1 to 4 their own colour and anything else colour 5. E.g. level 3 with max 5 gives
    // enchantmentColor3, and level 3 with max 3 gives enchantmentColor5.
    public ChatColor getEnchantmentColor(int enchantmentLevel, int maxLevel) {

        if (config.enchantColorMode == ColorMode.SIMPLE) {
            return enchantmentLevel >= maxLevel ? config.enchantmentHighColor : config.enchantmentLowColor;
        }

        if (enchantmentLevel >= maxLevel) {
            return config.enchantmentColor5;
        }

        return switch (enchantmentLevel) {
            case 1 -> config.enchantmentColor1;
            case 2 -> config.enchantmentColor2;
            case 3 -> config.enchantmentColor3;
            case 4 -> config.enchantmentColor4;
            case 5 -> config.enchantmentColor5;
            default -> config.enchantmentColor5;
        };
    }

    // Draws the shown stats in one row above the tooltip, each marked by comparison with the best
    // same-kind item on the other side of the hotbar boundary.
    public void renderStats(ZLayerMatrixStack matrixStack, class_1799 itemStack, int x, int y, int width) {
        ItemData stack = (ItemData) itemStack;
        InventorySlots playerInventory = InventorySlots.getCurrent();

        int slotNum = findSlotIndex(playerInventory, stack);

        final float scale = getEquipmentScale();

        // Centres the row on the tooltip and nudges it 2 pixels right; e.g. width 100 and a row
        // width of 53 give 50 - 26 + 2 = 26.
        int xOffset = (int) Math.ceil(width / 2.0f);
        xOffset -= measureStatsWidth(stack, scale) / 2;
        xOffset += 2;
        // One collector for the GUI_END phase receives every stat in this row.
        ISceneCollector collector = sceneStorage.createCollector(RenderPhase.GUI_END);
        for (ItemStatDisplay<?> stat : statistics) {
            if (!stat.isNotDefault(stack)) {
                continue;
            }

            ItemData bestCompare = findBestComparison(playerInventory, stack, slotNum, stat);

            // With nothing to compare against, the stat counts as better; when neither item beats
            // the other it is marked neither better nor worse.
            boolean isBetter = bestCompare == null || stat.isBetter(stack, bestCompare);
            boolean isWorse = bestCompare != null && stat.isBetter(bestCompare, stack);

            // Raised one scaled text line plus 2 pixels, and then 3 more, above the tooltip's y.
            stat.render(collector, matrixStack, stack, x + xOffset,
                    y - (Fonts.textHeight(true) + 2) * scale - 3, scale, isBetter,
                    isWorse);

            // Advances by the same width and 4-pixel gap that measureStatsWidth adds, keeping the
            // row in step with the centring above.
            xOffset += stat.measureWidth(stack, scale) + 4;
        }
    }

    // Returns the index of the slot holding this stack, or -1 when there is no inventory or no
    // slot is found.
    private int findSlotIndex(InventorySlots inventory, ItemData stack) {
        if (inventory == null) return -1;
        InterfaceSlot slot = inventory.findSlot(stack);
        return slot != null ? slot.getInterfaceIndex() : -1;
    }

    // Finds the best same-kind item by stat.isBetter among the slots on the other side of index 9
    // from the hovered stack; returns null when there is none or no inventory.
    private ItemData findBestComparison(InventorySlots inventory, ItemData stack,
                                        int currentSlotNum,
                                        ItemStatDisplay<?> stat) {
        if (inventory == null) return null;

        // A stack with no slot (-1) counts as outside the hotbar, so it is compared against hotbar
        // slots only.
        final boolean isInHotbar = currentSlotNum >= 0 && currentSlotNum < 9;
        ItemData best = null;

        for (InterfaceSlot slot : inventory.getSlots()) {
            int slotIndex = slot.getInterfaceIndex();
            final boolean slotInHotbar = slotIndex < 9;

            // One is in the hotbar, the other is not
            if (isInHotbar == slotInHotbar) continue;

            ItemData slotItem = slot.getRawItemInterface();
            if (!stat.isSameKind(stack, slotItem)) continue;

            // A later slot replaces the current best only when isBetter(slotItem, best) holds;
            // otherwise the earlier slot is kept.
            if (best != null && !stat.isBetter(slotItem, best)) continue;

            best = slotItem;
        }

        return best;
    }

    // Settings read through config; dependsOn refers to other settings by their key string, which
    // can differ from the field name, as with tooltipItemStackIcon1 and tooltipModifcations.
    public static class TooltipSettings extends ModuleConfig {
        @Order(value = 0)
        public ModDescriptor generalSettingsTitle =
                new ModDescriptor("wish.titles.generalsettings");

        @SettingInfo(key = "fixTooltips", translationKey =
                "wish.modules.tooltips.fixTooltips", defaultValue = "true",
                order = @Order(value = 1))
        public boolean fixTooltips;

        @SettingInfo(key = "scrollableTooltips", translationKey =
                "wish.modules.tooltips.scrollableTooltips", defaultValue = "true",
                order = @Order(value = 2))
        public boolean scrollableTooltips;

        @Order(value = 10)
        public ModDescriptor equipmentSettingsTitle = new ModDescriptor(
                "wish.titles.equipmenttooltips");

        @SettingInfo(key = "equipmentTooltipsEnabled", translationKey =
                "wish.commonterm.enabled", defaultValue = "false",
                order = @Order(value = 11))
        public boolean equipmentTooltipsEnabled;

        @SettingInfo(key = "equipmentTooltipsSeparate", translationKey =
                "wish" + ".modules.tooltips" + ".equipmentTooltipsSeparate",
                defaultValue = "false",
                dependsOn = @Dependency(key = "equipmentTooltipsEnabled"),
                order = @Order(value = 12))
        public boolean equipmentTooltipsSeparate;

        /**
         * Keeps getEquipmentScale between 0.375 and 1.125.
         */
        @Range(min = 0.5, max = 1.5)
        @SettingInfo(key = "equipmentTooltipsScale",
                defaultValue = "1",
                dependsOn = @Dependency(key = "equipmentTooltipsEnabled"),
                translationKey = "wish.commonterm.scale",
                order = @Order(value = 13))
        public double equipmentTooltipsScale;

        @Order(value = 20)
        public ModDescriptor tooltipIconTitle = new ModDescriptor(
                "wish.modules.tooltips.tooltipItemStackIcon");

        /**
         * The key carries a trailing 1, and the showRarity, easing and duration settings depend on
         * that exact key.
         */
        @SettingInfo(key = "tooltipItemStackIcon1", translationKey =
                "wish.modules.tooltips.tooltipItemStackIcon", defaultValue = "false",
                order = @Order(value = 21))
        public boolean tooltipItemStackIcon;

        @SettingInfo(key = "showRarity",
                translationKey = "wish.modules.tooltips.showRarity",
                dependsOn = @Dependency(key = "tooltipItemStackIcon1"),
                defaultValue = "false",
                order = @Order(value = 22))
        public boolean showRarity;

        @FieldMarker2
        @SettingInfo(key = "tooltipAnimationEasing", translationKey =
                "wish.modules.tooltips.tooltipAnimationEasing",
                dependsOn = @Dependency(key = "tooltipItemStackIcon1"),
                defaultValue = "outElastic", order = @Order(value = 23))
        public EasingFunction tooltipAnimationEasing;

        @SettingInfo(key = "tooltipAnimationDuration", translationKey =
                "wish.modules.tooltips.tooltipAnimationDuration",
                dependsOn = @Dependency(key = "tooltipItemStackIcon1"),
                defaultValue = "1",
                order = @Order(value = 24))
        @Range(min = 0.05, max = 4)
        public double tooltipAnimationDuration;

        @SettingInfo(key = "tooltipArmorStandDisplay2", translationKey =
                "wish.modules.tooltips.tooltipArmorStandDisplay", defaultValue = "false",
                order = @Order(value = 25))
        public boolean tooltipArmorStandDisplay;

        @SettingInfo(key = "tooltipArmorStandAnimationDuration",
                translationKey =
                        "wish.modules.tooltips.tooltipArmorStandAnimationDuration",
                dependsOn = @Dependency(key = "tooltipArmorStandDisplay2"),
                defaultValue = "2",
                order = @Order(value = 26))
        @Range(min = 0.05)
        public double tooltipArmorStandAnimationDuration;

        @Order(value = 50)
        public ModDescriptor modificationsTitle = new ModDescriptor(
                "wish.titles.tooltipModifcations");

        /**
         * The key's spelling differs from the field name; the dependent settings below refer to
         * this key.
         */
        @SettingInfo(key = "tooltipModifcations", translationKey =
                "wish.commonterm.enabled", defaultValue = "true",
                order = @Order(value = 51))
        public boolean tooltipModifications;

        @SettingInfo(key = "tooltipDurability", translationKey =
                "wish.modules.tooltips.tooltipDurability",
                dependsOn = @Dependency(key = "tooltipModifcations"),
                defaultValue = "true",
                order = @Order(value = 52))
        public boolean tooltipDurability;

        @SettingInfo(key = "tooltipEnchantmentModifications",
                translationKey =
                        "wish" + ".modules.tooltips" + ".tooltipEnchantmentModifications",
                dependsOn =
                        @Dependency(key = "tooltipModifcations"),
                defaultValue = "true",
                order = @Order(value = 53))
        public boolean tooltipEnchantmentModifications;

        /**
         * Chooses between the simple low/high colours and the five per-level colours in
         * getEnchantmentColor; the colour settings below depend on its value.
         */
        @SettingInfo(key = "enchantColorMode",
                translationKey =
                        "wish" + ".modules.tooltips.enchantColorMode",
                dependsOn = @Dependency(key = "tooltipModifcations"),
                defaultValue = "simple",
                order = @Order(value = 54))
        public ColorMode enchantColorMode;

        @SettingInfo(key = "enchantmentLowColor",
                translationKey =
                        "wish" + ".modules.tooltips" + ".enchantmentLowColor",
                dependsOn =
                        @Dependency(key = "enchantColorMode", value = "simple"),
                defaultValue = "green",
                order = @Order(value = 55))
        @FieldMarker2
        public ChatColor enchantmentLowColor;

        @SettingInfo(key = "enchantmentHighColor",
                translationKey =
                        "wish" + ".modules.tooltips" + ".enchantmentHighColor",
                dependsOn =
                        @Dependency(key = "enchantColorMode", value = "simple"),
                defaultValue = "gold",
                order = @Order(value = 55))
        @FieldMarker2
        public ChatColor enchantmentHighColor;


        /**
         * The translation key is just the level number, as for the other per-level colours.
         */
        @SettingInfo(key = "enchantmentColor1",
                translationKey =
                        "1",
                dependsOn =
                        @Dependency(key = "enchantColorMode", value = "custom"),
                defaultValue = "green",
                order = @Order(value = 57))
        @FieldMarker2
        public ChatColor enchantmentColor1;

        @SettingInfo(key = "enchantmentColor2",
                translationKey =
                        "2",
                dependsOn =
                        @Dependency(key = "enchantColorMode", value = "custom"),
                defaultValue = "green",
                order = @Order(value = 58))
        @FieldMarker2
        public ChatColor enchantmentColor2;

        @SettingInfo(key = "enchantmentColor3",
                translationKey =
                        "3",
                dependsOn =
                        @Dependency(key = "enchantColorMode", value = "custom"),
                defaultValue = "green",
                order = @Order(value = 59))
        @FieldMarker2
        public ChatColor enchantmentColor3;

        @SettingInfo(key = "enchantmentColor4",
                translationKey =
                        "4",
                dependsOn =
                        @Dependency(key = "enchantColorMode", value = "custom"),
                defaultValue = "green",
                order = @Order(value = 60))
        @FieldMarker2
        public ChatColor enchantmentColor4;

        @SettingInfo(key = "enchantmentColor5",
                translationKey =
                        "5",
                dependsOn =
                        @Dependency(key = "enchantColorMode", value = "custom"),
                defaultValue = "gold",
                order = @Order(value = 61))
        @FieldMarker2
        public ChatColor enchantmentColor5;

        @SettingInfo(key = "tooltipDye", translationKey =
                "wish.modules.tooltips.tooltipDye",
                dependsOn = @Dependency(key = "tooltipModifcations"),
                defaultValue = "false",
                order = @Order(value = 70))
        public boolean tooltipDye;

        @SettingInfo(key = "tooltipTrims", translationKey =
                "wish.modules.tooltips.tooltipTrims",
                dependsOn = @Dependency(key = "tooltipModifcations"),
                defaultValue = "true",
                order = @Order(value = 71))
        public boolean tooltipTrims;
    }
}
