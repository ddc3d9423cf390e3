/*
 * Hands the render, add, lookup and clear entry points to ToastControl at their heads. The first
 * three pass along their callback, so ToastControl can cancel the vanilla code or, for getToast,
 * set a return value. The clear hook cannot be cancelled, so clearToasts runs and the vanilla
 * clear follows.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ToastControl;
import net.selvotro.feather.ComponentRegistry2;
import net.selvotro.feather.Provider2;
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
public class ToastMixin {

    @Unique
    private static final Provider2<ToastControl> toastHandle = ComponentRegistry2.lazyProvider(ToastControl.class);

    @Inject(method = "render", at = @At("HEAD"), cancellable = true)
    public void onRender(class_332 guiGraphics, CallbackInfo ci) {
        toastHandle.provide().renderToasts(ci);
    }

    @Inject(method = "addToast", at = @At("HEAD"), cancellable = true)
    public void onAddToast(class_368 toast, CallbackInfo ci) {
        toastHandle.provide().addToast(toast, ci);
    }

    @Inject(method = "getToast", at = @At("HEAD"), cancellable = true)
    public <T extends class_368> void onGetToast(Class<? extends T> toast, Object token, CallbackInfoReturnable<T> ci) {
        toastHandle.provide().getToast(toast, token, ci);
    }

    @Inject(method = "clear", at = @At("HEAD"))
    public void onClear(CallbackInfo ci) {
        toastHandle.provide().clearToasts();
    }
}
