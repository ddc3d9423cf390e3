/*
 * Calls LanguageChangeHandler.checkLanguage after method_14491 on class_1076 completes, which is
 * selected by its full descriptor taking a class_3300. The handler comes from the Guice injector
 * in GuiceServices, and the hook does nothing while the injector or the handler instance is null.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.LanguageChangeHandler;
import net.selvotro.feather.GuiceServices;
import net.minecraft.class_1076;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1076.class)
public abstract class LanguageManagerMixin {
    @Inject(method = { "Lnet/minecraft/class_1076;method_14491(Lnet/minecraft/class_3300;)V" }, at = { @At("TAIL") })
    public void onResourceManagerReload2(final CallbackInfo ci) {
        // getInjector and getInstance are called again on the next line, so both must keep
        // returning the same non-null objects between calls.
        if (GuiceServices.ServiceInjectors.getInjector() == null || GuiceServices.ServiceInjectors.getInjector().getInstance(LanguageChangeHandler.class) == null) {
            return;
        }
        (GuiceServices.ServiceInjectors.getInjector().getInstance(LanguageChangeHandler.class)).checkLanguage();
    }
}
