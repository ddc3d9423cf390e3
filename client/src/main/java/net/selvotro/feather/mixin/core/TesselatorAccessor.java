/*
 * Reads the private class_9799 in field_52098 of class_289, the same type BufferBuilderAccessor
 * returns.
 */
package net.selvotro.feather.mixin.core;

import net.minecraft.class_289;
import net.minecraft.class_9799;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_289.class)
public interface TesselatorAccessor {

    @Accessor("field_52098")
    class_9799 getBuffer();

}
