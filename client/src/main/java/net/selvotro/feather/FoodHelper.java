/*
 * Reads nutrition and saturation from an item stack's component under class_9334.field_50075 and
 * wraps them in a FoodValue. getFoodValueFromStack simply forwards to getFoodValue.
 */
package net.selvotro.feather;

import net.minecraft.class_1799;
import net.minecraft.class_4174;
import net.minecraft.class_9334;

public class FoodHelper
{
    public static FoodValue getFoodValue(class_1799 itemStack)
    {
        class_4174 foodComponent = itemStack.method_58694(class_9334.field_50075);
        int nutrition = foodComponent.comp_2491();
        // Stores saturation per point of nutrition, halved, and getSaturationGain reverses the
        // step. For example, saturation 12 with nutrition 6 gives 1.0, and the gain is 6 × 1.0 × 2
        // = 12.
        float saturation = foodComponent.comp_2492() / nutrition / 2.0F;

        return new FoodValue(nutrition, saturation);
    }
    
    public static FoodValue getFoodValueFromStack(class_1799 stack)
    {
        return FoodHelper.getFoodValue(stack);
    }
    
    public static class FoodValue
    {
        public final int nutrition;
        public final float saturationModifier;
        
        public FoodValue(int nutrition, float saturationModifier)
        {
            this.nutrition = nutrition;
            this.saturationModifier = saturationModifier;
        }
        
        public float getSaturationGain()
        {
            return this.nutrition * this.saturationModifier * 2.0F;
        }
    }
}
