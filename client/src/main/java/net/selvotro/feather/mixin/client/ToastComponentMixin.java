/*
 * Cancels some class_370 toasts before class_374.method_1999 adds them, while CoreModule's
 * sendWarningToastInChat setting is on. A toast qualifies only if its method_1989 equals
 * class_370.class_9037.field_47589 and core.warnUnsecureServer() returns true. Every other toast,
 * and every toast when the module is absent, passes through.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.CoreModule;
import net.selvotro.feather.ModuleRegistry2;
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
public class ToastComponentMixin {

    @Unique
    private static final ValueHolder<CoreModule> coreHolder = ModuleRegistry2.lazy(CoreModule.class);

    @Inject(method = "method_1999", at = @At("HEAD"), cancellable = true)
    private void onAddToast(class_368 toast, CallbackInfo info) {
        CoreModule core = coreHolder.getValue();
        if (core == null) {
            return;
        }

        if (core.getConfig().sendWarningToastInChat && toast instanceof class_370 sys) {
            // Because of &&, warnUnsecureServer is called only after the id matches. A false
            // result lets the toast through.
            if (sys.method_1989() == class_370.class_9037.field_47589 && core.warnUnsecureServer()) {
                info.cancel();
            }
        }
    }

}
