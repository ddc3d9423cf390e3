/*
 * Adds a FormatHolder slot to every VertexFormat: one FormatWriter per format instance, stored by
 * the setter and returned by the getter. The field starts null, so the getter returns null until
 * something sets it.
 */
package net.selvotro.feather.mixin.client;

import com.mojang.blaze3d.vertex.VertexFormat;

import net.selvotro.feather.FormatHolder;
import net.selvotro.feather.VertexBuilder;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(VertexFormat.class)
public abstract class VertexFormatMixin implements FormatHolder {
    @Unique private VertexBuilder.FormatWriter formatImplementation;

    @Override
    public VertexBuilder.FormatWriter feather$getFormatImplementation() {
        return this.formatImplementation;
    }

    @Override
    public void feather$setFormatImplementation(VertexBuilder.FormatWriter formatWriter) {
        this.formatImplementation = formatWriter;
    }
}
