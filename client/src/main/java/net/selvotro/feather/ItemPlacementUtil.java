/*
 * Passes the stack and the default state of class_2246.field_10340 to the item's method_58405
 * check.
 */
package net.selvotro.feather;

import net.minecraft.class_1799;
import net.minecraft.class_2246;

public class ItemPlacementUtil {

    public static boolean canPlaceOnAir(class_1799 stack) {
        return stack.method_7909().method_58405(stack, class_2246.field_10340.method_9564());
    }

}
