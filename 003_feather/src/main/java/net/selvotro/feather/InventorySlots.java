/*
 * Gives an inventory slot list lookups by item identity, plus static helpers that reach the
 * current player through class_310.method_1551().field_1724. Most helpers return null, false or -1
 * when there is no player. getOpenScreenSlots casts the player's field_7498 to InventorySlots, so
 * containsItem searches that object's slots.
 */
package net.selvotro.feather;

import java.util.List;

import net.selvotro.vendor.org.checkerframework.checker.nullness.qual.Nullable;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_310;

public interface InventorySlots {
    List<ItemSlotView> getSlots();

    @Nullable
    default Integer indexOfItem(ItemDetails item) {
        List<ItemSlotView> slots = this.getSlots();
        for (int i = 0; i < slots.size(); ++i) {
            // Compares by reference, not equals, so an equal but distinct ItemDetails is not
            // found.
            if (slots.get(i).getRawItemInterface() != item) continue;
            return i;
        }
        // Absence is null, not -1, so callers test the boxed result against null.
        return null;
    }

    @Nullable
    default ItemSlotView findSlot(ItemDetails item) {
        for (ItemSlotView slot : this.getSlots()) {
            if (slot.getRawItemInterface() != item) continue;
            return slot;
        }
        return null;
    }

    @Nullable
    static InventorySlots getOpenScreenSlots() {
        class_1657 player = class_310.method_1551().field_1724;
        return player != null ? (InventorySlots) player.field_7498 : null;
    }

    static boolean containsItem(ItemDetails item) {
        InventorySlots slots = getOpenScreenSlots();
        if (slots != null) {
            return slots.indexOfItem(item) != null;
        }
        return false;
    }

    static int findHotbarIndex(ItemDetails item) {
        class_1657 player = class_310.method_1551().field_1724;
        // A negative result from method_7390 falls back to method_7376, and a result that is still
        // negative is reported as -1.
        int index = player.method_31548().method_7390((class_1799) item);
        if (index < 0) {
            index = player.method_31548().method_7376();
        }
        if (index < 0) {
            return -1;
        }
        return index;
    }

    static int getSelectedSlot() {
        class_1657 player = class_310.method_1551().field_1724;
        return player != null ? PlayerInventoryUtil.getSelectedSlot(player.method_31548()) : -1;
    }

    @Nullable
    static ItemDetails getItemAt(int index) {
        class_1657 player = class_310.method_1551().field_1724;
        if (player == null) {
            return null;
        }
        // The object at index is cast to ItemDetails; null comes back only when there is no
        // player.
        return (ItemDetails) player.method_31548().method_5438(index);
    }
}
