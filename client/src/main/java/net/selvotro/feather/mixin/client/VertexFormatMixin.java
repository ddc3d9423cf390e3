/*
 * Adds two independent slots to each VertexFormat: a VertexData.FormatEndConsumer through
 * FormatImplementationAccessor and a VertexBuilder.FormatWriter through FormatHolder. Because both
 * interfaces use the same get and set names, @Implements maps FormatHolder onto the
 * holder$-prefixed methods so the two pairs never collide.
 */
package net.selvotro.feather.mixin.client;

import com.mojang.blaze3d.vertex.VertexFormat;

import gg.telvavio.profiling.agent.api.profiling.ProfileDisable;

import net.selvotro.feather.FormatHolder;
import net.selvotro.feather.FormatImplementationAccessor;
import net.selvotro.feather.VertexBuilder;
import net.selvotro.feather.VertexData;

import org.spongepowered.asm.mixin.Implements;
import org.spongepowered.asm.mixin.Interface;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * The format holds a writer for each vertex holder: VertexData's end consumer and VertexBuilder's format writer
 * (FormatHolder, whose getter shares the name, is implemented under the prefix).
 */
@ProfileDisable
@Mixin(VertexFormat.class)
@Implements(@Interface(iface = FormatHolder.class, prefix = "holder$"))
public abstract class VertexFormatMixin implements FormatImplementationAccessor {
    /**
     * Null until set, with no default computed here.
     */
    @Unique private VertexData.FormatEndConsumer formatImplementation;

    @Override
    public VertexData.FormatEndConsumer feather$getFormatImplementation() {
        return formatImplementation;
    }

    @Override
    public void feather$setFormatImplementation(VertexData.FormatEndConsumer format) {
        formatImplementation = format;
    }

    @Unique private VertexBuilder.FormatWriter formatWriter;

    public VertexBuilder.FormatWriter holder$feather$getFormatImplementation() {
        return formatWriter;
    }

    /**
     * Overwrites without checks. This field and formatImplementation are written and read
     * separately.
     */
    public void holder$feather$setFormatImplementation(VertexBuilder.FormatWriter writer) {
        formatWriter = writer;
    }
}
