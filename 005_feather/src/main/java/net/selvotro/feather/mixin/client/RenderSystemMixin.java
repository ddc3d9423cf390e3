/*
 * Runs feather's renderer and shader init hooks once RenderSystem.initRenderer has returned.
 */
package net.selvotro.feather.mixin.client;

import com.mojang.blaze3d.shaders.ShaderType;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.function.BiFunction;

import net.selvotro.feather.ShaderInitHook;
import net.selvotro.feather.RendererInitHook;
import net.minecraft.class_2960;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(RenderSystem.class)
public class RenderSystemMixin {

    /**
     * With remap = false the full descriptor is used as written, with no mapping lookup. The
     * handler's parameters must match that descriptor for the injection to apply.
     */
    @Inject(
            method = "Lcom/mojang/blaze3d/systems/RenderSystem;initRenderer(JIZLjava/util/function/BiFunction;Z)V",
            at = @At("RETURN"),
            remap = false
    )
    private static void onInitRenderer(long contextId, int pipelineId, boolean minimal, BiFunction<class_2960, ShaderType, String> resourceLocationShaderTypeStringBiFunction, boolean convertLegacyGlslExtensions, CallbackInfo ci) {
        // Renderer init always runs before shader init.
        RendererInitHook.INSTANCE.onRendererInit();
        ShaderInitHook.INSTANCE.onShaderInit();
    }

}
