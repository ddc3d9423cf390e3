/*
 * Skips class_485.method_2477 entirely when the potion effects module is loaded, enabled and has
 * hideInventoryStatus set.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.PotionEffectsModule;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_485;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_485.class)
public abstract class CancelPotionEffectScreenMixin {

    @Unique
    private static final ValueHolder<PotionEffectsModule> potionEffectsHolder = ModuleRegistry2.lazy(PotionEffectsModule.class);

    /**
     * With require = 1 and allow = 1, Mixin fails unless exactly one HEAD injection point is
     * found.
     */
    @Inject(method = "method_2477", at = @At("HEAD"), cancellable = true, require = 1, allow = 1)
    private void cancelEffectsRender(CallbackInfo ci) {
        PotionEffectsModule potionEffects = potionEffectsHolder.getValue();
        // If the module is missing, the original method runs.
        if(potionEffects == null) return;

        // Both conditions must hold, so an enabled module with hideInventoryStatus off still lets
        // the effects draw.
        if(potionEffects.isEnabled3() && potionEffects.getConfig().hideInventoryStatus) {
            ci.cancel();
        }
    }

}
