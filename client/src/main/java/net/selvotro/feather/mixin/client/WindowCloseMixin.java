/*
 * Hooks the end of class_1041's close method: when GlfwThread reports it is running,
 * GlfwCallbacks.installCallbacks is called, and otherwise nothing happens.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.GlfwCallbacks;
import net.selvotro.feather.GlfwThread;
import net.selvotro.feather.ModuleId;
import net.minecraft.class_1041;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@ModuleId(id = "ixeris==0 && mac==0 && stablefps==0")
@Mixin(class_1041.class)
public abstract class WindowCloseMixin {

    @Unique
    private long closeTimestamp;

    @Inject(
            method = "<init>",
            at = @At("TAIL")
    )
    private void onInit(CallbackInfo ci) {
    }

    @Inject(
            method = "close",
            at = @At("TAIL")
    )
    private void onClose(CallbackInfo ci) {
        // When the GLFW thread is not running, close keeps its usual effect and no callbacks are
        // installed.
        if (!GlfwThread.isRunning()) return;
        GlfwCallbacks.installCallbacks();
    }
}
