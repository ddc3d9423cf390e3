/*
 * Brackets every frame in a GL debug marker group. Each time RenderSystem.flipFrame returns, the
 * group opened for the previous frame is popped and a new one is pushed, so everything drawn
 * between two flips lands under one numbered label. The static counter is the only shared state,
 * and it ties each pop to the push before it.
 */
package net.selvotro.feather.mixin.client;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.concurrent.atomic.AtomicInteger;

import net.selvotro.feather.GlDebugMarkers;
import net.selvotro.feather.ModuleId;
import net.selvotro.feather.Platform2;
import net.selvotro.feather.WishFlags;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Wraps each frame in a GL debug marker group.
 */
@ModuleId(id = "feather_debug==1&&vulkanmod==0")
@Mixin(value = RenderSystem.class, remap = false)
public abstract class RenderSystemFrameMixin {
    /**
     * Counts the frame groups pushed so far, so zero means no group is open yet; it starts at 0
     * and only nextFrameLabel raises it.
     */
    @Unique
    private static AtomicInteger frameCounter = new AtomicInteger(0);

    private static boolean debugFlagOverride(boolean value) {
        if (WishFlags.isDebug() && !Platform2.isMacOS()) {
            return true;
        }
        return value;
    }

    private static boolean debugFlagOverrideAlt(boolean value) {
        if (WishFlags.isDebug() && !Platform2.isMacOS()) {
            return true;
        }
        return value;
    }

    @Inject(
        method = "flipFrame",
        at = @At("RETURN")
    )
    private static void onFlipFrame(CallbackInfo ci) {
        // The pop is skipped on the first flip, when nothing has been pushed yet. It must come
        // before the push: currentFrameLabel reads the counter without changing it and
        // nextFrameLabel raises it, so after "Frame #3" was pushed the next flip pops "Frame #3"
        // and then pushes "Frame #4".
        if (frameCounter.get() > 0) {
            GlDebugMarkers.popGroup(RenderSystemFrameMixin::currentFrameLabel);
        }

        GlDebugMarkers.pushGroup(RenderSystemFrameMixin::nextFrameLabel);
    }

    private static String nextFrameLabel() {
        return "Frame #" + frameCounter.incrementAndGet();
    }

    private static String currentFrameLabel() {
        return "Frame #" + frameCounter.get();
    }
}
