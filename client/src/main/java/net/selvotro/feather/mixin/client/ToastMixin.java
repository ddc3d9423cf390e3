/*
 * Hooks the head of class_367's method_66530, which yields a class_3414, so the ToastControlModule
 * can silence it: when the module exists and shouldSuppressSound is true, the call is cancelled
 * with a null result.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ToastControlModule;
import net.selvotro.feather.ValueHolder;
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
    private static final ValueHolder<ToastControlModule> suppressControlHolder = ModuleRegistry2.lazy(ToastControlModule.class);

    /**
     * While suppression is on, cancels at the head and returns null instead of a sound, so callers
     * receive null.
     */
    @Inject(method = "method_66530", at = @At("HEAD"), cancellable = true)
    public void suppressToastSound(CallbackInfoReturnable<class_3414> cir) {
        ToastControlModule module = suppressControlHolder.getValue();
        // A missing module or a false flag leaves cir untouched, so the original method runs and
        // its own sound is returned.
        if (module != null && module.shouldSuppressSound()) {
            cir.setReturnValue(null);
        }
    }
}
