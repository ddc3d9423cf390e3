/*
 * Tests whether an item's equippable component names a slot of one particular slot type,
 * class_1304.class_1305.field_6178. A null stack, null item, missing component or missing slot
 * each yield false. filterTargetArmor turns the test into a filter that returns the item itself or
 * null.
 */
package net.selvotro.feather;

import net.minecraft.class_10192;
import net.minecraft.class_1304;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_9334;

import org.jetbrains.annotations.Nullable;

public final class ArmorItemUtil {

    private ArmorItemUtil() {
    }

    public static boolean isTargetArmorStack(@Nullable class_1799 stack) {
        return stack != null && isTargetArmorItem(stack.method_7909());
    }

    public static boolean isTargetArmorItem(@Nullable class_1792 item) {
        if (item == null) {
            return false;
        } else {
            class_10192 equippable = item.method_57347().method_58694(class_9334.field_54196);
            class_1304 equipmentSlot = equippable != null ? equippable.comp_3174() : null;

            return equipmentSlot != null && equipmentSlot.method_5925() == class_1304.class_1305.field_6178;
        }
    }

    @Nullable
    public static class_1792 filterTargetArmor(@Nullable class_1792 item) {
        return isTargetArmorItem(item) ? item : null;
    }
}
