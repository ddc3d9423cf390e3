/*
 * Exposes the writeOffset field of class_9799 for both reading and writing, through a cast of an
 * instance to this interface.
 */
package net.selvotro.feather.mixin.core;

import net.minecraft.class_9799;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_9799.class)
public interface BufferBuilderAccessor {

    @Accessor("writeOffset")
    long getWriteOffset();

    @Accessor("writeOffset")
    void setWriteOffset(long offset);
}
