/*
 * Forces two boolean arguments of RenderSystem.initRenderer to true in debug mode while Clock is
 * not running, and opens one profiler group per frame at each flipFrame.
 */
package net.selvotro.feather.mixin.client;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.concurrent.atomic.AtomicInteger;

import net.selvotro.feather.Clock;
import net.selvotro.feather.FeatherFlags;
import net.selvotro.feather.Profiler;
import net.minecraft.class_10219;
import net.minecraft.class_1041;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = RenderSystem.class, remap = false)
public class RenderSystemMixin {
    @ModifyVariable(method = "initRenderer", at = @At("HEAD"), ordinal = 0, argsOnly = true)
    private static boolean forceRendererFlag(boolean flag) {
        // Only the first boolean parameter (ordinal 0) is changed here; the method below handles
        // ordinal 1 under the same condition.
        if (FeatherFlags.isDebugMode() && !Clock.isRunning()) return true;
        return flag;
    }

    @ModifyVariable(method = "initRenderer", at = @At("HEAD"), ordinal = 1, argsOnly = true)
    private static boolean forceRendererFlagSecond(boolean flag) {
        if (FeatherFlags.isDebugMode() && !Clock.isRunning()) return true;
        return flag;
    }

    /**
     * flipFrame 调用时，如果已经有帧计数了，说明上一帧已经结束。下一帧开始。push 新的组。
     */
    @Unique
    private static AtomicInteger frameCount = new AtomicInteger(0);

    /**
     * Injects after RenderSystem#flipFrame is called.
     * This is to mark the end of a frame for the profiler.
     * @param window The window
     * @param tracyFrameCapture The frame capture
     * @param info The callback info
     */
    @Inject(method = "flipFrame", at = @At("RETURN"))
    private static void onFlipFrame(class_1041 window, class_10219 tracyFrameCapture, CallbackInfo info) {
        // Traced: the first call sees 0, skips the pop and pushes Frame #1; the second pops Frame
        // #1 and pushes Frame #2, so one frame group stays open between calls.
        if (frameCount.get() > 0) {
            Profiler.popGroupLazy(() -> "Frame #" + frameCount.get());
        }
        // incrementAndGet sits inside the supplier, so the counter advances only when Profiler
        // evaluates it.
        Profiler.pushGroupLazy(() -> "Frame #" + frameCount.incrementAndGet());
    }
}
