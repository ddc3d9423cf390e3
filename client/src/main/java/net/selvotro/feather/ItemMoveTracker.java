/*
 * Animates items sliding between inventory slots after a click. The slotClickEvent listener
 * snapshots every slot's item and amount, and the slotClickEventBackup listener compares the slots
 * against that snapshot. Every slot other than the clicked one whose item changed, or whose amount
 * grew, gets a MoveAnimation from the clicked slot. The snapshot must be taken before the
 * comparison for the same click. While slots are drawn, matching animations render the item moving
 * into place, and each START-phase tick removes animations past their duration.
 */
package net.selvotro.feather;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_1799;
import net.minecraft.class_310;

public class ItemMoveTracker extends AbstractInventoryFeature {
    /**
     * Keyed by the slot that changed, so a later move into the same slot replaces its animation. A
     * ConcurrentHashMap lets the tick remove entries inside forEach.
     */
    public final Map<InterfaceSlot, MoveAnimation> highlights = new ConcurrentHashMap<>();
    /**
     * Item and amount per slot as captured at the last click; both maps are cleared and refilled
     * on each click.
     */
    public final Map<InterfaceSlot, ItemData> previousItems = new HashMap<>();
    public final Map<InterfaceSlot, Integer> previousAmounts = new HashMap<>();

    @Inject
    ItemMoveTracker(class_310 client, TaskScheduler config) {
        super(client, config);
    }

    public double getAnimationDuration() {
        return getSettings().smoothSwapDuration;
    }

    public boolean isSwapped() {
        return getSettings().smoothSwapHideStack;
    }

    @Override
    public boolean isEnabled() {
        return getSettings().smoothSwappingEnabled;
    }

    @Override
    public void setRarityBorderEnabled(boolean enabled) {
        getSettings().smoothSwappingEnabled = enabled;
    }

    /**
     * The translation is pushed and popped around the draw, so the offset does not leak into later
     * rendering.
     */
    public void renderItemAt(ItemData item, int x, int y, double translateX, double translateY) {
        RenderMatrices.pushStack();

        RenderMatrices.translateDouble(0.0D + translateX, 0.0D + translateY, 0.0D);

        BaseMatrixTransform.ItemRenderPass.drawItemWithDecorations((class_1799) item, x, y, 1.0f, false, false);

        RenderMatrices.popStack();
    }

    public void renderItem(ItemData item, int x, int y) {
        renderItemAt(item, x, y, 0.0D, 0.0D);
    }

    @Override
    public void init() {
        SlotClickListener.slotClickEvent.register((container, slot, button) -> {
            if (!isRendering()) {
                return false;
            }

            if (container instanceof InventorySlots) {
                previousItems.clear();
                previousAmounts.clear();
                for (InterfaceSlot itemSlot : ((InventorySlots) container).getSlots()) {
                    ItemData rawItemInterface = itemSlot.getRawItemInterface();
                    previousItems.put(itemSlot, rawItemInterface);
                    previousAmounts.put(itemSlot, rawItemInterface.interfaceGetAmount());
                }
            }

            return false;
        });

        SlotClickListener.slotClickEventBackup.register(((container, slot, button) -> {
            if (!isRendering()) {
                return false;
            }

            if (container instanceof InventorySlots) {
                InterfaceSlot view = (InterfaceSlot) slot;
                for (InterfaceSlot itemSlot : ((InventorySlots) container).getSlots()) {
                    ItemData newItem = itemSlot.getRawItemInterface();

                    ItemData previousItem = previousItems.get(itemSlot);
                    Integer previousAmount = previousAmounts.get(itemSlot);

                    // Requires a snapshot for the slot, a slot other than the clicked one, and
                    // either a different item or a larger amount. An unchanged or shrinking stack
                    // gets no animation.
                    if (previousItem != null && previousAmount != null && (!newItem.interfaceMatches(
                            previousItem) || newItem.interfaceGetAmount() > previousAmount) && itemSlot != view) {
                        // True only when the item is the same but the amount grew, such as a stack
                        // merge. render then also draws the item at rest.
                        boolean swapped = newItem.interfaceMatches(previousItem);
                        MoveAnimation highlight = new MoveAnimation(itemSlot, view, swapped);
                        highlights.put(itemSlot, highlight);
                    }
                }
            }

            return false;
        }));

        // Animations are drawn for a slot when their source slot holds the very same item object
        // (identity, not match) and still matches the captured item. Only the first one drawn gets
        // the at-rest copy. The listener returns true only when something was drawn and
        // smoothSwapHideStack is on.
        SlotRenderCallback.RESULT_EVENTS.register((container, slot) -> {
            if (!isRendering()) {
                return false;
            }

            if (slot instanceof InterfaceSlot) {
                Iterator<MoveAnimation> iterator = this.highlights.values().iterator();
                boolean canceled = false;

                while (iterator.hasNext()) {
                    MoveAnimation h = iterator.next();
                    if (h.isSameItem() && h.sourceSlot.getRawItemInterface() == ((InterfaceSlot) slot).getRawItemInterface()) {
                        h.render((InterfaceSlot) slot, !canceled && this.isSwapped());
                        canceled = true;
                    }
                }

                return canceled && this.isSwapped();
            } else {
                return false;
            }
        });

        TickEvents.TICK_LISTENERS.register((phase) -> {
            if (!isRendering()) {
                return;
            }

            // Animations are dropped once their elapsed time exceeds the configured duration in
            // seconds.
            if (phase == TickEvents.Phase.START) {
                highlights.forEach((k, v) -> {
                    if (v.getRawProgress() > 1) {
                        highlights.remove(k);
                    }
                });
            }
        });
    }

    public class MoveAnimation {
        protected final InterfaceSlot targetSlot;
        public final InterfaceSlot sourceSlot;
        protected final ItemData item;
        protected final boolean swapped;
        protected long startTime;

        public MoveAnimation(
                InterfaceSlot sourceSlot,
                InterfaceSlot targetSlot,
                boolean swappedItem
        ) {
            this.targetSlot = targetSlot;
            this.swapped = swappedItem;
            this.sourceSlot = sourceSlot;
            item = sourceSlot.getRawItemInterface();
            startTime = System.currentTimeMillis();
        }

        public boolean isSameItem() {
            return sourceSlot.getRawItemInterface().interfaceMatches(this.item);
        }

        /**
         * Uses System.currentTimeMillis, so the start time and the elapsed time come from the same
         * clock.
         */
        public double getElapsedSeconds() {
            long currentTime = System.currentTimeMillis();
            return (currentTime - startTime) / 1000.0D;
        }

        public double getRawProgress() {
            return getElapsedSeconds() / getAnimationDuration();
        }

        public double getProgress() {
            double progress = getRawProgress();
            if (progress > 1) {
                progress = 1;
            }
            return progress;
        }

        /**
         * The offset shrinks from the full distance to 0 as progress grows, so the item starts at
         * the clicked slot and slides home. For example, with a target x of 10, a slot x of 46 and
         * progress 0.25, translateX = (10 - 46) × 0.75 = -27.
         */
        public void render(InterfaceSlot slot, boolean isFirst) {
            double progress = getProgress();

            double translateX = ((this.targetSlot
                                        .getX()) - slot.getX())
                    * (1.0D - progress);
            double translateY = ((this.targetSlot
                                        .getY()) - slot.getY())
                    * (1.0D - progress);

            if (isFirst && swapped) {
                renderItem(item, slot.getX(), slot.getY());
            }
            renderItemAt(item, slot.getX(), slot.getY(), translateX, translateY);
        }
    }
}
