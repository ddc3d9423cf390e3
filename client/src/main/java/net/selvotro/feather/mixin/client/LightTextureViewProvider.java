/*
 * Implements LightTextureViewAccess for class_765 by passing its final field_60581 view to
 * RhiBridge.unwrapRhiTextureView on every call and returning that result unchanged, with nothing
 * cached.
 */
package net.selvotro.feather.mixin.client;

import com.mojang.blaze3d.textures.GpuTextureView;

import net.selvotro.feather.LightTextureViewAccess;
import net.selvotro.feather.RhiBridge;
import net.selvotro.feather.TextureView2;
import net.minecraft.class_765;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(class_765.class)
public class LightTextureViewProvider implements LightTextureViewAccess {
	@Shadow
	@Final
	private GpuTextureView field_60581;

	@Override
	public TextureView2 feather$getLightTextureView() {
		return RhiBridge.unwrapRhiTextureView(field_60581);
	}
}
