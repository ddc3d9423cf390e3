/*
 * Hooks the end of RenderSystem.initRenderer so two components start once the renderer is
 * initialised: GlCompatBridge's initializer first, then DebugOutput's installer.
 */
package net.selvotro.feather.mixin.client;

import com.mojang.blaze3d.shaders.ShaderType;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.function.BiFunction;

import net.selvotro.feather.DebugOutput;
import net.selvotro.feather.GlCompatBridge;
import net.minecraft.class_2960;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value={RenderSystem.class})
public class RenderSystemMixin {

    // The full descriptor with remap=false names the target directly. At RETURN the hook runs at
    // each return point of initRenderer, after its own setup.
    @Inject(method="Lcom/mojang/blaze3d/systems/RenderSystem;initRenderer(JIZLjava/util/function/BiFunction;Z)V", at=@At(value="RETURN"), remap=false)
    private static void onInitRenderer(long initWindow, int debugVerbosity, boolean debugSync, BiFunction<class_2960, ShaderType, String> shaderSourceGetter, boolean renderDebugLabels, CallbackInfo info) {
        GlCompatBridge.initializer.initialize();
        DebugOutput.installer.enable();
    }
}
