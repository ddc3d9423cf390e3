/*
 * Hides the HUD's own effect icons when the potion effects module asks for it, by cancelling
 * renderEffects at its head.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.PotionEffectsModule;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_329;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_329.class)
public class InGameHudEffectsMixin  {
    @Unique
    private static final ValueHolder<PotionEffectsModule> effectsFeature =
            ModuleRegistry2.lazy(PotionEffectsModule.class);

    /**
     * allow = 1 and require = 1 make loading fail unless exactly one injection point matches.
     */
    @Inject(method = "renderEffects", at = @At("HEAD"), cancellable = true, allow = 1, require = 1)
    protected void cancelEffectsRender(CallbackInfo ci) {
        PotionEffectsModule m = effectsFeature.getValue();
        // The render is cancelled only when the module resolves, is enabled and hideVanillaEffects
        // is set. A null module leaves it untouched, and getConfig must return
        // PotionEffectsSettings for the cast to hold.
        if (m != null && m.isEnabled3() && ((PotionEffectsModule.PotionEffectsSettings) m.getConfig()).hideVanillaEffects) {
            ci.cancel();
        }
    }
}
