/*
 * Exposes the private field_2797 and field_2782 of class_465 as getters, which callers reach by
 * casting a class_465 instance to this interface.
 */
package net.selvotro.feather.mixin.client;

import net.minecraft.class_1703;
import net.minecraft.class_1799;
import net.minecraft.class_465;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_465.class)
public interface ContainerScreenAccessor {

    @Accessor("field_2797")
    class_1703 feather$getMenu();

    @Accessor("field_2782")
    class_1799 feather$getCarried();

}
