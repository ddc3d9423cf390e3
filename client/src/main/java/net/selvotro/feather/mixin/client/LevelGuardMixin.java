/*
 * Calls PendingTickCounter.signal at the start of four class_631 methods: method_2859,
 * method_16020, method_20317 and method_20180. Every injection has require = 1, so mixin
 * application fails outright if any target is missing rather than silently dropping a signal.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.PendingTickCounter;
import net.minecraft.class_2818;
import net.minecraft.class_631;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_631.class)
public abstract class LevelGuardMixin {
    @Inject(method = "method_2859", at = @At("HEAD"), require = 1)
    private void feather$signalBeforeUnload(CallbackInfo ci) {
        PendingTickCounter.signal();
    }

    /**
     * The signal fires before method_16020 produces its class_2818 result, and that return value
     * is left untouched.
     */
    @Inject(method = "method_16020", at = @At("HEAD"), require = 1)
    private void feather$signalBeforeLoad(CallbackInfoReturnable<class_2818> cir) {
        PendingTickCounter.signal();
    }

    @Inject(method = "method_20317", at = @At("HEAD"), require = 1)
    private void feather$signalBeforeCenterUpdate(CallbackInfo ci) {
        PendingTickCounter.signal();
    }

    @Inject(method = "method_20180", at = @At("HEAD"), require = 1)
    private void feather$signalBeforeRadiusUpdate(CallbackInfo ci) {
        PendingTickCounter.signal();
    }
}
