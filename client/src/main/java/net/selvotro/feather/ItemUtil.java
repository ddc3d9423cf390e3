/*
 * Static helpers for reading item stacks and items. They cover summing a stack's attribute
 * modifiers for a slot, finding enchantment levels, turning slot indices 0 to 3 into equipment
 * slots, registry lookups by id, display names and stack creation. The helpers chain:
 * getSelfEquippedStack takes the client's own player, getEquippedStack resolves the index through
 * getEquipmentSlot, and matchesSlot compares that slot with an item's component. Helpers that
 * check for a null player or item return null or an empty name instead of throwing.
 */
package net.selvotro.feather;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import net.minecraft.class_10191;
import net.minecraft.class_10192;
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
import org.jetbrains.annotations.Nullable;

public class ItemUtil {
    // sums the additive modifiers of the given attribute for the slot
    private static double sumAttributeModifiers(class_1799 stack, class_1304 type, class_1320 attribute) {
        // A one-element array holds the running sum because the lambda cannot assign a local. The
        // attribute is compared by identity, and only modifiers whose operation is field_6328 are
        // added; e.g. modifiers of 3 and 2 give 5.
        double[] mutableMod = {0.0d};
        stack.method_57354(type, (attributeHolder, modifier) -> {
            if (attributeHolder.comp_349() != attribute) {
                return;
            }
            if (modifier.comp_2450() == class_1322.class_1323.field_6328) {
                mutableMod[0] = mutableMod[0] + modifier.comp_2449();
            }
        });
        return mutableMod[0];
    }

    public static double getArmor(class_1799 stack, class_1304 type) {
        return sumAttributeModifiers(stack, type, class_5134.field_23721.comp_349());
    }

    public static int getRemainingDurability(class_1799 itemStack) {
        // Plain subtraction with no clamping; e.g. 250 minus 40 gives 210.
        return itemStack.method_7936() - itemStack.method_7919();
    }

    public static boolean hasEnchantment(class_1799 stack, class_6880<class_1887> enchantment) {
        // Uses class_1890.method_8225 for the level, a different lookup path from
        // findEnchantmentLevel below.
        int enchantmentLevel = class_1890.method_8225(enchantment, stack);
        return enchantmentLevel > 0;
    }

    private static int findEnchantmentLevel(class_1799 stack, Predicate<class_6880<class_1887>> filter) {
        class_9304 component = stack.method_58695(class_9334.field_49633, class_9304.field_49385);
        for (Map.Entry<class_6880<class_1887>, Integer> entry : (Set<Map.Entry<class_6880<class_1887>, Integer>>) (Set) component.method_57539()) {
            // The first entry whose key passes the filter supplies the level. With no match the
            // loop ends and 0 is returned, which the has* helpers read as absent.
            if (filter.test(entry.getKey())) {
                return entry.getValue().intValue();
            }
        }
        return 0;
    }

    public static int getEnchantmentLevel(class_1799 stack, class_5321<class_1887> enchantment) {
        return findEnchantmentLevel(stack, registryEntry -> {
            // Each entry is matched against the given key through method_40225, so the caller
            // needs only the key and not the enchantment object.
            return registryEntry.method_40225(enchantment);
        });
    }

    public static boolean hasEnchantmentKey(class_1799 stack, class_5321<class_1887> enchantment) {
        return getEnchantmentLevel(stack, enchantment) > 0;
    }

    public static boolean hasEnchantmentInstance(class_1799 stack, class_1887 enchantment) {
        int level = findEnchantmentLevel(stack, registryEntry -> {
            // Unlike getEnchantmentLevel, this compares each entry's value by identity with the
            // given object.
            return registryEntry.comp_349() == enchantment;
        });
        return level > 0;
    }

    public static double getArmorToughness(class_1799 stack, class_1304 type) {
        return sumAttributeModifiers(stack, type, class_5134.field_23724.comp_349());
    }

    public static double getKnockbackResistance(class_1799 stack, class_1304 type) {
        return sumAttributeModifiers(stack, type, class_5134.field_23725.comp_349());
    }

    @Nullable
    public static class_1304 getEquipmentSlot(class_742 player, int slot) {
        // Only the player is null-checked; the index alone picks the slot. 0, 1, 2 and 3 give
        // field_6169, field_6174, field_6172 and field_6166, and any other value, negatives
        // included, gives null.
        if (player == null) {
            return null;
        }
        if (slot != 0) {
            if (slot != 1) {
                if (slot != 2) {
                    if (slot != 3) {
                        return null;
                    }
                    return class_1304.field_6166;
                }
                return class_1304.field_6172;
            }
            return class_1304.field_6174;
        }
        return class_1304.field_6169;
    }

    @Nullable
    public static class_1304 getSelfEquipmentSlot(int slot) {
        // Passes the client's own player field, so a null player there yields null.
        return getEquipmentSlot(class_310.method_1551().field_1724, slot);
    }

    @Nullable
    public static class_1799 getEquippedStack(class_742 player, int slot) {
        if (player == null) {
            return null;
        }
        class_1304 equipmentSlot = getEquipmentSlot(player, slot);
        if (equipmentSlot == null) {
            return null;
        }
        return player.method_6118(equipmentSlot);
    }

    @Nullable
    public static class_1799 getSelfEquippedStack(int slot) {
        return getEquippedStack(class_310.method_1551().field_1724, slot);
    }

    @Nullable
    public static class_1842 getPotion(class_2960 potionLocation) {
        Optional<class_6880.class_6883<class_1842>> optional = class_7923.field_41179.method_10223(potionLocation);
        // An id missing from the registry yields null instead of an empty Optional.
        return optional.map(class_6880.class_6883::comp_349).orElse(null);
    }

    @Nullable
    public static class_1792 getItem(class_2960 itemLocation) {
        Optional<class_6880.class_6883<class_1792>> optional = class_7923.field_41178.method_10223(itemLocation);
        return optional.map(class_6880.class_6883::comp_349).orElse(null);
    }

    public static class_2960 getItemId(class_1792 item) {
        return class_7923.field_41178.method_10221(item);
    }

    public static List<class_1792> getAllItems() {
        return (List) class_7923.field_41178.method_10220().collect(Collectors.toList());
    }

    public static int hashStack(class_1799 itemStack) {
        // Combines the item's hash with the hash of its component data wrapped in Optional, so a
        // null part hashes as empty. The stack count is not included, so stacks that differ only
        // in count hash equally.
        int result = 31 + itemStack.method_7909().hashCode();
        return (31 * result) + Optional.ofNullable(itemStack.method_57353()).hashCode();
    }

    @NotNull
    public static TextSequence getStackDisplayName(class_1799 itemStack) {
        class_2561 customName = itemStack.method_7954();
        // When the stack has component field_49631, the name is returned wrapped in literal double
        // quotes.
        if (itemStack.method_57826(class_9334.field_49631)) {
            return TextSequence.ofComponent(TextUtils.literal("\"").method_10852(customName).method_10852(TextUtils.literal("\"")));
        }
        String plainName = itemStack.method_7954().getString();
        // The check runs on the plain string but the slice is taken from the formatted sequence,
        // from index 1 to length minus 1; e.g. [Sword] becomes Sword and the remaining characters
        // keep their formatting.
        if (plainName.startsWith("[") && plainName.endsWith("]")) {
            // strip the surrounding brackets
            class_5481 customNameSeq = customName.method_30937();
            class_5481 slicedNameSeq = FormattedTextUtil.slice(customNameSeq, 1, FormattedTextUtil.length(customNameSeq) - 1);
            return TextSequence.ofSequence(slicedNameSeq);
        }
        return TextSequence.ofComponent(customName);
    }

    /**
     * Declaration order matters: matchesSlot uses the ordinal as the numeric index, so HEAD
     * through FEET become 0 through 3 in getEquipmentSlot.
     */
    public enum ArmorSlot {
        HEAD,
        CHEST,
        LEGS,
        FEET
    }

    public static boolean matchesSlot(class_1792 item, ArmorSlot slot) {
        int otherSlot = slot.ordinal();
        // Items without component field_54196 never match. Otherwise the slot resolved for the
        // local player is compared by identity with the component's comp_3174, which gives false
        // when that player is null and the component's comp_3174 is non-null.
        if (!item.method_57347().method_57832(class_9334.field_54196)) {
            return false;
        }
        return getSelfEquipmentSlot(otherSlot) == item.method_57347().method_58694(class_9334.field_54196).comp_3174();
    }

    public static boolean isVariantFirst(class_1792 itemStack) {
        // Each isVariant check needs the component and its optional comp_3176 to be present before
        // comparing the value by identity. The four checks differ only in the constant compared.
        boolean isPresent = itemStack.method_57347().method_57832(class_9334.field_54196) && itemStack.method_57347().method_58694(class_9334.field_54196).comp_3176().isPresent();
        return isPresent && itemStack.method_57347().method_58694(class_9334.field_54196).comp_3176().get() == class_10191.field_54138;
    }

    public static boolean isVariantSecond(class_1792 itemStack) {
        boolean isPresent = itemStack.method_57347().method_57832(class_9334.field_54196) && itemStack.method_57347().method_58694(class_9334.field_54196).comp_3176().isPresent();
        return isPresent && itemStack.method_57347().method_58694(class_9334.field_54196).comp_3176().get() == class_10191.field_54137;
    }

    public static boolean isVariantThird(class_1792 itemStack) {
        boolean isPresent = itemStack.method_57347().method_57832(class_9334.field_54196) && itemStack.method_57347().method_58694(class_9334.field_54196).comp_3176().isPresent();
        return isPresent && itemStack.method_57347().method_58694(class_9334.field_54196).comp_3176().get() == class_10191.field_54134;
    }

    public static boolean isVariantFourth(class_1792 itemStack) {
        boolean isPresent = itemStack.method_57347().method_57832(class_9334.field_54196) && itemStack.method_57347().method_58694(class_9334.field_54196).comp_3176().isPresent();
        return isPresent && itemStack.method_57347().method_58694(class_9334.field_54196).comp_3176().get() == class_10191.field_54140;
    }

    public static boolean isPresent(@Nullable class_1792 item) {
        if (item == null) {
            return false;
        }
        return true;
    }

    @Nullable
    public static class_1799 createSingleStack(@Nullable class_1792 item) {
        return createStack(item, 1);
    }

    @Nullable
    public static class_1799 createStack(@Nullable class_1792 item, int count) {
        if (!isPresent(item)) {
            return null;
        }
        // The count is passed on unchecked; zero or negative values are not rejected here.
        return new class_1799(item, count);
    }

    public static class_2561 getItemName(@Nullable class_1792 item) {
        // A null item gives an empty component rather than null, so getItemNameString and
        // getItemNameWrapped also accept null.
        if (item == null) {
            return TextUtils.emptyComponent();
        }
        class_1799 itemStack = createSingleStack(item);
        if (itemStack != null) {
            return itemStack.method_63015();
        }
        return class_2561.method_43471(item.method_7876());
    }

    public static String getItemNameString(@Nullable class_1792 item) {
        return getItemName(item).getString();
    }

    public static TextSequence getItemNameWrapped(@Nullable class_1792 item) {
        return TextSequence.ofComponent(getItemName(item));
    }

    @Nullable
    public static class_1799 createDefaultStack(@Nullable class_1792 item) {
        if (item == null) {
            return null;
        }
        if (isPresent(item)) {
            return new class_1799(item);
        }
        return new class_1799(item);
    }
}
