/*
 * Static helpers for potion items: look up a stack's potion, test it against a set, read its
 * colour, and build a display name from its registry id.
 */
package net.selvotro.feather;

import net.minecraft.class_1799;
import net.minecraft.class_1842;
import net.minecraft.class_1844;
import net.minecraft.class_1847;
import net.minecraft.class_7923;
import net.minecraft.class_9334;

public class PotionUtil {

	public static final int POTION_ID_A = 8261;
	public static final int POTION_ID_B = 8229;
	public static final int POTION_ID_C = 16453;
	public static final int POTION_ID_D = 16421;

	/**
	 * Resolved once when the class loads from registry holders, so hasPotion can compare by
	 * identity.
	 */
	public static final class_1842 SWIFTNESS_POTION = class_1847.field_8991.comp_349();
	public static final class_1842 LEAPING_POTION = class_1847.field_8967.comp_349();
	public static final class_1842 SLOW_FALLING_POTION = class_1847.field_8985.comp_349();
	public static final class_1842 WATER_BREATHING_POTION = class_1847.field_8999.comp_349();

	public static class_1842 getPotion(class_1799 stack) {
		// Returns null both when the stack has no potion component and when the component holds no
		// potion.
		class_1844 contents = stack.method_58695(class_9334.field_49651, class_1844.field_49274);
		if (contents != class_1844.field_49274 && !contents.comp_2378().isEmpty()) {
			return contents.comp_2378().get().comp_349();
		}
		return null;
	}
	
	/**
	 * Uses identity comparison. With no potions given, the result is false.
	 */
	public static boolean hasPotion(class_1799 stack, class_1842... potions) {
		class_1842 actual = getPotion(stack);
		for (class_1842 current : potions) {
			if (actual == current) {
				return true;
			}
		}
		return false;
	}

	public static int getPotionColor(class_1799 stack) {
		return stack.method_58695(class_9334.field_49651, class_1844.field_49274).method_8064();
	}

	public static String getPotionName(class_1842 potion) {
		// Drops the namespace and turns underscores into spaces before capitalising.
		// "slow_falling" becomes "Slow Falling".
		return capitalizeWords(class_7923.field_41179.method_10221(potion).method_12832().replace('_', ' '));
	}

	private static String capitalizeWords(String str) {
		String[] words = str.split("\\s");
		StringBuilder capitalizedWord = new StringBuilder();
		for (String w : words) {
			String first = w.substring(0, 1);
			String afterfirst = w.substring(1);
			capitalizedWord.append(first.toUpperCase()).append(afterfirst).append(" ");
		}
		// trim removes the space appended after the last word.
		return capitalizedWord.toString().trim();
	}
	
}
