/*
 * Builds a TextureDesc from the texture's own base size, layer count, mip count, format and usage
 * bits, then asks DebugFlags to wrap the existing handle from method_68427. The wrapper is cached,
 * so repeated calls return one object until method_71637 runs. The next call after that release
 * builds a fresh wrapper.
 */
package net.selvotro.feather.mixin.client;

import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.TextureFormat;

import net.selvotro.feather.RhiBridge;
import net.selvotro.feather.DebugFlags;
import net.selvotro.feather.RhiTexture;
import net.selvotro.feather.RhiTextureProvider;
import net.selvotro.feather.TextureDesc;
import net.selvotro.feather.TextureTarget;
import net.selvotro.feather.TextureUsage;
import net.minecraft.class_10868;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Lazily wraps this texture for the RHI on the first
 * {@link RhiTextureProvider#rhiWrapTexture()} call; the wrapper is closed again by
 * {@code releaseRhiTexture}. */
@Mixin(class_10868.class)
public abstract class GpuTextureMixin extends GpuTexture implements RhiTextureProvider {

    /**
     * Null until the first wrap and null again after a release. This texture owns the wrapper and
     * is the one that closes it.
     */
    @Unique
    private RhiTexture wrappedTexture;

    private GpuTextureMixin(
            final int usage,
            final String label,
            final TextureFormat format,
            final int width,
            final int height,
            final int depthOrLayers,
            final int mipLevels
    ) {
        super(usage, label, format, width, height, depthOrLayers, mipLevels);
    }

    @Shadow
    public abstract int method_68427();

    /** Closes the RHI wrapper, if one was created. */
    @Inject(method = "method_71637", at = @At("TAIL"))
    public void releaseRhiTexture(final CallbackInfo ci) {
        // The null check makes a release a no-op when no wrapper was ever built. Clearing the
        // field afterwards keeps a second release from closing the wrapper twice.
        if (wrappedTexture != null) {
            wrappedTexture.close();
            wrappedTexture = null;
        }
    }

    @Override
    public @Nullable RhiTexture rhiWrapTexture() {
        if (wrappedTexture != null) {
            return wrappedTexture;
        }

        // The texture is always described as 2D with depth 1, sized from mip level 0, and its
        // layer count is taken from getDepthOrLayers.
        final TextureDesc.TextureDescBuilder builder = TextureDesc.builder()
                .dimension(TextureTarget.TEXTURE_2D)
                .width(getWidth(0))
                .height(getHeight(0))
                .depth(1)
                .arrayLayers(getDepthOrLayers())
                .mipLevels(getMipLevels())
                .samples(1)
                .format(RhiBridge.toRhiFormat(getFormat()));

        builder.arrayLayers(getDepthOrLayers());

        // Map GpuTexture usage bits to RHI usage flags.
        final int usage = this.usage();
        // Each bit is tested on its own. A usage of 5 (1 | 4) therefore yields only TRANSFER_DST
        // and SHADER_RESOURCE.
        if ((usage & 1) != 0) {
            builder.addFlag(TextureUsage.TRANSFER_DST);
        }
        if ((usage & 2) != 0) {
            builder.addFlag(TextureUsage.TRANSFER_SRC);
        }
        if ((usage & 4) != 0) {
            builder.addFlag(TextureUsage.SHADER_RESOURCE);
        }
        if ((usage & 8) != 0) {
            builder.addFlag(TextureUsage.RENDER_TARGET);
        }
        if ((usage & 0x10) != 0) {
            builder.addFlag(TextureUsage.CUBE_COMPATIBLE);
        }

        // If the wrap returns null, the field stays null and the next call falls through the check
        // at the top and tries again.
        wrappedTexture = DebugFlags.getInstance().wrapForeignGlTexture(getLabel(), method_68427(), builder.build());
        return wrappedTexture;
    }
}
