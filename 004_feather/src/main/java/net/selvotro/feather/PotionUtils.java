/*
 * Reads the class_9334.field_49651 component of item stacks. getPotionType extracts the held
 * potion, hasPotionType tests it against candidates, and getEffectCount returns method_8064 of the
 * contents. getPotionName turns a potion's id text into title-cased words.
 */
package net.selvotro.feather;

import net.minecraft.class_1799;
import net.minecraft.class_1842;
import net.minecraft.class_1844;
import net.minecraft.class_1847;
import net.minecraft.class_7923;
import net.minecraft.class_9334;

public class PotionUtils {

    public static final class_1842 potionTypeOne = (class_1842) class_1847.field_8991.comp_349();
    public static final class_1842 potionTypeTwo = (class_1842) class_1847.field_8967.comp_349();
    public static final class_1842 potionTypeThree = (class_1842) class_1847.field_8985.comp_349();
    public static final class_1842 potionTypeFour = (class_1842) class_1847.field_8999.comp_349();

    public static final int potionFlagsOne = 8229;
    public static final int potionFlagsTwo = 8261;
    public static final int potionFlagsThree = 16421;
    public static final int potionFlagsFour = 16453;

    public static class_1842 getPotionType(class_1799 stack) {
        class_1844 contents = stack.method_58695(class_9334.field_49651, class_1844.field_49274);
        // The fallback instance is compared by identity, so a stack without the component, or with
        // an empty potion optional, yields null.
        if (contents == class_1844.field_49274 || contents.comp_2378().isEmpty()) {
            return null;
        }
        return contents.comp_2378().get().comp_349();
    }

    public static boolean hasPotionType(class_1799 stack, class_1842... types) {
        class_1842 potionType = getPotionType(stack);
        // Compares by identity. A stack with no potion matches only when null is among the types,
        // and an empty types array always gives false.
        for (class_1842 type : types) {
            if (potionType == type) {
                return true;
            }
        }
        return false;
    }

    public static int getEffectCount(class_1799 stack) {
        return stack.method_58695(class_9334.field_49651, class_1844.field_49274).method_8064();
    }

    public static String getPotionName(class_1842 effect) {
        // Underscores become spaces before capitalizing, so "strong_healing" becomes "Strong
        // Healing".
        return capitalizeWords(class_7923.field_41179.method_10221(effect).method_12832().replace('_', ' '));
    }

    private static String capitalizeWords(String s) {
        String[] words = s.split("\\s");
        StringBuilder builder = new StringBuilder();
        for (String word : words) {
            String first = word.substring(0, 1);
            String rest = word.substring(1);
            // Each word gets its first letter upper-cased and a trailing space, and trim removes
            // the final space.
            builder.append(first.toUpperCase()).append(rest).append(" ");
        }
        return builder.toString().trim();
    }
}
