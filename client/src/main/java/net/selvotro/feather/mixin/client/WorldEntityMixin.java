/*
 * Reports entities to EntityEvents as class_638 adds and removes them.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.EntityEvents;
import net.minecraft.class_1297;
import net.minecraft.class_638;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.LocalCapture;

@Mixin(class_638.class)
public class WorldEntityMixin {

  @Inject(method = "method_53875", at = @At("HEAD"))
  public void feather$onAddEntity(class_1297 entity, CallbackInfo ci) {
    // Runs at the head of method_53875, so listeners see the entity before the rest of that
    // method.
    EntityEvents.worldListeners.invoker().track(entity);
  }

  /**
   * CAPTURE_FAILSOFT skips this injector instead of failing when the locals do not match; entity
   * is the local captured just before method_31745 is called with removalReason.
   */
  @Inject(
          method = "method_2945", at = @At(
          value = "INVOKE",
          target = "Lnet/minecraft/class_1297;method_31745(Lnet/minecraft/class_1297$class_5529;)V"
  ), locals = LocalCapture.CAPTURE_FAILSOFT
  )
  public void feather$onRemoveEntity(int i, class_1297.class_5529 removalReason, CallbackInfo ci, class_1297 entity) {
    EntityEvents.playerListeners.invoker().track(entity);
  }
}
