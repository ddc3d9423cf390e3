package net.selvotro.feather.mixin.client;

import com.mojang.blaze3d.textures.GpuTextureView;

import net.selvotro.feather.RhiViewCache;
import net.selvotro.feather.RhiViewProvider;
import net.selvotro.feather.TextureView2;
import net.minecraft.class_11391;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The game's OpenGL GpuTextureView integration, as {@link VkTextureViewMixin} is VulkanMod's.
 *
 * Wraps texture views through the {@link RhiViewProvider} seam, in a {@link RhiViewCache}.
 */
@Mixin(class_11391.class)
public abstract class GlTextureViewMixin implements RhiViewProvider {
    @Unique
    private RhiViewCache feather$views = new RhiViewCache();

    @Inject(method = "close", at = @At("TAIL"))
    private void feather$afterClose(CallbackInfo ci) {
        feather$views.release();
    }

    @Override
    public @Nullable TextureView2 rhiWrapView() {
        return feather$views.wrap((GpuTextureView) (Object) this);
    }
}
