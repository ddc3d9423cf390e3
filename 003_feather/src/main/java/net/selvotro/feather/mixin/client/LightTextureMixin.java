/*
 * Exposes the id of the shadowed GpuTexture through LightTextureIdProvider, so other code can read
 * it without reaching the private field.
 */
package net.selvotro.feather.mixin.client;

import com.mojang.blaze3d.textures.GpuTexture;

import net.selvotro.feather.LightTextureIdProvider;
import net.minecraft.class_10868;
import net.minecraft.class_765;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(class_765.class)
public class LightTextureMixin implements LightTextureIdProvider {

    @Shadow
    @Final
    private GpuTexture field_57927;

    @Override
    public int feather$getLightTextureId() {
        // The cast throws ClassCastException if the texture is not a class_10868.
        return ((class_10868) this.field_57927).method_68427();
    }
}
