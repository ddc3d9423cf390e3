/*
 * Reads the float field field_7752 from a class_1702 instance, through a cast to this interface.
 */
package net.selvotro.feather.mixin.core;

import net.minecraft.class_1702;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_1702.class)
public interface FoodDataAccessor {

    @Accessor("field_7752")
    float getFoodExhaustionLevel();

}
