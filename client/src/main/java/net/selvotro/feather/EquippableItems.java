/*
 * Static checks that decide whether an item or stack counts as armor. isArmorStack takes the
 * stack's item and delegates. isArmorItem reads the item's class_10192 component and compares its
 * slot's method_5925 with class_1304.class_1305.field_6178. asArmorItem returns the item only when
 * that test passes. A null at any step gives false or null.
 */
package net.selvotro.feather;

import net.minecraft.class_10192;
import net.minecraft.class_1304;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_9334;

import org.jetbrains.annotations.Nullable;

public final class EquippableItems {
    private EquippableItems() {
    }

    public static boolean isArmorStack(@Nullable class_1799 itemStack) {
        return itemStack != null && isArmorItem(itemStack.method_7909());
    }

    public static boolean isArmorItem(@Nullable class_1792 item) {
        if (item == null) {
            return false;
        } else {
            class_10192 equippable = item.method_57347().method_58694(class_9334.field_54196);
            class_1304 slot = equippable != null ? equippable.comp_3174() : null;
            return slot != null && slot.method_5925() == class_1304.class_1305.field_6178;
        }
    }

    @Nullable
    public static class_1792 asArmorItem(@Nullable class_1792 item) {
        return isArmorItem(item) ? item : null;
    }
}
