/*
 * Helper queries over the stack list returned by player.field_7498.method_7602(): item counts
 * summed from method_7947, membership tests, and a check that an effect has a sprite. Each
 * inventory query skips stacks for which method_7960 is true and compares items by reference.
 */
package net.selvotro.feather;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import net.minecraft.class_1058;
import net.minecraft.class_1293;
import net.minecraft.class_1657;
import net.minecraft.class_1723;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;

import org.apache.logging.log4j.Logger;

public class ItemCounts {

    private static final Logger LOG = LoggerFactory2.createAllLevelLogger("HudUtil");

    public static int countItems(class_1657 player, class_1792... items) {
        // A null predicate makes countItemsMatching accept every stack of the listed items.
        return countItemsMatching(player, null, items);
    }

    public static int countItemsMatching(class_1657 player, Function<class_1799, Boolean> function,
                                         class_1792... items) {
        int count = 0;
        for (class_1799 stack : player.field_7498.method_7602()) {
            if (stack.method_7960()) {
                continue;
            }
            // A stack is added once for each matching entry in items, so listing the same item
            // twice doubles its count; with no items the result is 0.
            for (class_1792 item : items) {
                if (stack.method_7909() == item) {
                    // A non-null function returning false excludes the stack even when the item
                    // matches.
                    if (function == null || function.apply(stack)) {
                        count += stack.method_7947();
                    }
                }
            }
        }
        return count;
    }

    public static int countStacks(class_1657 player, class_1799... items) {
        return countMatchingStacks(player, Arrays.asList(items));
    }

    public static int countMatchingStacks(class_1657 player, Collection<class_1799> items) {
        int totalCount = 0;
        for (class_1799 stack : player.field_7498.method_7602()) {
            if (stack.method_7960()) {
                continue;
            }
            int itemDamage = stack.method_7919();
            int count = stack.method_7947();
            // A stack counts only when item, potion and method_7919 value all match an entry, and
            // it is added again for every further matching entry. With two identical template
            // entries, a matching stack whose method_7947 is 16 adds 32.
            for (class_1799 item : items) {
                if (stack.method_7909() != item.method_7909()) {
                    continue;
                }
                // Potions are compared by reference as returned by PotionUtils.getPotion.
                if (PotionUtils.getPotion(item) != PotionUtils.getPotion(stack)) {
                    continue;
                }
                if (itemDamage != item.method_7919()) {
                    continue;
                }
                totalCount += count;
            }
        }
        return totalCount;
    }

    public static boolean hasEffectIcon(class_1293 effect) {
        class_2960 location = MinecraftHelper.getStatusEffectId(effect.method_5579());
        class_1058 sprite = RenderTask.getSprite(location);
        // The result is only whether RenderTask.getSprite returned a sprite for the id resolved
        // from the effect's method_5579 value.
        if (sprite == null) {
            return false;
        }
        return true;
    }

    public static boolean hasItem(class_1657 player, class_1792 item) {
        for (class_1799 stack : player.field_7498.method_7602()) {
            if (stack.method_7960()) {
                continue;
            }
            if (stack.method_7909() == item) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasItemInHotbar(class_1657 player, class_1792 item) {
        List<class_1799> items = player.field_7498.method_7602();
        // Slots are chosen by index: only positions i for which class_1723.method_36211(i) is true
        // are examined, and the first such slot holding the item ends the search.
        for (int i = 0; i < items.size(); i++) {
            if (class_1723.method_36211(i)) {
                class_1799 s = items.get(i);
                if (!s.method_7960() && s.method_7909() == item) {
                    return true;
                }
            }
        }
        return false;
    }
}
