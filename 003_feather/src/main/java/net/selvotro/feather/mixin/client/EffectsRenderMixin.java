/*
 * When PotionEffectsModule is enabled and its hideInventoryStatus option is set, class_485's
 * renderEffects is cancelled at its head, so none of that method's drawing runs; a null module
 * leaves rendering untouched.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.PotionEffectsModule;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_332;
import net.minecraft.class_485;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_485.class)
public abstract class EffectsRenderMixin {

    @Unique
    private static final ValueHolder<PotionEffectsModule> effectsConfig = ModuleRegistry2.lazy(PotionEffectsModule.class);

    /**
     * require = 1 and allow = 1 make the mixin fail to apply unless this HEAD injection matches
     * exactly once.
     */
    @Inject(
            method = "renderEffects",
            at = @At("HEAD"),
            cancellable = true,
            require = 1,
            allow = 1
    )
    private void cancelEffects(class_332 context, int mouseX, int mouseY, CallbackInfo ci) {
        PotionEffectsModule x = effectsConfig.getValue();
        if (x != null) {
            if (x.isEnabled3() && x.getConfig().hideInventoryStatus) {
                ci.cancel();
            }
        }
    }
}
