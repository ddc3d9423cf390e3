/*
 * Lets class_1044 serve as both an RhiTextureProvider and an RhiViewProvider: each interface
 * method fetches the target's own GPU object through a shadowed accessor and passes it to
 * RhiBridge for unwrapping.
 */
package net.selvotro.feather.mixin.client;

import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

import net.selvotro.feather.RhiBridge;
import net.selvotro.feather.RhiTexture;
import net.selvotro.feather.RhiTextureProvider;
import net.selvotro.feather.RhiViewProvider;
import net.selvotro.feather.TextureView2;
import net.minecraft.class_1044;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(class_1044.class)
public abstract class AbstractTextureRhiBridge implements RhiTextureProvider, RhiViewProvider {

	@Shadow
	public abstract GpuTexture method_68004();

	@Shadow
	public abstract GpuTextureView method_71659();

	@Override
	public @Nullable RhiTexture rhiWrapTexture() {
		// Returns unwrapRhiTexture's result as is, so a null from it reaches the caller.
		return RhiBridge.unwrapRhiTexture(method_68004());
	}

	@Override
	public @Nullable TextureView2 rhiWrapView() {
		return RhiBridge.unwrapRhiTextureView(method_71659());
	}
}
