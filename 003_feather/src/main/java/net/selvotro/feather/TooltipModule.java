/*
 * Extends item tooltips with scrolling, an equipment stats row, stack icons and enchantment
 * colors, each gated by the module's enabled state and ModuleConfig flags. registerEvents hooks
 * three tooltip render phases. Before the background it pushes a pose and a scroll offset, which
 * the post phase pops again. After the background it records the stack for the armor stand
 * display, or draws the stats row above the tooltip through renderStats. In the non-separate
 * equipment mode, modifyTooltip instead rebuilds the component list and inserts an
 * ItemIconComponent sized from getTooltipWidth. A hash-keyed cache and a queue let getTooltipState
 * defer an image-pixel test of a stack to the next HUD render.
 */
package net.selvotro.feather;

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
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_5632;
import net.minecraft.class_5684;
import net.minecraft.class_8001;
import net.minecraft.class_9334;

import org.joml.Matrix4fStack;

/**
 * Registered as the TOOLTIPS module; the single injected instance holds the cache, the queue and
 * the scroll state shared by every handler in registerEvents.
 */
@Singleton
@ModuleDefinition(
    type = ModuleType.TOOLTIPS,
    metadata = @ModuleMetadata(
            nameKey = "feather.modulename.tooltips",
            iconUrl = "https://assets.feathercdn.net/game/mods/tooltips.svg",
            descriptionKey = "feather.moduledescription.tooltips",
            tags = {}
    )
)
public class TooltipModule extends Module<TooltipModule.ModuleConfig> {

    // Maps ItemStackHasher.hashStack values to a TooltipState. An entry stays CHECKING from the
    // first getTooltipState call until the HUD render handler replaces it, and the whole map is
    // emptied on each ReloadListener reload event.
    private final Map<Integer, TooltipState> stateCache = new ConcurrentHashMap<>();
    // Stacks waiting for the pixel test: getTooltipState adds to it, and each HUD render drains it
    // completely.
    private final Queue<class_1799> pendingStacks = new ConcurrentLinkedQueue<>();

    // Used for the field_1755 null check in the tooltip handlers and for field_1772 when
    // modifyTooltip measures line widths.
    private final class_310 client;
    // Shared by the beforeBackground and post handlers, which must see the same instance to undo
    // the offset that was pushed.
    private final TooltipScrollHandler scrollHandler = new TooltipScrollHandler();

    public final TooltipLines renderer = new TooltipLines(this);

    private FadingTooltipComponent hoveredSlot = null;
    // Holds only the latest stack and position; each tooltip drawn while armor stand display is on
    // replaces it.
    private ItemRenderUtil.ItemStackHolder pendingTooltip = null;

    // Maps the configured range of 0.5 to 1.5 onto 0.375 to 1.125, so the default of 1 gives 0.75.
    public float getTooltipScale() {
        return (float) config.equipmentTooltipsScale * 0.75F;
    }

    // List order is the left-to-right drawing order of the stats row. The number of shown stats
    // sets the gap count in getTooltipWidth.
    public final List<StatDisplay<?>> statRenderers = Arrays.asList(
            new StatDisplay<>((ItemDetails) (Object) new class_1799(class_1802.field_8371), "+", ItemDetails::interfaceGetAttack),
            new StatDisplay<>((ItemDetails) (Object) new class_1799(class_1802.field_8153), " sec", ItemDetails::interfaceGetAttackSpeed,
                    (i1, i2) -> i1.interfaceGetAttackSpeed() < i2.interfaceGetAttackSpeed(),
                    item -> item.interfaceGetAttackSpeed() != 0.25f),
            new StatDisplay<>((ItemDetails) (Object) new class_1799(class_1802.field_8620), ItemDetails::interfaceGetDurability),
            new StatDisplay<>((ItemDetails) (Object) new class_1799(class_1802.field_8403), "x", item -> item.interfaceGetHarvestSpeed(item.interfaceGetType()), item -> item.interfaceGetHarvestSpeed(item.interfaceGetType()) > 1),
            new StatDisplay<>((ItemDetails) (Object) new class_1799(class_1802.field_8523), item -> item.interfaceGetProtection(item.interfaceGetType())),
            new StatDisplay<>((ItemDetails) (Object) new class_1799(class_1802.field_8058), item -> item.interfaceGetToughness(item.interfaceGetType()))
    );

    // Guice supplies the class_310 instance through this constructor.
    @Inject
    TooltipModule(class_310 client) {
        this.client = client;
    }

    @Override
    public void registerEvents() {
        // Pushes the pose first and the scroll offset second; the post handler pops them in the
        // opposite order.
        TooltipRenderCallback.beforeBackground.register((matrices, stack, x, y, screenWidth, screenHeight) -> {
            if (isEnabled() && config.scrollableTooltips && client.field_1755 != null) {
                RenderMatrices.pushPose(matrices);

                scrollHandler.updateScroll(client, x, y, screenHeight);

                // Only a scrolled tooltip gets an offset, so both handlers rely on isScrolled
                // giving the same answer to keep the push and pop paired.
                if (scrollHandler.isScrolled()) {
                    scrollHandler.pushOffset();
                }
            }
        });

        // Repeats the beforeBackground test so the pose pushed there is popped here; a change to
        // either condition must be mirrored in the other handler.
        TooltipRenderCallback.post.register((matrices, stack, x, y, screenWidth, screenHeight) -> {
            if (isEnabled() && config.scrollableTooltips && client.field_1755 != null) {
                if (scrollHandler.isScrolled()) {
                    scrollHandler.popOffset();
                }

                RenderMatrices.popPose();
            }
        });

        TooltipRenderCallback.afterBackground.register((matrices, stack, x, y, screenWidth, screenHeight) -> {
            if (!isEnabled()) {
                return;
            }

            // This push and pop stay balanced inside this handler, apart from the scroll handlers'
            // own pair.
            RenderMatrices.pushPose(matrices);

            if (config.tooltipArmorStandDisplay) {
                this.pendingTooltip = new ItemRenderUtil.ItemStackHolder(stack, x, y);
            }

            // Separate mode draws the stats row here; the non-separate mode is handled inside
            // modifyTooltip instead.
            if (config.equipmentTooltipsEnabled && config.equipmentTooltipsSeparate) {
                this.renderStats(stack, x, y, screenWidth);
            }

            RenderMatrices.popPose();
        });

        // A reload forgets every cached result, so each stack is tested again on its next
        // getTooltipState call.
        ReloadListener.reloadEvent.register(stateCache::clear);

        // Check queued stacks and cache whether their rendered image has any visible pixels
        EventManager.hudRender.register(drawContext -> {
            class_1799 pending;
            // Drains everything queued since the previous HUD frame in one pass.
            while((pending = pendingStacks.poll()) != null) {
                try {
                    boolean hasNoContent = hasNoContent(pending);
                    // A stack whose image has no pixel with alpha above 0 is cached as CLEAR; any
                    // other stack is cached as HAS_CONTENT.
                    stateCache.put(ItemStackHasher.hashStack(pending), hasNoContent ? TooltipState.CLEAR : TooltipState.HAS_CONTENT);
                } catch (Exception e) {
                    // A stack that throws here keeps its CHECKING entry and is not queued again
                    // until the cache is cleared.
                    FeatherLog.logger.error("Tooltips", "Failed to render " + pending);
                }
            }
        });

        // Created once with capacity 100 and reused by every POST call; clear() resets it before
        // each use.
        Matrix4fStack matrixStack = new Matrix4fStack(100);
        ScreenRenderCallback.POST.register(renderContext -> {
            // When no pose is current, the reused stack is pushed so one exists around the push
            // and pop below, then popped again at the end. An existing pose is left in place.
            boolean shouldPop = RenderMatrices.peekPose() == null;

            if (shouldPop) {
                matrixStack.clear();

                RenderMatrices.pushMatrix(matrixStack);
            }

            RenderMatrices.pushStack();
            RenderMatrices.popStack();

            if (shouldPop) {
                RenderMatrices.popPose();
            }
        });
    }

    // CHECKING marks a stack that has been queued for the HUD render test but whose result is not
    // known yet.
    enum TooltipState {
        CLEAR,
        CHECKING,
        HAS_CONTENT,
    }

    // Sums getRowHeight over the shown stats, then adds a 4 px gap for every shown stat after the
    // first. For example, two shown stats of 30 give 60 + 1 * 4 = 64.
    public int getTooltipWidth(ItemDetails item, float scale) {
        double totalWidth = 0;
        int shownCount = 0;

        for (StatDisplay stat : statRenderers) {
            if (stat.isNotDefault(item)) {
                totalWidth += stat.getRowHeight(item, scale);
                shownCount++;
            }
        }

        // A zero total means nothing is shown. Returning 0 here avoids the gap term giving -4 when
        // shownCount is 0, and modifyTooltip reads 0 as "add no stats row".
        if (totalWidth == 0) {
            return 0;
        }

        // The cast truncates, so two shown widths of 30.5 give (int) 65.0 = 65.
        return (int) (totalWidth + (shownCount - 1) * 4);
    }

    private boolean isBufferEmpty(ByteBuffer buffer) {
        // A missing image counts as empty, so hasNoContent reports CLEAR for it.
        if(buffer == null) {
            return true;
        }

        // Rewinds to 0 so the scan covers the whole buffer whatever its current position. Each
        // getInt reads one 4-byte pixel, and ColorUtil.getAlpha takes its alpha.
        buffer.position(0);
        while (buffer.hasRemaining()) {
            if(ColorUtil.getAlpha(buffer.getInt()) > 0) {
                return false;
            }
        }

        return true;
    }

    // Renders the stack at scale 1.0 and tests the resulting pixels; it is only called from the
    // HUD render handler.
    private boolean hasNoContent(class_1799 stack) {
        return isBufferEmpty(ItemImageRenderer.renderItemImage(stack, 1.0));
    }

    // The first request for a hash queues the stack and stores CHECKING, so later requests before
    // the HUD render return CHECKING without queueing it again.
    private TooltipState getTooltipState(class_1799 stack) {
        int hash = ItemStackHasher.hashStack(stack);
        Optional<TooltipState> optional = Optional.ofNullable(stateCache.get(hash));
        if(optional.isPresent()) {
            return optional.get();
        } else {
            pendingStacks.add(stack);
            stateCache.put(hash, TooltipState.CHECKING);

            return TooltipState.CHECKING;
        }
    }

    /**
     * @return whether the tooltip was modified
     */
    public boolean modifyTooltip(ItemRenderUtil.ModifiedTooltipCallback callback, class_327 renderer, int x, int y, class_1799 stack, Supplier<List<class_2561>> getTooltip) {
        // Both the module and tooltipItemStackIcon must be on; otherwise the tooltip is left
        // untouched.
        if (!this.isEnabled() || !getConfig().tooltipItemStackIcon) {
            return false;
        }

        // Stays 1 unless the equipment branch below widens it.
        int maxWidth = 1;
        List<class_2561> texts = getTooltip.get();

        Optional<class_5632> optional = stack.method_32347();

        // Each text line becomes a component through method_30937 and method_32662, in the same
        // order as the lines.
        List<class_5684> list = texts.stream().map(class_2561::method_30937).map(class_5684::method_32662).collect(Collectors.toList());

        optional.ifPresent(containerComponent -> {
            // The stack's optional extra component goes right after the first line, or at index 0
            // when there are no lines. Lines A and B become A, extra, B.
            list.add(list.isEmpty() ? 0 : 1, class_5684.method_32663(containerComponent));
        });

        // Non-separate equipment mode inserts the stats row as a component instead of drawing it
        // through renderStats.
        if (config.equipmentTooltipsEnabled && !config.equipmentTooltipsSeparate) {
            int textWidth = 0;
            for (class_5684 tooltipComponent : list) {
                textWidth = Math.max(textWidth, tooltipComponent.method_32664(client.field_1772));
            }

            int tooltipWidth = getTooltipWidth((ItemDetails) (Object) stack, this.getTooltipScale());
            // The icon row takes the wider of the longest line and the stats row; lines up to 80
            // wide with a stats row of 64 give 80.
            maxWidth = Math.max(textWidth, tooltipWidth);

            // A zero width means no stat is shown, so no row is added. Index 1 places the row
            // right after the first line, ahead of any extra component inserted above.
            if (tooltipWidth > 0) {
                list.add(1, new ItemIconComponent(this, stack, maxWidth));
            }
        }

        // This texture is read from the stack and passed to the callback along with the rebuilt
        // list.
        class_2960 texture = stack.method_58694(class_9334.field_54198);

        callback.processModifiedTooltip(
            renderer,
            list,
            x, y,
            class_8001.field_41687,
            texture
        );

        // Reports the tooltip as modified once the rebuilt list has been handed to the callback.
        return true;
    }

    // Chooses between getEnchantColor's two-color scheme and its five per-id colors; the ids match
    // the "simple" default of enchantColorMode.
    public enum ColorMode {
        @EnumOption(id = "simple", nameKey = "feather.commonterm.simple") SIMPLE,
        @EnumOption(id = "custom", nameKey = "feather.commonterm.custom") CUSTOM,
    }

    // Simple mode returns the high color when id reaches max, and the low color otherwise. Custom
    // mode returns enchantmentColor1 to 4 for ids 1 to 4 below max. It returns enchantmentColor5
    // for an id at or above max, for 5, and for any other id such as 0. For example, id 3 with max
    // 5 gives enchantmentColor3, and id 3 with max 2 gives enchantmentColor5.
    public TooltipColor getEnchantColor(int id, int max) {
        if(config.enchantColorMode == ColorMode.SIMPLE) {
            return id >= max ? config.enchantmentHighColor : config.enchantmentLowColor;
        } else if(id >= max) {
            return config.enchantmentColor5;
        }

        switch (id) {
            case 1:
                return config.enchantmentColor1;
            case 2:
                return config.enchantmentColor2;
            case 3:
                return config.enchantmentColor3;
            case 4:
                return config.enchantmentColor4;
            case 5:
                return config.enchantmentColor5;
        }

        return config.enchantmentColor5;
    }

    // Draws each shown stat in a row centered on the screen. Each stat is marked better or worse
    // than the best same-type item found in the other slot group of the open screen.
    public void renderStats(class_1799 stack, int x, int y, int screenWidth) {
        ItemDetails item = (ItemDetails) (Object) stack;
        // With no open inventory, slot and best stay null, so every stat is drawn as better and
        // not worse.
        InventorySlots inventory = InventorySlots.getOpenScreenSlots();
        ItemSlotView slot = null;
        if (inventory != null) {
            slot = inventory.findSlot(item);
        }

        // -1 stands for a stack not found among the open screen's slots.
        int slotIndexType = -1;
        if (slot != null) {
            slotIndexType = slot.getInterfaceIndex();
        }

        float scale = this.getTooltipScale();

        // Centers the row: with screenWidth 427 and a row width of 64, ceil(213.5) = 214 minus 32
        // gives 182, and the next line adds 2 for 184.
        int drawX = (int) Math.ceil(screenWidth / 2.f) - (int) (this.getTooltipWidth(item, scale) / 2.);

        drawX += 2;
        for (StatDisplay stat : this.statRenderers) {
            if(stat.isNotDefault(item)) {
                ItemDetails best = null;

                // A stack at interface index 0 to 8 is compared with slots at 9 and above. Any
                // other stack, including one that was not found, is compared with slots 0 to 8.
                if (slotIndexType > -1 && slotIndexType < 9) {
                    for (ItemSlotView itemSlotView : inventory.getSlots()) {
                        ItemDetails compare = itemSlotView.getRawItemInterface();
                        if (itemSlotView.getInterfaceIndex() >= 9) {
                            if (stat.isSameItemType(item, compare)) {
                                // Keeps the best same-type candidate by the stat's own isBetter
                                // comparison; the first match seeds it.
                                if (best == null || stat.isBetter(compare, best)) {
                                    best = compare;
                                }
                            }
                        }
                    }
                } else if (inventory != null) {
                    for (ItemSlotView itemSlotView : inventory.getSlots()) {
                        ItemDetails compare = itemSlotView.getRawItemInterface();
                        if (itemSlotView.getInterfaceIndex() < 9) {
                            if (stat.isSameItemType(item, compare)) {
                                if (best == null || stat.isBetter(compare, best)) {
                                    best = compare;
                                }
                            }
                        }
                    }
                }

                // With no candidate, the stat counts as better and not worse; otherwise each
                // direction of isBetter is tested on its own.
                boolean isBetter = true;
                boolean isWorse = false;

                if(best != null) {
                    isBetter = stat.isBetter(item, best);
                    isWorse = stat.isBetter(best, item);
                }

                // Drawn above the tooltip's y by the scaled box height plus 2, and then 3 more.
                stat.drawStat(
                    item,
                    x + drawX,
                    y - ((TextRenderHelper.getBoxHeight(true) + 2.0f) * scale) - 3.0f,
                    scale,
                    isBetter,
                    isWorse
                );

                // Advances by the stat's width plus the same 4 px gap that getTooltipWidth adds
                // between shown stats.
                drawX += (int) (stat.getRowHeight(item, scale) + 4);
            }
        }
    }

    // Settings read by the handlers above. Each dependsOn names another setting by its id string,
    // which differs from the field name in cases such as tooltipItemStackIcon1,
    // tooltipArmorStandDisplay2 and tooltipModifcations.
    @ModuleInfo(isExperimental = true)
    public static class ModuleConfig extends ModuleConfig2 {

        @SettingOrder(0)
        public ModInfo generalTitle = new ModInfo("feather.titles.generalsettings");

        @Setting(id="fixTooltips", nameKey = "feather.modules.tooltips.fixTooltips", order = @SettingOrder(1), defaultValue = "true")
        public boolean fixTooltips;

        /**
         * Gates the beforeBackground and post scroll handlers together.
         */
        @Setting(id="scrollableTooltips", nameKey = "feather.modules.tooltips.scrollableTooltips", order = @SettingOrder(2), defaultValue = "true")
        public boolean scrollableTooltips;

        @SettingOrder(10)
        public ModInfo equipmentTitle = new ModInfo("feather.titles.equipmenttooltips");

        @Setting(id="equipmentTooltipsEnabled", nameKey = "feather.commonterm.enabled", order = @SettingOrder(11), defaultValue = "false")
        public boolean equipmentTooltipsEnabled;

        /**
         * Chooses renderStats in afterBackground when true, or the inline row in modifyTooltip
         * when false.
         */
        @Setting(id="equipmentTooltipsSeparate", nameKey = "feather.modules.tooltips.equipmentTooltipsSeparate", order = @SettingOrder(12), dependsOn = @Dependency(id = "equipmentTooltipsEnabled"), defaultValue = "false")
        public boolean equipmentTooltipsSeparate;

        /**
         * Multiplied by 0.75 in getTooltipScale before use.
         */
        @Setting(id="equipmentTooltipsScale", nameKey = "feather.commonterm.scale", order = @SettingOrder(13), dependsOn = @Dependency(id = "equipmentTooltipsEnabled"), defaultValue = "1")
        @Range(min = 0.5, max = 1.5)
        public double equipmentTooltipsScale;

        @SettingOrder(20)
        public ModInfo itemStackIconTitle = new ModInfo("feather.modules.tooltips.tooltipItemStackIcon");

        /**
         * Gates modifyTooltip entirely, including its inline equipment row.
         */
        @Setting(id="tooltipItemStackIcon1", nameKey = "feather.modules.tooltips.tooltipItemStackIcon", order = @SettingOrder(21), defaultValue = "false")
        public boolean tooltipItemStackIcon;

        @Setting(id="showRarity", nameKey = "feather.modules.tooltips.showRarity", order = @SettingOrder(22), dependsOn = @Dependency(id = "tooltipItemStackIcon1"), defaultValue = "false")
        public boolean showRarity;

        @FieldMarker
        @Setting(id="tooltipAnimationEasing", nameKey = "feather.modules.tooltips.tooltipAnimationEasing", order = @SettingOrder(23), dependsOn = @Dependency(id = "tooltipItemStackIcon1"), defaultValue = "outElastic")
        public EasingType tooltipAnimationEasing;

        @Setting(id="tooltipAnimationDuration", nameKey = "feather.modules.tooltips.tooltipAnimationDuration", order = @SettingOrder(24), dependsOn = @Dependency(id = "tooltipItemStackIcon1"), defaultValue = "1")
        @Range(min = 0.05, max = 4)
        public double tooltipAnimationDuration;

        /**
         * Makes afterBackground store each drawn stack and position in pendingTooltip.
         */
        @Setting(id="tooltipArmorStandDisplay2", nameKey = "feather.modules.tooltips.tooltipArmorStandDisplay", order = @SettingOrder(25), defaultValue = "false")
        public boolean tooltipArmorStandDisplay;

        @Setting(id="tooltipArmorStandAnimationDuration", nameKey = "feather.modules.tooltips.tooltipArmorStandAnimationDuration", order = @SettingOrder(26), dependsOn = @Dependency(id = "tooltipArmorStandDisplay2"), defaultValue = "2")
        @Range(min = 0.05)
        public double tooltipArmorStandAnimationDuration;

        @SettingOrder(50)
        public ModInfo modificationsTitle = new ModInfo("feather.titles.tooltipModifcations");

        @Setting(id="tooltipModifcations", nameKey = "feather.commonterm.enabled", order = @SettingOrder(51), defaultValue = "true")
        public boolean tooltipModifications;

        @Setting(id="tooltipDurability", nameKey = "feather.modules.tooltips.tooltipDurability", order = @SettingOrder(52), dependsOn = @Dependency(id = "tooltipModifcations"), defaultValue = "true")
        public boolean tooltipDurability;

        @Setting(id="tooltipEnchantmentModifications", nameKey = "feather.modules.tooltips.tooltipEnchantmentModifications", order = @SettingOrder(53), dependsOn = @Dependency(id = "tooltipModifcations"), defaultValue = "true")
        public boolean tooltipEnchantmentModifications;

        @Setting(id="enchantColorMode", nameKey = "feather.modules.tooltips.enchantColorMode", order = @SettingOrder(54), dependsOn = @Dependency(id = "tooltipModifcations"), defaultValue = "simple")
        public ColorMode enchantColorMode;

        /**
         * Used by getEnchantColor in simple mode for ids below max; enchantmentHighColor covers
         * ids at or above max.
         */
        @FieldMarker
        @Setting(id="enchantmentLowColor", nameKey = "feather.modules.tooltips.enchantmentLowColor", order = @SettingOrder(55), dependsOn = @Dependency(id = "enchantColorMode", value = "simple"), defaultValue = "green")
        public TooltipColor enchantmentLowColor;

        @FieldMarker
        @Setting(id="enchantmentHighColor", nameKey = "feather.modules.tooltips.enchantmentHighColor", order = @SettingOrder(55), dependsOn = @Dependency(id = "enchantColorMode", value = "simple"), defaultValue = "gold")
        public TooltipColor enchantmentHighColor;

        /**
         * Custom mode colors by id; enchantmentColor5 also covers ids at or above max and any id
         * outside 1 to 4.
         */
        @FieldMarker
        @Setting(id="enchantmentColor1", nameKey = "1", order = @SettingOrder(57), dependsOn = @Dependency(id = "enchantColorMode", value = "custom"), defaultValue = "green")
        public TooltipColor enchantmentColor1;

        @FieldMarker
        @Setting(id="enchantmentColor2", nameKey = "2", order = @SettingOrder(58), dependsOn = @Dependency(id = "enchantColorMode", value = "custom"), defaultValue = "green")
        public TooltipColor enchantmentColor2;

        @FieldMarker
        @Setting(id="enchantmentColor3", nameKey = "3", order = @SettingOrder(59), dependsOn = @Dependency(id = "enchantColorMode", value = "custom"), defaultValue = "green")
        public TooltipColor enchantmentColor3;

        @FieldMarker
        @Setting(id="enchantmentColor4", nameKey = "4", order = @SettingOrder(60), dependsOn = @Dependency(id = "enchantColorMode", value = "custom"), defaultValue = "green")
        public TooltipColor enchantmentColor4;

        @FieldMarker
        @Setting(id="enchantmentColor5", nameKey = "5", order = @SettingOrder(61), dependsOn = @Dependency(id = "enchantColorMode", value = "custom"), defaultValue = "gold")
        public TooltipColor enchantmentColor5;

        @Setting(id="tooltipDye", nameKey = "feather.modules.tooltips.tooltipDye", order = @SettingOrder(70), dependsOn = @Dependency(id = "tooltipModifcations"), defaultValue = "false")
        public boolean tooltipDye;

        @Setting(id="tooltipTrims", nameKey = "feather.modules.tooltips.tooltipTrims", order = @SettingOrder(71), dependsOn = @Dependency(id = "tooltipModifcations"), defaultValue = "true")
        public boolean tooltipTrims;

    }

}
