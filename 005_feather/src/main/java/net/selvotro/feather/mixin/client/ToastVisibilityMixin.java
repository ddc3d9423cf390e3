/*
 * Forces class_367's getWantedVisibility to return class_368.class_369.field_2209 while
 * ToastConfig's forceHidden setting is on. Otherwise the original method runs unchanged.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ToastConfig;
import net.selvotro.feather.Services;
import net.selvotro.feather.ServiceHandle;
import net.minecraft.class_367;
import net.minecraft.class_368;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_367.class)
public class ToastVisibilityMixin {

    /**
     * Looked up through Services.get when the class initializes; get() is then called on every
     * visibility query.
     */
    @Unique
    private static final ServiceHandle<ToastConfig> configProvider = Services.get(ToastConfig.class);

    @Inject(method = "getWantedVisibility", at = @At(value = "HEAD"), cancellable = true)
    private void hideToastWhenDisabled(CallbackInfoReturnable<class_368.class_369> cir) {
        if (!configProvider.get().getSettings().forceHidden) {
            return;
        }
        // Setting the return value at HEAD cancels the original, so its own visibility logic is
        // skipped entirely.
        cir.setReturnValue(class_368.class_369.field_2209);
    }
}
