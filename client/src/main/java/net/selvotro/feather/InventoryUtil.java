/*
 * Static accessors that fetch a class_1661 through
 * class_310.method_1551().field_1724.method_31548() and read stacks, items and the selected slot
 * from it. The no-argument variants return null or -1 when field_1724 is null, while the overloads
 * that take a class_1661 require a non-null one.
 */
package net.selvotro.feather;

import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_310;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class InventoryUtil {

    private InventoryUtil() { }

    @NotNull
    public static class_1799 getStack(@NotNull class_1661 inventory) {
        return inventory.method_7391();
    }

    @Nullable
    public static class_1799 getMainHandStack() {
        class_1661 inventory = class_310.method_1551().field_1724 != null ? class_310.method_1551().field_1724.method_31548() : null;

        if(inventory == null) {
            return null;
        }

        return getStack(inventory);
    }

    public static int getSelectedSlot(@NotNull class_1661 inventory) {
        return inventory.method_67532();
    }

    public static int getSelectedSlotOrDefault() {
        class_1661 inventory = class_310.method_1551().field_1724 != null ? class_310.method_1551().field_1724.method_31548() : null;

        if(inventory == null) {
            return -1;
        }

        return getSelectedSlot(inventory);
    }

    public static class_1799 getHotbarStack(@NotNull class_1661 inventory, int slot) {
        // Adds 36 to the slot before indexing: slot 0 reads index 36 and slot 8 reads index 44.
        return inventory.method_5438(36 + slot);
    }

    public static class_1792 getHotbarItem(@NotNull class_1661 inventory, int slot) {
        return getHotbarStack(inventory, slot).method_7909();
    }
}
