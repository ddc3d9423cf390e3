/*
 * Routes two class_897 hooks to separately provided services. At the head of method_3926 the
 * NametagRenderer's batch collector is reset and the class_10017 argument is collected. At the
 * head of method_3921 the NametagsModule is given the callback so it can settle the result. Both
 * providers are looked up through GuiceServices when this class loads, and get() is called on each
 * use.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.sugar.Local;

import net.selvotro.feather.GuiceServices;
import net.selvotro.feather.NametagsModule;
import net.selvotro.feather.NametagRenderer;
import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_10017;
import net.minecraft.class_1297;
import net.minecraft.class_897;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = class_897.class, priority = 1001)
public abstract class NameTagRendererMixin<T extends class_1297, S extends class_10017>  {

    @Unique
    private static final Provider<NametagsModule> nameVisibilityProvider = GuiceServices.getProvider(NametagsModule.class);

    @Unique
    private static final Provider<NametagRenderer> nameTagRendererProvider = GuiceServices.getProvider(NametagRenderer.class);

    @Inject(method = "method_3926", at = @At("HEAD"))
    private void onSubmitNameTag(CallbackInfo ci, @Local(argsOnly = true) class_10017 renderState) {
        // The collector is reset before the new render state is collected; swapping the two calls
        // would reset right after collecting.
        nameTagRendererProvider.get().getBatchCollector().reset();
        nameTagRendererProvider.get().collectRenderState(renderState);
    }

    /**
     * Lets the {@link NametagsModule} decide whether the entity name is shown.
     */
    @Inject(method = "method_3921", at = @At("HEAD"), cancellable = true)
    private void onShouldShowName(class_1297 entity, double d, CallbackInfoReturnable<Boolean> cir) {
        // The hook is cancellable, so onShouldRender can set method_3921's result through cir; if
        // it leaves cir alone, the original method runs.
        nameVisibilityProvider.get().onShouldRender(entity, cir);
    }

}
