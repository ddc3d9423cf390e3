/*
 * Hands four class_374 methods to ToastControlModule at their start: method_1996 goes to
 * renderToasts, method_1999 to queueToast, method_1997 to findToast and method_2000 to
 * clearToasts. The first three are cancellable and pass their callback, so the module decides
 * whether the vanilla body still runs. method_2000 is not cancellable, so its vanilla body always
 * runs after clearToasts. With the module missing every method runs unchanged, and isEnabled3 is
 * tested nowhere here.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.GraphicsMatrixStack;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ToastControlModule;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_332;
import net.minecraft.class_368;
import net.minecraft.class_374;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_374.class)
public abstract class ToastManagerMixin {

    @Unique
    private static final ValueHolder<ToastControlModule> feather$hen = ModuleRegistry2.lazy(ToastControlModule.class);

    @Inject(method = "method_1996", at = @At("HEAD"), cancellable = true)
    public void feather$doo(class_332 guiGraphics, CallbackInfo ci) {
        ToastControlModule toastControl = feather$hen.getValue();
        if (toastControl == null) {
            return;
        }

        toastControl.renderToasts(GraphicsMatrixStack.of(guiGraphics), ci);
    }

    @Inject(method = "method_1999", at = @At("HEAD"), cancellable = true)
    public void feather$rvz(class_368 toast, CallbackInfo ci) {
        ToastControlModule toastControl = feather$hen.getValue();
        if (toastControl == null) {
            return;
        }

        toastControl.queueToast(toast, ci);
    }

    /**
     * A value the module sets on cir becomes method_1997's result of type T, replacing the vanilla
     * lookup.
     */
    @Inject(method = "method_1997", at = @At("HEAD"), cancellable = true)
    public <T extends class_368> void feather$lay(Class<? extends T> clazz, Object object, CallbackInfoReturnable<T> cir) {
        ToastControlModule toastControl = feather$hen.getValue();
        if (toastControl == null) {
            return;
        }

        toastControl.findToast(clazz, object, cir);
    }

    @Inject(method = "method_2000", at = @At("HEAD"))
    public void feather$xdt(CallbackInfo ci) {
        ToastControlModule toastControl = feather$hen.getValue();
        if (toastControl == null) {
            return;
        }

        toastControl.clearToasts();
    }
}
