/*
 * Reads the private field_1655 of class_304, returning the class_3675.class_306 value it holds.
 */
package net.selvotro.feather.mixin.core;

import net.minecraft.class_304;
import net.minecraft.class_3675;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_304.class)
public interface KeyMappingAccessor {

    @Accessor("field_1655")
    class_3675.class_306 getKey();

}
