/*
 * Skips method_1765 of class_329 entirely when PotionEffectsModule is enabled and either
 * hideVanillaEffects is set or displayStyle equals CommonTermSource.VANILLA.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.CommonTermSource;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ValueHolder;
import net.selvotro.feather.PotionEffectsModule;
import net.minecraft.class_329;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_329.class)
public class PotionEffectsHudMixin {

    @Unique
    private static final ValueHolder<PotionEffectsModule> potionEffectsHolder =
            ModuleRegistry2.lazy(PotionEffectsModule.class);

    /**
     * require = 1 together with allow = 1 makes loading fail unless exactly one injection point is
     * matched.
     */
    @Inject(
            method = "method_1765",
            at = @At("HEAD"),
            cancellable = true,
            require = 1,
            allow = 1
    )
    protected void cancelVanillaPotionEffects(CallbackInfo ci) {
        PotionEffectsModule potionEffects = potionEffectsHolder.getValue();

        // If the module is absent or disabled, this returns before cancel, so the original method
        // runs.
        if (potionEffects == null || !potionEffects.isEnabled3()) return;

        PotionEffectsModule.PotionEffectsSettings config = potionEffects.getConfig();
        if (config.hideVanillaEffects || config.displayStyle == CommonTermSource.VANILLA) {
            ci.cancel();
        }
    }

}
