/*
 * Exposes the vertex format held in class_287's final field_1565 through VertexFormatAccess, along
 * with the format implementation that the format object itself carries; resetting is not supported
 * through this interface and throws.
 */
package net.selvotro.feather.mixin.client;

import com.mojang.blaze3d.vertex.VertexFormat;

import gg.telvavio.profiling.agent.api.profiling.ProfileDisable;

import net.selvotro.feather.FormatImplementationAccessor;
import net.selvotro.feather.VertexData;
import net.selvotro.feather.VertexFormatAccess;
import net.minecraft.class_287;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@ProfileDisable
@Mixin(class_287.class)
public abstract class BufferBuilderRhiBridge implements VertexFormatAccess {

	@Final @Shadow public VertexFormat field_1565;

	@Override
	public VertexFormat feather$getMinecraftFormat() {
		return field_1565;
	}

	@Override
	public VertexData.FormatEndConsumer feather$getFormatImplementation() {
		// Casts the format to FormatImplementationAccessor, so a format object that does not
		// implement it throws ClassCastException.
		return ((FormatImplementationAccessor) field_1565).feather$getFormatImplementation();
	}

	@Override
	public void feather$reset() {
		throw new UnsupportedOperationException();
	}
}
