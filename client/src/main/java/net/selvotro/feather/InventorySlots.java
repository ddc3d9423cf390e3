package net.selvotro.feather;

import java.util.List;

import net.selvotro.vendor.org.checkerframework.checker.nullness.qual.Nullable;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_310;

/**
 * Exposes the slots of a screen handler.
 * @see #getCurrent()
 */
public interface InventorySlots {

    /**
     * @return The slots of the screen handler
     */
    List<InterfaceSlot> getSlots();

    /**
     * @param slotInterface The stack to look for
     * @return The index of the slot whose raw item interface is the given stack
     */
    default @Nullable Integer findSlotIndex(ItemData slotInterface) {
        List<InterfaceSlot> slots = getSlots();
        for (int i = 0; i < slots.size(); i++) {
            InterfaceSlot slot = slots.get(i);
            // Matches by reference identity, not equals, so an equal stack held in another slot is
            // not found.
            if (slot.getRawItemInterface() == slotInterface) {
                return i;
            }
        }
        // Null, not -1, when no slot holds this exact instance.
        return null;
    }

    /**
     * Same identity match as findSlotIndex, returning the slot itself instead of its position.
     */
    default @Nullable InterfaceSlot findSlot(ItemData slotInterface) {
        List<InterfaceSlot> slots = getSlots();
        for (InterfaceSlot slot : slots) {
            if (slot.getRawItemInterface() == slotInterface) {
                return slot;
            }
        }
        return null;
    }

    /**
     * @return InventorySlots of the player's own screen handler, or null without a player
     */
    static @Nullable InventorySlots getCurrent() {
        class_1657 player = class_310.method_1551().field_1724;
        // Without a player this returns null; otherwise the cast throws ClassCastException if the
        // field read here does not implement InventorySlots.
        return player != null ? ((InventorySlots) player.field_7498) : null;
    }

    static boolean isInInventory(ItemData itemStack) {
        InventorySlots slots = InventorySlots.getCurrent();
        if (slots != null) {
            return slots.findSlotIndex(itemStack) != null;
        }
        return false;
    }

    static int findInventoryIndex(ItemData itemStack) {
        class_1657 player = class_310.method_1551().field_1724;

        int location = player.method_31548().method_7390((class_1799) itemStack);
        // A negative result from the first lookup falls back to the second lookup.
        if (location < 0) {
            location = player.method_31548().method_7376();
        }
        // Either lookup's negative value becomes -1, so callers only need to test for -1.
        if (location < 0) {
            return -1;
        }

        return location;
    }

    static int getSelectedSlotIndex() {
        class_1657 player = class_310.method_1551().field_1724;
        // Returns -1 when there is no player.
        return player != null ? InventoryUtil.getSelectedSlot(player.method_31548()) : -1;
    }
    static @Nullable ItemData getStackAt(int index) {
        class_1657 player = class_310.method_1551().field_1724;
        if (player == null) {
            return null;
        }

        // The index is passed through unchecked.
        return (ItemData) player.method_31548().method_5438(index);
    }
}
