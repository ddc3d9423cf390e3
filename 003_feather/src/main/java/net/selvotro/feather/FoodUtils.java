/*
 * Reads the food component from an item stack and splits it into the nutrition count and a factor
 * equal to half the saturation per nutrition point, held in an immutable FoodValue.
 */
package net.selvotro.feather;

import net.minecraft.class_1799;
import net.minecraft.class_4174;
import net.minecraft.class_9334;

public class FoodUtils {

    public static FoodValue computeFoodValue(class_1799 stack) {
        class_4174 food = stack.method_58694(class_9334.field_50075);
        int nutrition = food.comp_2491();
        float saturationFactor = (food.comp_2492() / nutrition) / 2.0F;

        return new FoodValue(nutrition, saturationFactor);
    }

    public static FoodValue getFoodValue(class_1799 stack) {
        return computeFoodValue(stack);
    }

    public static class FoodValue {
        public final int nutrition;
        public final float saturationFactor;

        public FoodValue(int nutrition, float saturationFactor) {
            this.nutrition = nutrition;
            this.saturationFactor = saturationFactor;
        }

        /**
         * Undoes the halving and division done in computeFoodValue, so the result equals the
         * component's saturation value read there.
         */
        public float getHealAmount() {
            return nutrition * saturationFactor * 2.0F;
        }
    }
}
