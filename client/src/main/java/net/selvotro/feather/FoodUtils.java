package net.selvotro.feather;

import net.minecraft.class_1799;
import net.minecraft.class_4174;
import net.minecraft.class_9334;

import org.jetbrains.annotations.Nullable;

public class FoodUtils {
    /**
     * Helper class to hold food values
     */
    public static class FoodValues {
        public final int hunger;
        public final float saturationModifier;

        public FoodValues(int hunger, float saturationModifier) {
            this.hunger = hunger;
            this.saturationModifier = saturationModifier;
        }

        public float getSaturation() {
            return hunger * saturationModifier * 2.0F;
        }
    }

    /**
     * Reads the food values of an ItemStack from its food component
     *
     * @param itemStack The item stack to read food values from
     * @return FoodValues object or null if not edible
     */
    @Nullable
    public static FoodValues readFoodValues(class_1799 itemStack) {
        class_4174 food = itemStack.method_58694(class_9334.field_50075);
        // A stack without a food component counts as not edible.
        if (food == null) return null;

        int hunger = food.comp_2491();
        // Inverse of getSaturation: hunger 4 and saturation 4.8 give 4.8 / 4 / 2 = 0.6, and 4 *
        // 0.6 * 2 = 4.8 again.
        float saturationModifier = hunger == 0 ? 0.0F : food.comp_2492() / hunger / 2.0F;
        return new FoodValues(hunger, saturationModifier);
    }

    /**
     * Returns the food values of the item stack, or null if it is not edible
     */
    @Nullable
    public static FoodValues getFoodValues(class_1799 itemStack) {
        return readFoodValues(itemStack);
    }
}
