/*
 * Gives class_287 the FormatAccessor getter by casting its shadowed field_1565 to FormatHolder and
 * forwarding the call to it.
 */
package net.selvotro.feather.mixin.client;

import com.mojang.blaze3d.vertex.VertexFormat;

import net.selvotro.feather.FormatAccessor;
import net.selvotro.feather.FormatHolder;
import net.selvotro.feather.VertexBuilder;
import net.minecraft.class_287;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

/**
 * FormatAccessor's format and reset are BufferBuilderRhiBridge's, on the same builder.
 */
@Mixin(class_287.class)
public abstract class BufferBuilderMixin implements FormatAccessor {

    @Shadow
    @Final
    public VertexFormat field_1565;

    @Override
    public VertexBuilder.FormatWriter feather$getFormatImplementation() {
        // This requires every VertexFormat instance here to also implement FormatHolder. Otherwise
        // the cast throws ClassCastException.
        FormatHolder holder = (FormatHolder) this.field_1565;

        return holder.feather$getFormatImplementation();
    }
}
