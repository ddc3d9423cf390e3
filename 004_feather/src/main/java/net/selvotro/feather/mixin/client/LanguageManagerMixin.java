/*
 * After the language manager finishes reloading resources, asks LanguageChangeHandler to check
 * whether the language changed. The injector and the handler are each checked for null first, so a
 * reload before the injector exists, or with no handler, does nothing. The handler is looked up
 * twice.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.LanguageChangeHandler;
import net.selvotro.feather.Bootstrap2;
import net.minecraft.class_1076;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1076.class)
public abstract class LanguageManagerMixin {
    /**
     * Runs after the base implementation of onResourceManagerReload(ResourceManager).
     */
    @Inject(method = "Lnet/minecraft/client/resources/language/LanguageManager;onResourceManagerReload(Lnet/minecraft/server/packs/resources/ResourceManager;)V", at = @At("TAIL"))
    public void onLanguageReloaded(CallbackInfo call) {
        if (Bootstrap2.getInjector() != null && Bootstrap2.getInjector().getInstance(LanguageChangeHandler.class) != null)
            Bootstrap2.getInjector().getInstance(LanguageChangeHandler.class).checkLanguageChange();
    }
}
