/*
 * Fires the onReload listener of ReloadListener.reloadEvent each time method_36562 on class_6360
 * reaches its end, with no condition.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ReloadListener;
import net.minecraft.class_6360;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_6360.class)
public class ResourceReloadMixin2 {

    @Inject(method = "method_36562", at = @At("TAIL"))
    public void feather$wtx(CallbackInfo ci) {
        ReloadListener.reloadEvent.getListener().onReload();
    }
}
