/*
 * Highlights inventory slots whose items were just picked up and removes highlights as the player
 * interacts with them. Slots are stored by index in highlightedSlots. Pickups add an index, unless
 * amount-only changes are disabled. The index is removed when the slot is selected, clicked while
 * highlighted, or hovered with clearOnHover set. It is also removed on a server close with
 * clearOnClose set. When a highlighted slot is found empty during rendering, toggleSlot clears it
 * in two steps through pendingSlots and retainedSlots, separated by a player tick. Non-empty
 * highlighted slots get a tinted texture drawn over them.
 */
package net.selvotro.feather;

import java.util.HashSet;
import java.util.Set;

import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_310;

/**
 * Holds logic for slot highlight rendering
 */
@SuppressWarnings({"DataFlowIssue"})
public class SlotHighlighter extends FeatureBase {

    /**
     * Slots are tracked by the slot index rather than by object reference
     */
    public final Set<Integer> highlightedSlots = new HashSet<>();
    // Indices that were seen empty once and are waiting for the next player tick.
    public final Set<Integer> pendingSlots = new HashSet<>();
    // Indices that survived a player tick while empty; seeing one empty again removes its
    // highlight.
    public final Set<Integer> retainedSlots = new HashSet<>();

    @Inject
    SlotHighlighter(class_310 client, TaskScheduler context) {
        super(client, context);
    }

    @Override
    public boolean isEnabled() {
        return getContext().highlightEnabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        getContext().highlightEnabled = enabled;
    }

    @Override
    public void registerListeners() {
        TickEvents.playerTicks.register((phase, player) -> {
            if (!isLoaded()) return;
            // Remove the slot from the queue
            // Keep it highlighted in this tick
            retainedSlots.addAll(pendingSlots);
            // Pending indices are promoted here, so a slot must be seen empty before and after a
            // player tick before its highlight is removed.
            pendingSlots.clear();

            // A negative index means no slot is selected.
            int activeScreenHandlerId = ScreenHandlerTracker.getSelectedSlotIndex();
            if (activeScreenHandlerId > -1) {
                var slot = activeScreenHandlerId;
                // Clear the selected slot
                highlightedSlots.remove(slot);
            }

        });

        SlotClickListener.CLICK_EVENT.register((screen, slot1, packet) -> {
            if (!isLoaded()) return false;
            if (slot1 instanceof InventorySlot inventorySlot) {
                var item = inventorySlot.getItemInterface();
                if (item == null) return false;
                if (!ScreenHandlerTracker.containsItem(item)) return false;
                // Clicking a highlighted slot whose item the tracker contains removes its
                // highlight. The click is never consumed, because the listener returns false.
                if (isHighlighted(inventorySlot)) {
                    setHighlighted(inventorySlot, true);
                }
            }
            return false;
        });

        SlotRenderer.SLOT_RENDERED.register((screen, slot, renderer) -> {
            if (!isLoaded()) return false;
            var handler = ScreenHandlerTracker.getCurrent();
            if (handler == null) return false;
            if (slot instanceof InventorySlot inventorySlot) {
                var slotItem2 = inventorySlot.getRawItemInterface();
                // The highlight state is looked up on the slot that the current handler reports
                // for this slot's raw item, not on the rendered slot itself.
                var highlightedSlot = handler.getSlotFor(slotItem2);
                if (highlightedSlot != null) {
                    var highlightedItem = highlightedSlot.getItemInterface();
                    if (isHighlighted(highlightedSlot)) {
                        // Empty slots with index 8 or lower never enter the clearing process here,
                        // and a non-empty item still gets drawn for them.
                        if ((slotItem2.interfaceIsEmpty() || highlightedItem == null || highlightedItem.interfaceIsEmpty()) && (highlightedSlot.getInterfaceIndex() > 8)) {
                            toggleSlot(highlightedSlot);
                        } else if (!slotItem2.interfaceIsEmpty()) {
                            renderSlotHighlight(inventorySlot, renderer);
                        }
                    }

                }
            }

            return false;
        });

        FeatherServices.TOOLTIP_EVENT.register((screen, list) -> {
            if (!isLoaded()) return;
            if (!getContext().clearOnHover) return;
            var handler = ScreenHandlerTracker.getCurrent();
            if (handler == null) return;
            if (!(screen instanceof CustomItem item)) return;
            var slot = handler.getSlotFor(item);
            if (slot == null) return;
            // Hovering an item removes its slot's highlight.
            setHighlighted(slot, true);
        });

        ScreenCloseListener.CLOSE_EVENT.register((screen, onlyServer) -> {
            if (!isLoaded()) return;
            if (!getContext().clearOnClose) return;
            // Highlights are cleared only when the close event's onlyServer flag is true.
            if(onlyServer) {
                highlightedSlots.clear();
            }

        });

        PickupListener.LISTENERS.register(i -> {
            if (!isLoaded()) return;
            if (i instanceof CustomItem item) {
                var index = ScreenHandlerTracker.indexOfItem(item);
                if (index > -1) {
                    var oldItem = ScreenHandlerTracker.getItemAt(index);
                    // If the slot already held a non-empty stack with a different amount, the slot
                    // is highlighted only when highlightStackChanges is set. For example, 10
                    // becoming 12 is skipped unless that option is on.
                    if(oldItem != null && !oldItem.interfaceIsEmpty() && oldItem.interfaceGetAmount() != item.interfaceGetAmount()) {
                        if(!getContext().highlightStackChanges) {
                            return;
                        }
                    }
                    highlightedSlots.add(index);
                }
            }
        });

        // A second drawing path used only with highlightAllItems; it uses the item render's own
        // pose matrix and position.
        ItemRenderEvents.SLOT_RENDERERS_BACKUP.register((i,x,y,stack) -> {
            if (!isLoaded()) return;
            if (!getContext().highlightAllItems) return;
            var handler = ScreenHandlerTracker.getCurrent();
            if (handler == null) return;
            if (!(i instanceof CustomItem item)) return;
            var slot = handler.getSlotFor(item);
            if (slot == null) return;
            if(!isHighlighted(slot)) return;


            // Empty items go through the same two-step clearing as in slot rendering.
            if(item == null || item.interfaceIsEmpty()) {
                toggleSlot(slot);
            } else {
                drawSlotHighlight(x, y, 0, RenderContext3.of(GuiMatrixStack.fromMatrix4f(stack.method_23760().method_23761())));
            }
        });
    }

    /**
     * Checks if the slot is highlighted
     *
     * @param slot the slot clicked
     * @return Whether the given slot is highlighted
     */
    public boolean isHighlighted(InventorySlot slot) {
        return highlightedSlots.contains(slot.getInterfaceIndex());
    }

    /**
     * Sets the state of the given slot
     *
     * @param slot the slot to set the state of
     * @param unhighlight whether it needs unhighlighting
     */
    @SuppressWarnings("SameParameterValue")
    public void setHighlighted(InventorySlot slot, boolean unhighlight) {
        // True removes the index and false adds it.
        if (unhighlight) {
            this.highlightedSlots.remove(slot.getInterfaceIndex());
        } else {
            this.highlightedSlots.add(slot.getInterfaceIndex());
        }
    }

    // The first call for an index queues it as pending. Only a call after a player tick has moved
    // it to retained removes the highlight.
    public void toggleSlot(InventorySlot slot) {
        Integer slotID = slot.getInterfaceIndex();
        if(retainedSlots.remove(slotID)) {
            highlightedSlots.remove(slotID);
        } else {
            pendingSlots.add(slotID);
        }
    }

    public void renderSlotHighlight(InventorySlot slot, RenderContext3 renderer) {
        drawSlotHighlight(slot.getX(), slot.getY(),0, renderer);
    }

    // Checks only isEnabled, not isLoaded, so it depends on callers having done the loaded check.
    public void drawSlotHighlight(int x, int y, int z, RenderContext3 renderer) {
        if(!isEnabled()) {
            return;
        }

        float shift = 0;
        // The texture is a square with sides of 8 × highlightScale pixels; a scale of 2 gives
        // 16×16.
        float imageSize = (float) (8.0 * getContext().highlightScale);
        float u1 = imageSize;
        float v1 = imageSize;


        // Drawn at depth 410, with the highlight texture tinted by the configured color; the z
        // argument shifts the y position.
        var overlay = new StyledElement(
                RenderLayer.GUI_OVERLAY, renderer.toRenderTarget(),
                x,
                y - shift + z,
                410,
                u1, v1,
                PaintFactory.ofTexture(FeatureConfig.HIGHLIGHT_TEXTURE,
                        getContext().highlightColor.getRGB())
        );

        renderer.add(overlay);
    }
}
