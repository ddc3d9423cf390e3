/*
 * Lets the potion effects module suppress method_1765 of class_329 entirely. The head injection
 * cancels the call when the module exists, is enabled and has hideVanillaEffects set.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.PotionEffectsModule;
import net.selvotro.feather.ValueHolder;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(net.minecraft.class_329.class)
public class HudEffectsMixin {

    @Unique
    private static final ValueHolder<PotionEffectsModule> moduleHolder = ModuleRegistry2.lazy(
        PotionEffectsModule.class
    );

    /**
     * require and allow of 1 make mixin application fail unless exactly one injection point in
     * method_1765 is matched.
     */
    @Inject(
        method = "method_1765",
        at = @At("HEAD"),
        cancellable = true,
        require = 1,
        allow = 1
    )
    protected void cancelEffectsRender(CallbackInfo callbackInfo) {
        // A null getValue() or a false isEnabled3() leaves vanilla effect rendering in place.
        PotionEffectsModule module = moduleHolder.getValue();
        if (module == null || !module.isEnabled3()) {
            return;
        }
        PotionEffectsModule.PotionEffectsSettings data = module.getConfig();
        // Cancelling at HEAD skips the whole method body, so none of its drawing happens.
        if (data.hideVanillaEffects) {
            callbackInfo.cancel();
        }
    }


}
