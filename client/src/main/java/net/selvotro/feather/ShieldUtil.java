/*
 * Tests an item, or a stack's item, against its component data. The item's class_9334.field_54196
 * component must be present, and the method_5925() of its comp_3174 value must equal
 * class_1304.class_1305.field_6178. Null inputs give false, or null from asShieldItem.
 */
package net.selvotro.feather;

import net.minecraft.class_10192;
import net.minecraft.class_1304;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_9334;

import org.jetbrains.annotations.Nullable;

public final class ShieldUtil {
    private ShieldUtil() {
    }

    public static boolean isShieldStack(@Nullable class_1799 stack) {
        return stack != null && isShieldItem(stack.method_7909());
    }

    public static boolean isShieldItem(@Nullable class_1792 item) {
        if (item != null) {
            class_10192 equippable = item.method_57347().method_58694(class_9334.field_54196);
            // Either step can yield null, and each null leads to false rather than an exception.
            class_1304 equipmentSlot = equippable != null ? equippable.comp_3174() : null;
            return equipmentSlot != null && equipmentSlot.method_5925() == class_1304.class_1305.field_6178;
        } else {
            return false;
        }
    }

    @Nullable
    public static class_1792 asShieldItem(@Nullable class_1792 item) {
        return isShieldItem(item) ? item : null;
    }
}
