/*
 * Reads the private text field of class_5683 as a class_5481 through a Mixin-generated getter.
 */
package net.selvotro.feather.mixin.client;

import net.minecraft.class_5481;
import net.minecraft.class_5683;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_5683.class)
public interface TextAccessor {
    @Accessor("text")
    class_5481 getText();
}
