/*
 * Reads two fields of class_287. field_52071 comes back as a class_9799, which can be cast to
 * BufferBuilderAccessor for its write offset, and field_1565 comes back as a VertexFormat.
 */
package net.selvotro.feather.mixin.core;

import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.class_287;
import net.minecraft.class_9799;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_287.class)
public interface VertexBuilderAccessor {

    @Accessor("field_52071")
    class_9799 getBuffer();

    @Accessor("field_1565")
    VertexFormat format();
}
