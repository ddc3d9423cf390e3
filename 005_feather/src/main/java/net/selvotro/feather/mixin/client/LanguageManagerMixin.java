/*
 * Forwards the end of the language manager's resource reload to the LanguageListener registered in
 * ServiceLocator. It does nothing when no locator or no listener is available.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.LanguageListener;
import net.selvotro.feather.ServiceLocator;
import net.minecraft.class_1076;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1076.class)
public abstract class LanguageManagerMixin {

    @Inject(
            method = "Lnet/minecraft/client/resources/language/LanguageManager;onResourceManagerReload(Lnet/minecraft/server/packs/resources/ResourceManager;)V",
            at = @At(value = "TAIL")
    )
    public void onResourceReload(CallbackInfo ci) {
        // Both null checks let a reload that runs before a locator or listener exists pass without
        // error. The listener lookup is repeated for the call below.
        if (ServiceLocator.current() == null) return;
        if (ServiceLocator.current().getInstance(LanguageListener.class) == null) return;
        ((LanguageListener)ServiceLocator.current().getInstance(LanguageListener.class)).onLanguageReload();
    }
}
