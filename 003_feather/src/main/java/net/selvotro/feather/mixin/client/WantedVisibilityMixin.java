/*
 * Forces getWantedVisibility to return field_2209 whenever the graphics options module's
 * disableAdvancements option is set; otherwise the original method runs. The config is read on
 * each call, so a change to the option applies to the next query.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.GraphicsOptionsModule;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_367;
import net.minecraft.class_368;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_367.class)
public class WantedVisibilityMixin {

    @Unique
    private static final ValueHolder<GraphicsOptionsModule> visibilityFeature = ModuleRegistry2.lazy(GraphicsOptionsModule.class);

    @Inject(method = "getWantedVisibility", at = @At("HEAD"), cancellable = true)
    private void onGetWantedVisibility(CallbackInfoReturnable<class_368.class_369> callbackInfoReturnable) {
        GraphicsOptionsModule module = visibilityFeature.getValue();

        if (!module.getConfig().disableAdvancements) {
            return;
        }

        // Setting a return value on a cancellable callback also cancels it, so the original body
        // does not run.
        callbackInfoReturnable.setReturnValue(class_368.class_369.field_2209);
    }

}
