/*
 * Static helpers that walk the list from `player.field_7498.method_7602()` to count or find items.
 * Stacks for which `method_7960` returns true are skipped. The count methods add `method_7947` of
 * every stack that matches, while `hasItem` and `hasItemInHotbar` stop at the first match.
 * `hasEffectIcon` looks up a sprite through the draw context held by RenderMatrices.
 */
package net.selvotro.feather;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import net.selvotro.feather.mixin.client.GuiSpritesAccessor;
import net.minecraft.class_1293;
import net.minecraft.class_1657;
import net.minecraft.class_1723;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_329;

public class InventoryUtil {

    public static int countItems(class_1657 player, class_1792... items) {
        return countItemsFiltered(player, null, items);
    }

    /**
     * A null filter counts every matching stack. A stack is added once per matching entry in
     * `items`, so `{a, a}` with one stack of 5 gives 10.
     */
    public static int countItemsFiltered(class_1657 player, Function<class_1799, Boolean> filter, class_1792... items) {
        int count = 0;
        for (class_1799 stack : player.field_7498.method_7602()) {
            if (stack.method_7960()) continue;

            for (class_1792 element : items) {
                if (stack.method_7909() == element) {
                    if (filter == null || filter.apply(stack)) {
                        count += stack.method_7947();
                    }
                }
            }
        }
        return count;
    }

    public static int countStacks(class_1657 player, class_1799... stacks) {
        return countMatchingStacks(player, Arrays.asList(stacks));
    }

    /**
     * A stack matches an element when `method_7909` returns the same object,
     * `PotionUtil.getPotion` returns the same object for both, and `method_7919` is equal. As in
     * `countItemsFiltered`, duplicate targets add the stack again.
     */
    public static int countMatchingStacks(class_1657 player, Collection<class_1799> target) {
        int count = 0;
        for (class_1799 stack : player.field_7498.method_7602()) {
            if (stack.method_7960()) continue;
            int damage = stack.method_7919();
            int amount = stack.method_7947();
            for (class_1799 element : target) {
                if (stack.method_7909() == element.method_7909()) {
                    if (PotionUtil.getPotion(element) == PotionUtil.getPotion(stack) && damage == element.method_7919()) {
                        count += amount;
                    }
                }
            }
        }
        return count;
    }

    public static boolean hasEffectIcon(class_1293 effect) {
        class_2960 identifier = class_329.method_71644(effect.method_5579());
        // A null from `method_4608` means no sprite exists for the identifier. The cast throws
        // ClassCastException if the draw context does not implement GuiSpritesAccessor.
        return ((GuiSpritesAccessor) RenderMatrices.getDrawContext()).feather$getGuiSprites().method_4608(identifier) != null;
    }

    public static boolean hasItem(class_1657 player, class_1792 item) {
        for (class_1799 stack : player.field_7498.method_7602()) {
            if (stack.method_7960()) continue;
            if (stack.method_7909() == item) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasItemInHotbar(class_1657 player, class_1792 item) {
        List<class_1799> slots = player.field_7498.method_7602();
        // This uses an index loop because `class_1723.method_36211` decides by slot index which
        // slots are checked.
        for (int i = 0; i < slots.size(); i++) {
            if (class_1723.method_36211(i)) {
                class_1799 stack = (class_1799) slots.get(i);
                if (!stack.method_7960() && stack.method_7909() == item) {
                    return true;
                }
            }
        }
        return false;
    }

}
