/*
 * Static helpers that read the potion contents component of an item stack to find its potion, test
 * it against a set of potions, get its color, and turn a potion's registry path into a display
 * name. The four potion constants are resolved from registry entries when the class loads.
 */
package net.selvotro.feather;

import net.minecraft.class_1799;
import net.minecraft.class_1842;
import net.minecraft.class_1844;
import net.minecraft.class_1847;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.minecraft.class_9334;

public class PotionUtils {
    public static final int HIGHLIGHT_FLAG = 8261;
    public static final int SPLASH_FLAG = 8229;
    public static final int LINGERING_FLAG = 16453;
    public static final int ARROW_FLAG = 16421;

    public static final class_1842 PRIMARY_POTION = class_1847.field_8991.comp_349();
    public static final class_1842 SECONDARY_POTION = class_1847.field_8967.comp_349();
    public static final class_1842 TERTIARY_POTION = class_1847.field_8985.comp_349();
    public static final class_1842 QUATERNARY_POTION = class_1847.field_8999.comp_349();

    public static class_1842 getPotion(class_1799 item) {

        // Falls back to the component type's default instance when the item has no potion contents
        // component.
        final class_1844 contents = item.method_58695(class_9334.field_49651, class_1844.field_49274);

        // Returns null both when the default instance came back and when the contents hold no
        // potion entry.
        if (contents == class_1844.field_49274 || contents.comp_2378().isEmpty()) {
            return null;
        }

        return contents.comp_2378().get().comp_349();
    }

    /**
     * Matches by reference; an item without a potion returns null from getPotion, so it can only
     * match a null entry in types, and an empty types array always gives false.
     */
    public static boolean hasPotion(class_1799 item, class_1842... types) {
        final class_1842 potion = getPotion(item);
        for (class_1842 target : types) {
            if (potion == target) {
                return true;
            }
        }
        return false;
    }

    public static int getPotionColor(class_1799 item) {
        // Uses the same default instance as getPotion when the component is missing, so an item
        // with no potion still yields a color value.
        return item.method_58695(class_9334.field_49651, class_1844.field_49274).method_8064();
    }

    public static String getPotionName(class_1842 potion) {
        final class_2960 location = class_7923.field_41179.method_10221(potion);
        final String id = location.method_12832();
        // Underscores become spaces before capitalizing, so a path such as "night_vision" becomes
        // "Night Vision".
        return capitalizeWords(id.replace('_', ' '));
    }

    private static String capitalizeWords(String str){
        final String[] words = str.split("\\s");
        final StringBuilder builder = new StringBuilder();
        for(String w: words){
            final String first = w.substring(0,1);
            final String rest = w.substring(1);
            builder.append(first.toUpperCase()).append(rest).append(" ");
        }
        // Each word gets a trailing space, and trim removes the last one.
        return builder.toString().trim();
    }
}
