/*
 * A generated getter and setter for the same private long field_52084 of class_9799, so callers
 * can both read it and overwrite it.
 */
package net.selvotro.feather.mixin.core;

import net.minecraft.class_9799;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_9799.class)
public interface ByteBufferAccessor {

    @Accessor("field_52084")
    long getWriteOffset();

    @Accessor("field_52084")
    void setWriteOffset(long writeOffset);

}
