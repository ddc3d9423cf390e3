/*
 * Cancels getSoundEvent at its head whenever the toast module's shouldSuppressVanilla returns
 * true, so the method returns null without running its body. Otherwise the target's own sound is
 * returned. The module comes from a lazy static holder that every instance shares.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ValueHolder;
import net.selvotro.feather.ToastControl;
import net.minecraft.class_3414;
import net.minecraft.class_367;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Returns no sound event for the toast when the toast settings ask to suppress the vanilla sound.
 */
@Mixin(class_367.class)
public abstract class ToastSoundMixin {
    @Inject(method = "getSoundEvent", at = @At("HEAD"), cancellable = true)
    public void cancelGetSoundEvent(CallbackInfoReturnable<class_3414> cir) {
        if (soundSettings.getValue().shouldSuppressVanilla()) {
            // avoid playing anything :)
            cir.setReturnValue(null);
        }
    }

    @Unique
    private static final ValueHolder<ToastControl> soundSettings = ModuleRegistry2.lazy(ToastControl.class);
}
