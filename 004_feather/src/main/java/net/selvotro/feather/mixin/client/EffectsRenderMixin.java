/*
 * Cancels renderEffects of class_485 at its head when the EffectIdResolver element is present and
 * loaded and its settings have hideEffects set; otherwise the method runs unchanged.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ElementSupplier;
import net.selvotro.feather.ElementRegistry;
import net.selvotro.feather.EffectIdResolver;
import net.minecraft.class_485;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_485.class)
public abstract class EffectsRenderMixin {
  @Unique
  private static final ElementSupplier<EffectIdResolver> effectsModule = ElementRegistry.lazyOf(
      EffectIdResolver.class
  );

  /**
   * A require and allow of 1 make the injection fail unless exactly one HEAD target is found.
   */
  @Inject(
      method = "renderEffects",
      at = @At("HEAD"),
      cancellable = true,
      require = 1,
      allow = 1
  )
  private void cancelEffectsRender(CallbackInfo ci) {
    EffectIdResolver effects = effectsModule.get();
    // The null check covers the supplier returning no element; the cast assumes the context is an
    // EffectsSettings.
    if (effects != null && effects.isLoaded() && ((EffectIdResolver.EffectsSettings) effects.getContext()).hideEffects) {
      ci.cancel();
    }
  }
}
