/*
 * Replaces the sound event returned by class_367's getSoundEvent with null while the FeatureConfig
 * service reports muted.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.FeatureConfig;
import net.selvotro.feather.Services;
import net.selvotro.feather.ServiceHandle;
import net.minecraft.class_3414;
import net.minecraft.class_367;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_367.class)
public abstract class ToastMixin {

    @Unique
    private static final ServiceHandle<FeatureConfig> muteToastFeature = Services.getService(FeatureConfig.class);

    @Inject(method = "getSoundEvent", at = @At("HEAD"), cancellable = true)
    public void cancelSoundEvent(CallbackInfoReturnable<class_3414> cir) {
        // Setting the return value on the cancellable callback skips the original body. When not
        // muted, the method runs as normal and returns its own event.
        if (muteToastFeature.get().isMuted()) {
            cir.setReturnValue(null);
        }
    }

}
