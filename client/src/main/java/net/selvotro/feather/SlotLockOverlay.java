/*
 * Marks inventory slots with a highlight texture by keeping their indices in lockedSlots. Pickups
 * add marks. Clicking, hovering a tooltip, selecting the slot or closing the screen remove them,
 * depending on settings. Removal through toggleLock takes two steps spread across a player tick,
 * using pendingLockSlots and pendingUnlockSlots. Both render listeners draw the texture only for
 * marked slots that still hold an item.
 */
package net.selvotro.feather;

import java.util.HashSet;
import java.util.Set;

import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_310;

import org.joml.Matrix4f;

public class SlotLockOverlay extends AbstractInventoryFeature {
    protected final Renderer renderQueue;

    @Inject
    SlotLockOverlay(class_310 client, TaskScheduler config, Renderer renderQueue) {
        super(client, config);
        this.renderQueue = renderQueue;
    }

    /**
     * Slot indices taken from getInterfaceIndex and from InventorySlots.findInventoryIndex; a
     * present index means the slot is highlighted.
     */
    public final Set<Integer> lockedSlots = new HashSet<>();
    public final Set<Integer> pendingLockSlots = new HashSet<>();
    public final Set<Integer> pendingUnlockSlots = new HashSet<>();

    @Override
    public boolean isEnabled() {
        return getSettings().itemHighlighterEnabled;
    }

    @Override
    public void setRarityBorderEnabled(boolean enabled) {
        getSettings().itemHighlighterEnabled = enabled;
    }

    public boolean isLocked(InterfaceSlot slot) {
        return lockedSlots.contains(slot.getInterfaceIndex());
    }

    /**
     * Passing true removes the index from lockedSlots and passing false adds it. Every call in
     * this class passes true, clearing the mark.
     */
    public void setLocked(InterfaceSlot slot, boolean locked) {
        if (locked)
            lockedSlots.remove(slot.getInterfaceIndex());
        else {
            lockedSlots.add(slot.getInterfaceIndex());
        }
    }

    /**
     * The first call for an index only queues it in pendingLockSlots. The next player tick moves
     * it to pendingUnlockSlots, and a later call then removes the mark. Two calls within the same
     * tick therefore only queue the index.
     */
    public void toggleLock(InterfaceSlot slot) {
        Integer index = slot.getInterfaceIndex();
        if (pendingUnlockSlots.remove(index)) {
            lockedSlots.remove(index);
        } else {
            pendingLockSlots.add(index);
        }
    }

    public void renderSlot(InterfaceSlot slot) {
        renderSlotAt(slot.getX(), slot.getY());
    }

    public void renderSlotAt(int x, int y) {
        renderSlotHighlight(x, y, 0);
    }

    /**
     * Does nothing when the feature is off. Otherwise it draws the tinted texture as a square of 8
     * × scale pixels (scale 1.5 gives 12×12), shifted by offset on y and 410 on z.
     */
    public void renderSlotHighlight(int x, int y, int offset) {
        float baseY = 0F;
        if (!isEnabled()) {
            return;
        }
        RenderMatrices.pushStack();
        RenderMatrices.translate(0,-baseY+offset, 410);


        float width = (float) (8 * getSettings().itemHighlighterScale);
        float height = (float) (8 * getSettings().itemHighlighterScale);

        renderQueue.renderElement(new PlacedElement(
                RenderLayer.WITH_CATEGORY,
                new Matrix4f(RenderMatrices.currentModelMatrix()),
                x, y, 0,
                width, height,
                Backgrounds.texture(InventoryHudModule.HIGHLIGHT_TEXTURE, getSettings().itemHighlighterColor.getRGB())
        ));

        RenderMatrices.popStack();

    }

    @Override
    public void init() {
        // Each player tick also clears the mark on the currently selected slot index, when there
        // is one.
        TickEvents.PLAYER_TICK_LISTENERS.register((phase, player) -> {
            if (!isRendering()) return;

            // slots flagged during the previous tick can now be cleared by the next toggle
            pendingUnlockSlots.addAll(pendingLockSlots);
            pendingLockSlots.clear();

            int selectedSlot = InventorySlots.getSelectedSlotIndex();
            if (selectedSlot > -1) {
                lockedSlots.remove(selectedSlot);
            }
        });

        SlotClickListener.slotClickEvent.register((container, target, button) -> {
            if (!isRendering()) {
                return false;
            }

            if (target instanceof InterfaceSlot slot) {
                ItemData itemInterface = slot.getItemInterface();
                if (itemInterface == null) {
                    return false;
                }

                // Clicking a marked slot whose item is in the inventory clears its mark. The
                // listener always returns false.
                if (InventorySlots.isInInventory(itemInterface) && isLocked(slot)) {
                    setLocked(slot, true);
                }
            }

            return false;
        });

        // && binds tighter than ||, so a marked slot is drawn when both stacks are non-empty, or
        // when its index is 8 or below and its own stack is non-empty. An empty marked slot above
        // index 8 is queued for unmarking instead.
        SlotRenderCallback.CANCEL_EVENTS.register((container, target) -> {
            if (!isRendering()) {
                return false;
            }

            InventorySlots inventory = InventorySlots.getCurrent();
            if (inventory == null) {
                return false;
            }

            if (target instanceof InterfaceSlot slot) {
                ItemData rawItemInterface = slot.getRawItemInterface();
                InterfaceSlot found = inventory.findSlot(rawItemInterface);

                if (found != null) {
                    ItemData itemInterface = found.getItemInterface();

                    if (isLocked(found)) {
                        if (
                                !rawItemInterface.interfaceIsEmpty()
                                        && itemInterface != null && !itemInterface.interfaceIsEmpty()
                                        || found.getInterfaceIndex() <= 8
                        ) {
                            if (!rawItemInterface.interfaceIsEmpty()) {
                                renderSlot(slot);
                            }
                        } else {
                            toggleLock(found);
                        }
                    }
                }
            }

            return false;
        });

        // With markHoverSeen on, showing a tooltip for an item clears the mark on its slot.
        TooltipListener.EVENT.register((item, tooltip) -> {
            if (!isRendering()) return;
            if (!getSettings().markHoverSeen) return;

            InventorySlots inventory = InventorySlots.getCurrent();
            if (inventory == null) return;

            if (item instanceof ItemData) {
                InterfaceSlot slot = inventory.findSlot((ItemData) item);
                if (slot == null) return;

                setLocked(slot, true);
            }
        });

        // With markInventoryClosedSeen on, closing a screen clears every mark at once.
        ScreenCloseListener.EVENT.register((screen, closing) -> {
            if (!isRendering()) {
                return;
            }
            if (!getSettings().markInventoryClosedSeen) {
                return;
            }

            if (closing) {
                lockedSlots.clear();
            }
        });

        // A pickup marks its inventory index, unless a non-empty stack already at that index has a
        // different amount and markExistingItems is off. For example, an existing 10 with 3 picked
        // up stays unmarked.
        PickupListener.EVENT.register((item) -> {
            if (!isRendering()) {
                return;
            }
            if (item instanceof ItemData) {
                int hotbarIndex = InventorySlots.findInventoryIndex((ItemData) item);
                if (hotbarIndex > -1) {
                    ItemData existing = InventorySlots.getStackAt(hotbarIndex);
                    if (existing != null && !existing.interfaceIsEmpty() && existing.interfaceGetAmount() != ((ItemData) item).interfaceGetAmount()
                            && !getSettings().markExistingItems) {
                        return;
                    }

                    lockedSlots.add(hotbarIndex);
                }
            }
        });

        // With hotbarMarkDisplay on, an empty marked slot is queued for unmarking through
        // toggleLock, and a filled one gets the highlight at the given position inside the
        // supplied pose.
        SlotRenderer.renderSlotEvent.register((item, x, y, poseStack) -> {
            if (!isRendering()) return;
            if (!getSettings().hotbarMarkDisplay) return;

            InventorySlots inventory = InventorySlots.getCurrent();
            if (inventory == null) return;

            if (item instanceof ItemData) {
                InterfaceSlot slot = inventory.findSlot((ItemData) item);
                if (slot == null) return;
                if (!isLocked(slot)) return;

                if (item == null || ((ItemData) item).interfaceIsEmpty()) {
                    toggleLock(slot);
                } else {
                    RenderMatrices.pushPose(poseStack);
                    renderSlotAt(x, y);
                    RenderMatrices.popPose();
                }
            }
        });
    }
}
