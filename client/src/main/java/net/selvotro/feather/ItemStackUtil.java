/*
 * Static helpers that read values from item stacks, items, registries and the local player. The
 * attribute getters all go through `sumAttributeModifiers`, and the enchantment checks go through
 * `getEnchantmentLevelWhere` or `class_1890.method_8225`. The armor helpers map an index from 0 to
 * 3 to a class_1304 constant, and the `getCurrent...` variants apply this to
 * `class_310.method_1551().field_1724`. The trim-material checks all read the
 * `class_9334.field_54196` component of an item.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import net.selvotro.vendor.javax.annotation.Nullable;
import net.minecraft.class_10191;
import net.minecraft.class_1304;
import net.minecraft.class_1320;
import net.minecraft.class_1322;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1842;
import net.minecraft.class_1887;
import net.minecraft.class_1890;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_5134;
import net.minecraft.class_5321;
import net.minecraft.class_5481;
import net.minecraft.class_6880;
import net.minecraft.class_742;
import net.minecraft.class_7923;
import net.minecraft.class_9304;
import net.minecraft.class_9334;

import org.jetbrains.annotations.NotNull;

public class ItemStackUtil {

    public enum ArmorSlot {
        HEAD,
        CHEST,
        LEGS,
        FEET
    }

    // Compute the sum of this attribute among all type = 'add_value' modifiers
    private static double sumAttributeModifiers(class_1799 stack, class_1304 equipmentSlot, class_1320 attribute) {
        /*
         * Array is used to assign a value to a variable inside the lambda, since
         * in Java lambdas can only use effectively final variables.
         */
        double[] res = {0.0};

        // `method_57354` passes each (entry, modifier) pair for the slot. Entries are kept only
        // when `comp_349` is the same object as `attribute`, and amounts are added only for
        // operation `field_6328`. For example, matching modifiers of 3.0 and 1.5 sum to 4.5, and
        // no match gives 0.0.
        stack.method_57354(equipmentSlot, (attributeEntry, modifier) -> {
            if (attributeEntry.comp_349() != attribute) {
                return;
            }

            if (modifier.comp_2450() == class_1322.class_1323.field_6328) {
                res[0] += modifier.comp_2449();
            }
        });

        return res[0];
    }

    // From stack in the slot, returns the total base attack damage as a double
    public static double getAttackDamage(class_1799 stack, class_1304 slot) {
        // Only the modifier sum for `class_5134.field_23721` is returned, with nothing else added.
        return ItemStackUtil.sumAttributeModifiers(stack, slot, class_5134.field_23721.comp_349());
    }

    // Returns the remaining durability on the item
    public static int getRemainingDurability(class_1799 stack) {
        // For example, 250 from `method_7936` minus 10 from `method_7919` gives 240.
        return stack.method_7936() - stack.method_7919();
    }

    // Returns whether the item has the specified enchantment
    public static boolean hasEnchantment(class_1799 stack, class_6880<class_1887> holder) {
        // True when `method_8225` reports a positive level for the holder.
        return class_1890.method_8225(holder, stack) > 0;
    }

    // Returns the level of the first enchantment on the item that matches the predicate, or 0
    private static int getEnchantmentLevelWhere(class_1799 stack, Predicate<class_6880<class_1887>> predicate) {
        // When several entries pass the predicate, the iteration order of `method_57539` decides
        // which level is returned. A result of 0 is what the `has...` callers treat as absent.
        for (Object2IntMap.Entry<class_6880<class_1887>> entry : stack.method_58695(class_9334.field_49633, class_9304.field_49385).method_57539()) {
            if (predicate.test(entry.getKey())) {
                return entry.getIntValue();
            }
        }

        return 0;
    }

    // Returns the level for a specified ResourceKey enchantment on an item
    public static int getEnchantmentLevel(class_1799 stack, class_5321<class_1887> key) {
        // Entries are matched by `method_40225(key)`.
        return ItemStackUtil.getEnchantmentLevelWhere(stack, holder -> holder.method_40225(key));
    }

    // Use with a ResourceKey to see whether the item has that enchantment
    public static boolean hasEnchantmentKey(class_1799 stack, class_5321<class_1887> key) {
        return ItemStackUtil.getEnchantmentLevel(stack, key) > 0;
    }

    // Use with an enchantment to see if the enchantment is on the item
    public static boolean hasEnchantmentType(class_1799 stack, class_1887 enchantment) {
        // Matching compares the holder's `comp_349` with `enchantment` by identity.
        return ItemStackUtil.getEnchantmentLevelWhere(stack, holder -> holder.comp_349() == enchantment) > 0;
    }

    /**
     * Uses the same summing as `getAttackDamage`, for `class_5134.field_23724`.
     */
    public static double getArmor(class_1799 stack, class_1304 slot) {
        return ItemStackUtil.sumAttributeModifiers(stack, slot, class_5134.field_23724.comp_349());
    }

    /**
     * Uses the same summing, for `class_5134.field_23725`.
     */
    public static double getArmorToughness(class_1799 stack, class_1304 slot) {
        return ItemStackUtil.sumAttributeModifiers(stack, slot, class_5134.field_23725.comp_349());
    }

    @Nullable
    public static class_1304 getArmorSlot(class_742 player, int index) {
        // Only a null player is rejected, and its value is otherwise unused. Indices 0, 1, 2 and 3
        // map to field_6169, field_6174, field_6172 and field_6166, and any other index returns
        // null.
        if (player == null) {
            return null;
        }

        if (index == 0)
            return class_1304.field_6169;
        if (index == 1)
            return class_1304.field_6174;
        if (index == 2)
            return class_1304.field_6172;
        if (index == 3)
            return class_1304.field_6166;

        return null;
    }

    @Nullable
    public static class_1304 getCurrentPlayerArmorSlot(int index) {
        // Returns null when `field_1724` is null.
        return getArmorSlot(class_310.method_1551().field_1724, index);
    }

    @Nullable
    public static class_1799 getArmorStack(class_742 player, int index) {
        // The result is null for a null player or an index outside 0..3. Otherwise it is whatever
        // `method_6118` returns for the mapped slot.
        if (player == null) {
            return null;
        }

        class_1304 slot = getArmorSlot(player, index);
        if (slot == null) {
            return null;
        }

        return player.method_6118(slot);
    }

    @Nullable
    public static class_1799 getCurrentArmorStack(int index) {
        return getArmorStack(class_310.method_1551().field_1724, index);
    }

    @Nullable
    public static class_1842 getPotion(class_2960 resourceLocation) {
        // `method_10223` yields an Optional holder, which is unwrapped with `comp_349`. An unknown
        // identifier returns null.
        return class_7923.field_41179.method_10223(resourceLocation).map(class_6880.class_6883::comp_349).orElse(null);
    }

    @Nullable
    public static class_1792 getItemById(class_2960 resourceLocation) {
        // Uses the same lookup as `getPotion`, in the `field_41178` registry.
        return class_7923.field_41178.method_10223(resourceLocation).map(class_6880.class_6883::comp_349).orElse(null);
    }

    public static class_2960 getItemId(class_1792 item) {
        return class_7923.field_41178.method_10221(item);
    }

    public static List<class_1792> getAllItems() {
        // Collects the registry stream into a new list on each call.
        return class_7923.field_41178.method_10220().collect(Collectors.toList());
    }

    public static int hashStack(class_1799 stack) {
        // Mixes the item's hash and the hash of `method_57353` as 31·(31 + itemHash) +
        // componentHash. Optional makes a null value hash to 0, and no other stack data enters the
        // hash.
        int result = 31 + stack.method_7909().hashCode();
        return 31 * result + Optional.ofNullable(stack.method_57353()).hashCode();
    }

    @NotNull
    public static FormattedText getDisplayText(class_1799 self) {
        class_2561 text = self.method_7954();

        // Stacks with the `field_49631` component get literal quote marks around the text and skip
        // the bracket trimming.
        if (self.method_57826(class_9334.field_49631)) {
            text = TextUtil.literal("\"").method_10852(text).method_10852(TextUtil.literal("\""));
            return FormattedText.fromComponent(text);
        }

        String string = self.method_7954().getString();
        // When the plain string is wrapped in brackets, the first and last characters of the
        // ordered sequence are dropped, so "[Sword]" yields "Sword".
        if (string.startsWith("[") && string.endsWith("]")) {
            class_5481 sequence = text.method_30937();
            return FormattedText.fromOrdered(FormattedTextUtils.subSequence(sequence, 1, FormattedTextUtils.length(sequence) - 1));
        }

        return FormattedText.fromComponent(text);
    }

    public static boolean isTrimmedForSlot(class_1792 item, ArmorSlot slot) {
        // The ordinal is used as the armor index, so HEAD→0, CHEST→1, LEGS→2 and FEET→3.
        int slotIndex = slot.ordinal();

        // Items without the `field_54196` component are never trimmed for any slot.
        if (!item.method_57347().method_57832(class_9334.field_54196)) {
            return false;
        }

        class_1304 currentSlot = ItemStackUtil.getCurrentPlayerArmorSlot(slotIndex);
        // The slot stored in the component (`comp_3174`) is compared by identity with the slot
        // mapped from the index.
        class_1304 equippableSlot = item.method_57347().method_58694(class_9334.field_54196).comp_3174();

        return currentSlot == equippableSlot;
    }

    public static boolean hasTrimMaterialOne(class_1792 item) {
        // True only when the component exists, its `comp_3176` Optional is present, and that value
        // is `class_10191.field_54138` by identity.
        return item.method_57347().method_57832(class_9334.field_54196) && item.method_57347()
                           .method_58694(class_9334.field_54196)
                           .comp_3176()
                           .isPresent() && item.method_57347().method_58694(class_9334.field_54196).comp_3176().get() == class_10191.field_54138;
    }

    public static boolean hasTrimMaterialTwo(class_1792 item) {
        // Uses the same test as `hasTrimMaterialOne`, against `field_54137`.
        return item.method_57347().method_57832(class_9334.field_54196) && item.method_57347()
                           .method_58694(class_9334.field_54196)
                           .comp_3176()
                           .isPresent() && item.method_57347().method_58694(class_9334.field_54196).comp_3176().get() == class_10191.field_54137;
    }

    public static boolean hasTrimMaterialThree(class_1792 item) {
        // Uses the same test, against `field_54134`.
        return item.method_57347().method_57832(class_9334.field_54196) && item.method_57347()
                           .method_58694(class_9334.field_54196)
                           .comp_3176()
                           .isPresent() && item.method_57347().method_58694(class_9334.field_54196).comp_3176().get() == class_10191.field_54134;
    }

    public static boolean hasTrimMaterialFour(class_1792 item) {
        // Uses the same test, against `field_40`.
        return item.method_57347().method_57832(class_9334.field_54196) && item.method_57347()
                           .method_58694(class_9334.field_54196)
                           .comp_3176()
                           .isPresent() && item.method_57347().method_58694(class_9334.field_54196).comp_3176().get() == class_10191.field_54140;
    }

}
