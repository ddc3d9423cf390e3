/*
 * When CoreModule's sendWarningToastInChat is set, a class_370 toast whose method_1989 is
 * field_47589 is cancelled at the start of addToast, and warnUnsecureServer is called instead. All
 * other toasts, and all toasts when the setting is off, pass through.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.CoreModule;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_368;
import net.minecraft.class_370;
import net.minecraft.class_374;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_374.class)
public class ToastSuppressMixin {

    @Unique
    private static final ValueHolder<CoreModule> toastHandle = ModuleRegistry2.lazy(CoreModule.class);

    @Inject(method = "addToast", at = @At("HEAD"), cancellable = true)
    private void onAddToast(class_368 toast, CallbackInfo ci) {
        if (toastHandle.getValue().getConfig().sendWarningToastInChat) {
            if (toast instanceof class_370 systemToast) {
                // Only this one method_1989 value is diverted; other class_370 toasts and
                // non-system toasts reach the original method.
                if (systemToast.method_1989() == class_370.class_9037.field_47589) {
                    toastHandle.getValue().warnUnsecureServer();
                    ci.cancel();
                }
            }
        }
    }

}
