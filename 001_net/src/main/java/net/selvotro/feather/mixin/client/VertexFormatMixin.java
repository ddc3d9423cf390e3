package net.selvotro.feather.mixin.client;

import com.mojang.blaze3d.vertex.VertexFormat;

import gg.telvavio.profiling.agent.api.profiling.ProfileDisable;

import net.selvotro.feather.FormatImplementationAccessor;
import net.selvotro.feather.VertexData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@ProfileDisable
@Mixin(VertexFormat.class)
public abstract class VertexFormatMixin implements FormatImplementationAccessor {
    /**
     * Null until feather$setFormatImplementation is called; the getter hands back null before
     * then.
     */
    @Unique private VertexData.FormatEndConsumer formatImplementation;

    /**
     * A plain field read and write with no extra checks; a null passed to the setter is stored as
     * given.
     */
    @Override
    public VertexData.FormatEndConsumer feather$getFormatImplementation() {
        return formatImplementation;
    }

    @Override
    public void feather$setFormatImplementation(VertexData.FormatEndConsumer format) {
        formatImplementation = format;
    }
}
