/*
 * Forwards four entry points of class_374 (render, addToast, getToast and clear) to FeatureConfig
 * at HEAD, passing along the callback objects so FeatureConfig decides whether to cancel or supply
 * a result. The first three are cancellable. The clear hook cannot cancel and only notifies.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.FeatureConfig;
import net.selvotro.feather.LazyInstance;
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
public class ToastComponentHooks {

    /**
     * Created once through LazyInstance and shared by all instances of the target.
     */
    @Unique
    private static final LazyInstance<FeatureConfig> configProvider = LazyInstance.of(FeatureConfig.class);

    @Inject(method = "render", at = @At("HEAD"), cancellable = true)
    public void onToastRender(class_332 graphics, CallbackInfo ci) {
        configProvider.get().onRender(ci);
    }

    @Inject(method = "addToast", at = @At("HEAD"), cancellable = true)
    public void onAddToast(class_368 toast, CallbackInfo ci) {
        configProvider.get().onAdd(toast, ci);
    }

    /**
     * If FeatureConfig sets a value on cir, the lookup is cancelled and that value is returned to
     * the caller in place of the game's result.
     */
    @Inject(method = "getToast", at = @At("HEAD"), cancellable = true)
    public <T extends class_368> void onGetToast(Class<? extends T> type, Object token, CallbackInfoReturnable<T> cir) {
        configProvider.get().onGet(type, token, cir);
    }

    @Inject(method = "clear", at = @At("HEAD"))
    public void onClear(CallbackInfo ci) {
        configProvider.get().onClear();
    }
}
