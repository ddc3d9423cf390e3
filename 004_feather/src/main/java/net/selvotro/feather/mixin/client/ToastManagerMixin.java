/*
 * Intercepts addToast on class_374 and, when hideSystemToasts is set, drops class_370 toasts whose
 * method_1989 equals class_370.class_9037.field_47589. ColorCodes is notified each time a toast is
 * dropped.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ColorCodes;
import net.selvotro.feather.ServiceHandle;
import net.selvotro.feather.ServiceRegistry;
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
    private static final ServiceHandle<ColorCodes> toastHolder = ServiceRegistry.lazyOf(ColorCodes.class);

    @Inject(
            method = "addToast",
            at = @At("HEAD"),
            cancellable = true
    )
    private void onAddToast(
            final class_368 toast,
            final CallbackInfo ci
    ) {
        // The setting is checked first, so with it off every toast is added normally.
        if (!toastHolder.get().getSettings().hideSystemToasts) return;

        if (toast instanceof class_370 systemToast) {
            if (systemToast.method_1989() == class_370.class_9037.field_47589) {
                // The listener is told before ci.cancel stops the toast; toasts of other classes
                // or with other method_1989 values pass through unchanged.
                toastHolder.get().onSystemToastHidden();
                ci.cancel();
            }
        }
    }
}
