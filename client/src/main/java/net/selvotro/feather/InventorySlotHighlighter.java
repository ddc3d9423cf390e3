/*
 * Keeps per-slot markers on the player's inventory and draws a tinted marker sprite over marked
 * slots, both in container screens and in the per-item slot render path. The marker state is the
 * seenSlots index set. Pickups add an index, while clicks, tooltip hovers, closing the inventory
 * and selecting a slot remove one index or all of them. A marker whose slot is found empty is not
 * dropped at once: markPending queues it, the player tick promotes the queue into toRestore, and
 * only a later markPending for the same index clears it. Every listener first checks isEnabled3,
 * while drawing also needs the itemHighlighterEnabled shader flag behind isValid.
 */
package net.selvotro.feather;

import java.util.HashSet;
import java.util.Set;

import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_310;

public class InventorySlotHighlighter extends AbstractFeatherModule {

    @Inject
    InventorySlotHighlighter(class_310 minecraft, TaskScheduler scheduler) {
        super(minecraft, scheduler);
    }

    /**
     * Indices of slots that currently carry a marker; isSeen tests membership here, and the
     * listeners only draw for members.
     */
    public final Set<Integer> seenSlots = new HashSet<>();

    /**
     * Indices found empty since the last player tick; the tick moves them into toRestore.
     */
    public final Set<Integer> pendingSlots = new HashSet<>();

    /**
     * Indices found empty before the last tick; a further markPending for one of these removes its
     * marker.
     */
    public final Set<Integer> toRestore = new HashSet<>();

    @Override
    public boolean isValid() {
        // Shares the flag with setVisible, so toggling visibility and this check read the same
        // shader setting.
        return this.getShader().itemHighlighterEnabled;
    }

    @Override
    public void setVisible(boolean enabled) {
        this.getShader().itemHighlighterEnabled = enabled;
    }

    public boolean isSeen(InterfaceSlot slot) {
        return seenSlots.contains(slot.getInterfaceIndex());
    }

    /**
     * Inverted relative to the set: seen=true removes the index and so clears the marker, while
     * seen=false adds it.
     */
    public void setSeen(InterfaceSlot slot, boolean seen) {
        if (seen) {
            seenSlots.remove(slot.getInterfaceIndex());
        } else {
            seenSlots.add(slot.getInterfaceIndex());
        }
    }

    /**
     * Two-step clear: the first call for an index only queues it in pendingSlots. After a player
     * tick has moved it to toRestore, the next call removes both the toRestore entry and the
     * marker. An index the tick has not yet promoted is simply added again, which the set ignores.
     */
    public void markPending(InterfaceSlot slot) {
        Integer index = slot.getInterfaceIndex();
        if (toRestore.remove(index)) {
            seenSlots.remove(index);
        } else {
            pendingSlots.add(index);
        }
    }

    public void render(InterfaceSlot slot, RenderContext context) {
        this.drawMarker(slot.getX(), slot.getY(), 0, context);
    }

    /**
     * Draws the marker sprite at the given position
     *
     * @param x                x-coordinate of the marker
     * @param y                y-coordinate of the marker
     * @param additionalOffset extra vertical offset
     * @param context          context to submit the marker to
     */
    public void drawMarker(int x, int y, int additionalOffset, RenderContext context) {
        // Only render highlighter if its activated/enabled
        if (!this.isValid()) {
            return;
        }
        
        // offset is always 0 here, so the marker's y is y + additionalOffset.
        float offset = 0;

        // The base marker size is 8×8, scaled: itemHighlighterScale 1.5 gives 12×12.
        float width = (float) (8 * this.getShader().itemHighlighterScale);
        float height = (float) (8 * this.getShader().itemHighlighterScale);

        // The icon is the shared highlight texture tinted with the RGB value of the configured
        // highlighter color.
        context.submit(new BackgroundRenderCommand(RenderState.OPAQUE_BLEND, context.createTransform(), x, y - offset + additionalOffset, 410, width, height, IconFactory.textureIcon(InventoryModule.highlightTexture, this.getShader().itemHighlighterColor.getRGB())));
    }

    @Override
    public void initialize() {
        // Move pending slots to the restore set and drop the selected slot
        TickEvents.PLAYER_TICK_LISTENERS.addListener((phase, player) -> {
            if (!this.isEnabled3()) {
                return;
            }
            // Promoting pending indices once per tick gives an empty-slot sighting at least one
            // tick before markPending can clear the marker.
            toRestore.addAll(pendingSlots);
            pendingSlots.clear();
            // A negative result skips the removal; otherwise the selected index loses its marker
            // on every tick.
            int slot = InventorySlots.getSelectedSlotIndex();
            if (slot > -1) {
                this.seenSlots.remove(slot);
            }
        });

        SlotClickListener.slotClickEvent.addListener((screen, part, button) -> {
            if (!this.isEnabled3()) {
                return false;
            }
            if (part instanceof InterfaceSlot slot) {
                var item = slot.getItemInterface();
                if (item == null) {
                    return false;
                }

                // Only a marked slot whose item is in the inventory is cleared; the listener
                // returns false in every case.
                if (InventorySlots.isInInventory(item) && this.isSeen(slot)) {
                    this.setSeen(slot, true);
                }
            }

            return false;
        });

        SlotRenderListener2.SLOT_RENDER_EVENT.addListener((screen, part, context) -> {
            if (!this.isEnabled3()) {
                return false;
            }

            InventorySlots playerInventory = InventorySlots.getCurrent();
            if (playerInventory == null) {
                return false;
            }

            if (part instanceof InterfaceSlot slot) {
                var item = slot.getRawItemInterface();
                // The screen slot is matched to the player's inventory slot by its raw item, and
                // the marker state is keyed by that inventory slot's index, not by the screen
                // slot.
                var tempSlot = playerInventory.findSlot(item);
                if (tempSlot != null) {
                    var otherItem = tempSlot.getItemInterface();
                    if (this.isSeen(tempSlot)) {
                        // && binds tighter than ||, so the test is (both items non-empty) or
                        // (index 0 to 8). Indices 0 through 8 therefore never go pending from
                        // here, and they are drawn only while the screen item is non-empty.
                        if (!item.interfaceIsEmpty() && otherItem != null && !otherItem.interfaceIsEmpty() || tempSlot.getInterfaceIndex() <= 8) {
                            if (!item.interfaceIsEmpty()) {
                                this.render(slot, context);
                            }
                        } else {
                            // Example: a marked index 12 whose inventory item is now empty is
                            // queued here instead of being drawn.
                            this.markPending(tempSlot);
                        }
                    }
                }
            }

            return false;
        });

        TooltipListener.EVENT.addListener((itemStack, chat) -> {
            if (!this.isEnabled3()) {
                return;
            }

            // With markHoverSeen on, showing a tooltip for a stack found in the inventory removes
            // that slot's marker.
            if (!this.getShader().markHoverSeen) {
                return;
            }

            InventorySlots playerInventory = InventorySlots.getCurrent();
            if (playerInventory == null) {
                return;
            }

            if (!(itemStack instanceof ItemData item)) {
                return;
            }

            var slot = playerInventory.findSlot(item);
            if (slot == null) {
                return;
            }

            this.setSeen(slot, true);
        });

        ScreenCloseListener.EVENT.addListener((screen, playerInventory) -> {
            if (!this.isEnabled3()) {
                return;
            }

            if (!this.getShader().markInventoryClosedSeen) {
                return;
            }

            // Only closing a screen flagged as the player inventory clears every marker; closing
            // other screens leaves the markers in place.
            if (playerInventory) {
                this.seenSlots.clear();
            }
        });

        PickupListener.EVENT.addListener(itemStack -> {
            if (!this.isEnabled3()) {
                return;
            }

            if (!(itemStack instanceof ItemData stack)) {
                return;
            }

            int location = InventorySlots.findInventoryIndex(stack);
            if (location > -1) {
                ItemData stack2 = InventorySlots.getStackAt(location);
                // A null or empty stack at the location is marked unconditionally. If the slot
                // holds 10 and the picked-up stack reports 3, the amounts differ, and the slot is
                // marked only when markExistingItems is on.
                if (stack2 != null && !stack2.interfaceIsEmpty()) {
                    if (stack2.interfaceGetAmount() != stack.interfaceGetAmount()) {
                        // Amount changes are only tracked when enabled
                        if (!this.getShader().markExistingItems) {
                            return;
                        }
                    }
                }

                this.seenSlots.add(location);
            }
        });

        // Draw the marker above the given inventory slot
        SlotRenderListener.slotRenderEvent.addListener((itemStack, x, y, matrixStack) -> {
            if (!this.isEnabled3()) {
                return;
            }

            if (!this.getShader().hotbarMarkDisplay) {
                return;
            }

            InventorySlots playerInventory = InventorySlots.getCurrent();
            if (playerInventory == null) {
                return;
            }

            if (!(itemStack instanceof ItemData stack)) {
                return;
            }

            var slot = playerInventory.findSlot(stack);
            if (slot == null) {
                return;
            }

            // An empty stack here goes through markPending like the container path, so it takes
            // two sightings across a tick before the marker goes.
            if (this.isSeen(slot)) {
                if (stack == null || stack.interfaceIsEmpty()) {
                    this.markPending(slot);
                    return;
                }

                this.drawMarker(x, y, 0, RenderContext.forMinecraft(matrixStack));
            }
        });
    }
}
