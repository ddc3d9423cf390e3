/*
 * Lets other code read field field_2797 of any class_465 by casting the instance to this
 * interface.
 */
package net.selvotro.feather.mixin.client;

import net.minecraft.class_1703;
import net.minecraft.class_465;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Generated getter for the target's "field_2797" field.
 */
@Mixin(class_465.class)
public interface ContainerScreenAccessor2 {
    /**
     * Mixin generates the body, which returns the field's current value on each call.
     */
    @Accessor("field_2797")
    class_1703 feather$getMenu();

}
