/*
 * Hooks the end of RenderSystem.initRenderer so that, once the renderer is ready, a compatibility
 * bridge is initialized, debug flags are set up with an OpenGL device, and a debug callback is
 * installed, in that order.
 */
package net.selvotro.feather.mixin.client;

import com.mojang.blaze3d.systems.RenderSystem;

import net.selvotro.feather.DebugFlags;
import net.selvotro.feather.GlCompatBridge;
import net.selvotro.feather.GlDebugCallback;
import net.selvotro.feather.GlRhiDevice;
import net.selvotro.feather.GuiceServices;
import net.selvotro.feather.RenderStates;
import net.selvotro.feather.ValueHandler;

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
        // The device is built from the shared RenderStates instance and a ValueHandler looked up
        // through GuiceServices.
        DebugFlags.initialize("OpenGL", GlRhiDevice.create(RenderStates.INSTANCE, GuiceServices.getInstance(ValueHandler.class)));
        // Installed last, after the device has been created.
        GlDebugCallback.CallbackInstaller.installCallback();
    }

}
