/*
 * Keeps an ordered list of slots, each pairing a UiElement key with an optional live widget, plus
 * a map from key to list index for direct lookup. A slot is empty until acquire takes its key out
 * of the LayoutContainer store and registers a new widget with the WidgetListener. release
 * reverses this and puts the key back into the store at a position that keeps the keys of empty
 * slots in slot order. activeCount tracks acquired slots for isFull, and each tick refreshes every
 * live widget.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractSlotContainer extends AbstractHudElement2 implements SlotContainer {
    private final List<Slot> slots = new ArrayList<>();
    /**
     * Gives each key's position in slots; a repeated key is remapped to its newest slot while the
     * older slot stays in the list and still counts toward the size.
     */
    private final Map<UiElement, Integer> slotIndexByKey = new HashMap<>();
    /**
     * Raised by acquire and lowered by release; isFull compares it to the slot count.
     */
    private int activeCount = 0;

    @Override
    public abstract LayoutContainer getStore();

    public abstract WidgetListener getManager();

    @Override
    public void addKey(UiElement key) {
        // The index is read before the add, so it points at the new slot, e.g. the third key added
        // gets index 2.
        slotIndexByKey.put(key, this.slots.size());
        this.slots.add(new Slot(key, null));
    }

    @Override
    public void reset() {
        // The store is not touched here; only the widgets, the counter, the slots and the index
        // map are cleared.
        this.getManager().clearWidgets();
        this.activeCount = 0;
        this.slots.clear();
        this.slotIndexByKey.clear();
    }

    @Override
    public ModuleWidget acquire(UiElement key) {
        Integer slotIndex = slotIndexByKey.get(key);
        // An unknown key returns null and changes no state.
        if (slotIndex == null) {
            return null;
        }

        Slot slot = slots.get(slotIndex);

        WidgetListener manager = getManager();
        LayoutContainer store = getStore();
        // The key leaves the store while a widget holds its slot; release inserts it back.
        store.removeElement(slot.getKey());
        ModuleWidgetImpl widget = new ModuleWidgetImpl(getOwner(), this, key);
        slot.setHandle(widget);
        activeCount += 1;
        manager.addWidget(widget);
        return widget;
    }

    @Override
    protected void renderLayer(LayoutMode layoutMode) {
    }


    protected abstract void drawContent(LayoutMode layoutMode);

    /**
     * Content is drawn first, then every live handle gets the current scale; empty slots are
     * skipped.
     */
    public void render(LayoutMode layoutMode) {
        drawContent(layoutMode);

        // Propagate scale
        for (Slot slot : this.slots) {
            ModuleWidgetImpl handle = slot.getHandle();
            if (handle == null) {
                continue;
            }

            handle.setScale(scale);
        }
    }

    @Override
    public void onTick() {
        super.onTick();
        // releaseAll only refreshes the live handles, so no slot is emptied on tick.
        this.releaseAll();
    }

    public List<Slot> getSlots() {
        return this.slots;
    }

    @Override
    public void releaseAll() {
        for (Slot slot : this.slots) {
            ModuleWidgetImpl handle = slot.getHandle();
            if (handle == null) {
                continue;
            }

            handle.refresh();
        }
    }

    @Override
    public void release(ModuleWidget widget) {
        // The slot is found by the widget's descriptor, and the manager is handed the handle
        // stored in that slot.
        UiElement key = widget.getDescriptor();
        Integer slotIndex = slotIndexByKey.get(key);
        if (slotIndex == null) {
            return;
        }

        Slot slot = slots.get(slotIndex);

        WidgetListener manager = getManager();
        activeCount -= 1;
        manager.removeWidget(slot.getHandle());
        // The handle is nulled before the loop so the loop stops on reaching this slot; otherwise
        // it would walk past it and count every empty slot.
        slot.setHandle(null);
        // offset is the number of empty slots ahead of this one, which is its place among the
        // store keys. Example: with slots A, B, C where A is empty and B is live, releasing C
        // counts A, skips B, stops at C, so it is inserted at 1.
        int offset = 0;
        for (int i = 0; i < slots.size(); i++) {
            Slot otherSlot = slots.get(i);
            if (otherSlot.getHandle() == null) {
                if (otherSlot == slot) {
                    break;
                }
                offset += 1;
            }
        }
        LayoutContainer store = getStore();
        store.insertElement(offset, slot.getKey());
    }

    @Override
    @Nullable
    public ModuleWidget find(UiElement key) {
        Integer slotIndex = slotIndexByKey.get(key);
        if (slotIndex == null) {
            return null;
        }

        return slots.get(slotIndex).getHandle();
    }

    @Override
    public boolean isFull() {
        return this.activeCount == this.slots.size();
    }

    @Getter
    @AllArgsConstructor
    public static class Slot {
        /**
         * A null handle means the slot is empty and its key sits in the store.
         */
        private final UiElement key;
        @Setter
        @Nullable private ModuleWidgetImpl handle;
    }

    @Override
    public boolean isEnabled() {
        // A hidden renderer disables the container; with no renderer only the superclass check
        // applies.
        return super.isEnabled() && (getRenderer2() == null || !getRenderer2().isHidden());
    }
}
