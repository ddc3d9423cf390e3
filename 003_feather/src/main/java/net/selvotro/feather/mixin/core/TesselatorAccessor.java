/*
 * Reads the buffer field of class_289. It returns the same class_9799 type whose write offset
 * BufferBuilderAccessor exposes.
 */
package net.selvotro.feather.mixin.core;

import net.minecraft.class_289;
import net.minecraft.class_9799;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_289.class)
public interface TesselatorAccessor {

    @Accessor("buffer")
    class_9799 getBuffer();

}
