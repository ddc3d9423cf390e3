/*
 * Lets ToastControlModule silence sound lookups. At the head of getSoundEvent, if
 * shouldSuppressSound reports true, the method returns null without running its body; otherwise
 * the original lookup goes ahead.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.LazyInstance;
import net.selvotro.feather.ToastControlModule;
import net.minecraft.class_3414;
import net.minecraft.class_367;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_367.class)
public abstract class SoundEventMixin {

    @Unique
    private static final LazyInstance<ToastControlModule> soundFeature =
            LazyInstance.of(ToastControlModule.class);

    @Inject(
            method = "getSoundEvent",
            at = @At(value = "HEAD"),
            cancellable = true
    )
    public void cancelSoundEvent(CallbackInfoReturnable<class_3414> cir) {
        // The module is fetched on each call, so suppression follows its current state for every
        // lookup.
        ToastControlModule result = soundFeature.get();
        if (result.shouldSuppressSound()) {
            cir.setReturnValue(null);
        }
    }
}
