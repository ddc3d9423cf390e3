/*
 * Gives every VertexFormat a mutable FormatEndConsumer slot, which other code reaches by casting
 * to FormatImplementationAccessor.
 */
package net.selvotro.feather.mixin.client;

import com.mojang.blaze3d.vertex.VertexFormat;

import net.selvotro.feather.FormatImplementationAccessor;
import net.selvotro.feather.VertexData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(VertexFormat.class)
public abstract class VertexFormatImplementationMixin implements FormatImplementationAccessor {


    /**
     * Stays null until feather$setFormatImplementation is called, and is held per format instance.
     */
    @Unique
    private VertexData.FormatEndConsumer formatImplementation;

    @Override
    public VertexData.FormatEndConsumer feather$getFormatImplementation() {
        return formatImplementation;
    }

    @Override
    public void feather$setFormatImplementation(VertexData.FormatEndConsumer formatImplementation) {
        this.formatImplementation = formatImplementation;
    }
}
