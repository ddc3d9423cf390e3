/*
 * Cancels class_374.addToast at its start for class_370 toasts whose method_1989 value equals
 * class_370.class_9037.field_47589, but only while hideSystemToasts is set. Each blocked toast is
 * reported through recordSuppressedToast before cancelling, and every other toast is added
 * normally.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ChatFormatSettings;
import net.selvotro.feather.Services;
import net.selvotro.feather.ServiceHandle;
import net.minecraft.class_368;
import net.minecraft.class_370;
import net.minecraft.class_374;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_374.class)
public class ToastManagerMixin {
    @Unique
    private static final ServiceHandle<ChatFormatSettings> chatFormatFeature =
            Services.handleFor(ChatFormatSettings.class);

    @Inject(method = "addToast", at = @At("HEAD"), cancellable = true)
    private void onAddToast(class_368 toast, CallbackInfo ci) {
        if (chatFormatFeature.get().getSettings().hideSystemToasts) {
            if (toast instanceof class_370 systemToast
                    && systemToast.method_1989() == class_370.class_9037.field_47589) {
                chatFormatFeature.get().recordSuppressedToast();
                ci.cancel();
            }
        }
    }
}
