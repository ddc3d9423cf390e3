/*
 * Generates a setter for the final field_39005 of class_5250, so its class_7417 contents can be
 * swapped after construction.
 */
package net.selvotro.feather.mixin.core;

import net.minecraft.class_5250;
import net.minecraft.class_7417;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_5250.class)
public interface MutableComponentAccessor {
    @Mutable
    @Accessor("field_39005")
    void setContents(class_7417 contents);
}
