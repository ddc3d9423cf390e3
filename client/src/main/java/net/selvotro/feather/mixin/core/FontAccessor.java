/*
 * Reads the provider field of class_327, returned as the nested class_327.class_11602 type.
 */
package net.selvotro.feather.mixin.core;

import net.minecraft.class_327;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_327.class)
public interface FontAccessor {

    @Accessor("provider")
    class_327.class_11602 getProvider();

}
