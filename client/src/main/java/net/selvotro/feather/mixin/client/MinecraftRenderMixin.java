/*
 * Wraps the class_757.method_3192 call inside class_310.method_1523.
 * FrameRenderCallback.startEvent fires first. Render tick listeners then get START and END around
 * the original call, and FrameRenderCallback.preEvent fires last.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.selvotro.feather.TickEvents;
import net.minecraft.class_310;
import net.minecraft.class_757;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_310.class)
public abstract class MinecraftRenderMixin {
    @WrapOperation(
            method = "method_1523",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_757;method_3192(Lnet/minecraft/class_9779;Z)V")
    )
    private void feather$wrapRender(class_757 instance, class_9779 deltaTracker, boolean renderLevel, Operation<Void> original) {
        net.selvotro.feather.FrameRenderCallback.startEvent.invoker().invoke();

        try {
            // Render ticks enclose the game's render of the frame, with the frame's partial tick.
            TickEvents.RENDER_TICK_LISTENERS.invoker().tick(TickEvents.Phase.START, deltaTracker.method_60637(true));
            original.call(instance, deltaTracker, renderLevel);
            // END is reached only when the original render and the START listeners return
            // normally; an exception skips it and goes straight to the finally block.
            TickEvents.RENDER_TICK_LISTENERS.invoker().tick(TickEvents.Phase.END, deltaTracker.method_60637(true));
        } finally {
            // In finally so preEvent fires for every frame whose startEvent returned, even when
            // the render or a tick listener throws.
            net.selvotro.feather.FrameRenderCallback.preEvent.invoker().invoke();
        }
    }
}
