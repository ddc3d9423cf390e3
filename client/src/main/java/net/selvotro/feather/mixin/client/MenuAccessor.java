/*
 * Exposes field_2797 of class_465 through a generated getter for other code to read.
 */
package net.selvotro.feather.mixin.client;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(net.minecraft.class_465.class)
public interface MenuAccessor {

    @Accessor(value = "field_2797")
    net.minecraft.class_1703 feather$getMenu();

}
