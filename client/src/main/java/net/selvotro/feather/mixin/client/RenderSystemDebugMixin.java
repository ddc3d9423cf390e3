/*
 * Adds two hooks to RenderSystem. In initRenderer, the construction of class_10865 is wrapped so
 * that, when debug is on and the platform is not macOS, two of its boolean arguments are forced to
 * true. Each time flipFrame returns, the previous frame's debug marker group is closed and a new
 * numbered group is opened.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.concurrent.atomic.AtomicInteger;

import net.selvotro.feather.DebugMarkers;
import net.selvotro.feather.DesktopHelper;
import net.selvotro.feather.WishFlags;
import net.selvotro.feather.FeatherLog;
import net.minecraft.class_10219;
import net.minecraft.class_1041;
import net.minecraft.class_10865;
import net.minecraft.class_12289;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(RenderSystem.class)
public class RenderSystemDebugMixin {

    @WrapOperation(
            method = "initRenderer",
            at = @At(value = "NEW", target = "net/minecraft/class_10865")
    )
    private static class_10865 forceGlDeviceDebug(
            long window, int debugVerbosity, boolean debugSync,
            class_12289 defaultShaderSource,
            boolean renderDebugLabels,
            Operation<class_10865> original) {

        // When forced, debugSync and renderDebugLabels become true. The window, verbosity and
        // shader source still pass through unchanged.
        if (WishFlags.isDebug() && !DesktopHelper.isMacOs()) {
            FeatherLog.FeatherLogger.info("MixinRenderSystem", "Wrapping GlDevice constructor to enable debug mode");

            return original.call(
                    window, debugVerbosity, true, defaultShaderSource, true);
        }

        return original.call(
                window, debugVerbosity, debugSync, defaultShaderSource, renderDebugLabels);
    }

    @Unique
    private static AtomicInteger frameCounter = new AtomicInteger(0);

    @Inject(method = "flipFrame", at = @At("RETURN"))
    private static void onFlipFrame(class_1041 window, class_10219 frameProfile, CallbackInfo ci) {
        if (frameCounter.get() > 0) {
            DebugMarkers.popGroup();
        }

        DebugMarkers.pushGroup("Frame #" + frameCounter.incrementAndGet());
    }
}
