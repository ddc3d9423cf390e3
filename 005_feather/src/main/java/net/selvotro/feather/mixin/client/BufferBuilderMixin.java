/*
 * Makes class_287 satisfy VertexFormatHolder by answering from its shadowed VertexFormat field,
 * field_1565.
 */
package net.selvotro.feather.mixin.client;

import com.mojang.blaze3d.vertex.VertexFormat;

import net.selvotro.feather.VertexBuilder;
import net.selvotro.feather.VertexFormatHolder;
import net.selvotro.feather.FormatImplementationHolder;
import net.minecraft.class_287;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(class_287.class)
public abstract class BufferBuilderMixin implements VertexFormatHolder {

    @Shadow
    private VertexFormat field_1565;

    @Override
    public VertexFormat feather$getMinecraftFormat() {
        return this.field_1565;
    }

    @Override
    public VertexBuilder.VertexWriter feather$getFormatImplementation() {
        // The cast needs the VertexFormat object itself to implement FormatImplementationHolder,
        // or it throws ClassCastException.
        return ((FormatImplementationHolder) this.field_1565).feather$getFormatImplementation();
    }

    @Override
    public void feather$reset() {
        // Resetting is not supported through this holder, and any call throws.
        throw new UnsupportedOperationException();
    }

}
