package net.selvotro.feather.mixin.client;

import com.mojang.blaze3d.systems.RenderSystem;

import net.selvotro.feather.GlCompatBridge;
import net.selvotro.feather.GlDebugCallback;
import net.selvotro.feather.RenderDevice;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(RenderSystem.class)
public class RenderSystemInitMixin {

    /**
     * Runs only after initRenderer has returned. remap = false because the target name is used as
     * written.
     */
    @Inject(method = "initRenderer", at = @At("RETURN"), remap = false)
    private static void afterRenderInit(CallbackInfo ci) {
        GlCompatBridge.Initializer.initialize();
        RenderDevice.initialize();
        GlDebugCallback.CallbackInstaller.installCallback();
    }

}
