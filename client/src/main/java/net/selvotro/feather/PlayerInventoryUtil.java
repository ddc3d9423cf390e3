/*
 * Static helpers that read the selected stack or slot, and hotbar stacks or items, from a
 * class_1661. The client variants first fetch the inventory through
 * class_310.method_1551().field_1724 and handle the case where field_1724 is null.
 */
package net.selvotro.feather;

import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_310;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PlayerInventoryUtil {

    private PlayerInventoryUtil() {
    }

    @NotNull
    public static class_1799 getSelectedStack(@NotNull class_1661 inventory) {
        return inventory.method_7391();
    }

    @Nullable
    public static class_1799 getClientSelectedStack() {
        // The inventory is only reached when field_1724 is non-null, so getClientSelectedStack
        // gives null instead of throwing.
        final class_1661 inventory = class_310.method_1551().field_1724 != null ? class_310.method_1551().field_1724.method_31548() : null;
        if (inventory == null) {
            return null;
        }

        return PlayerInventoryUtil.getSelectedStack(inventory);
    }

    public static int getSelectedSlot(@NotNull class_1661 inventory) {
        return inventory.method_67532();
    }

    public static int getClientSelectedSlot() {
        // With no inventory, -1 is returned in place of a slot. Callers must check for it before
        // using the value as an index.
        final class_1661 inventory = class_310.method_1551().field_1724 != null ? class_310.method_1551().field_1724.method_31548() : null;
        if (inventory == null) {
            return -1;
        }

        return PlayerInventoryUtil.getSelectedSlot(inventory);
    }

    public static class_1799 getHotbarStack(@NotNull class_1661 inventory, int index) {
        // The hotbar index is offset by 36, so index 0 reads slot 36 and index 3 reads slot 39.
        // The index is not range-checked here.
        return inventory.method_5438(36 + index);
    }

    public static class_1792 getHotbarItem(@NotNull class_1661 inventory, int index) {
        return PlayerInventoryUtil.getHotbarStack(inventory, index).method_7909();
    }

}
