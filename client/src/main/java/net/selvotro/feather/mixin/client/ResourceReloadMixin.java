/*
 * After method_14491 of class_1076 finishes, fetches LanguageSwitcher from the Bootstrapper
 * injector and calls applyLanguage. It does nothing when either the injector or that instance is
 * null. TAIL places the hook before the method's last return only.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.Bootstrapper;
import net.selvotro.feather.LanguageSwitcher;
import net.minecraft.class_1076;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1076.class)
public abstract class ResourceReloadMixin {

    @Inject(method = "method_14491", at = @At("TAIL"))
    public void applyLanguageAfterReload(CallbackInfo ci) {
        if (Bootstrapper.getInjector() != null && Bootstrapper.getInjector().getInstance(LanguageSwitcher.class) != null) {
            Bootstrapper.getInjector().getInstance(LanguageSwitcher.class).applyLanguage();
        }
    }

}
