/*
 * Stores the first two int constructor arguments of class_1058 as atlasWidth and atlasHeight, and
 * returns them through AtlasSizeAccess.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.sugar.Local;

import net.selvotro.feather.AtlasSizeAccess;
import net.minecraft.class_1058;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Captures atlas dimensions at sprite construction.
 */
@Mixin(class_1058.class)
public class TextureAtlasSpriteMixin implements AtlasSizeAccess {

    /**
     * Both fields stay 0 until the constructor reaches its end, so code that runs earlier inside
     * the constructor reads 0.
     */
    @Unique private int atlasWidth;
    @Unique private int atlasHeight;

    @Inject(
            method = "<init>",
            at = @At("TAIL")
    )
    private void captureAtlasSize(CallbackInfo ci,
                                  @Local(argsOnly = true, ordinal = 0) int atlasWidth,
                                  @Local(argsOnly = true, ordinal = 1) int atlasHeight) {
        this.atlasWidth = atlasWidth;
        this.atlasHeight = atlasHeight;
    }

    @Override
    public int dawn$getAtlasWidth() {
        return atlasWidth;
    }

    @Override
    public int dawn$getAtlasHeight() {
        return atlasHeight;
    }
}
