/*
 * Mixin accessor interface that lets other code read two private fields of class_287: the
 * class_9799 it writes into and its VertexFormat.
 */
package net.selvotro.feather.mixin.core;

import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.class_287;
import net.minecraft.class_9799;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_287.class)
public interface BufferBuilderAccessor {

    @Accessor("field_52071")
    class_9799 getBuffer();

    @Accessor("field_1565")
    VertexFormat format();

}
