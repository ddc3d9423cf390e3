/*
 * Applies a model transform from PlayerModelModule around the submit method of class_979, for
 * living entities only and only when adjustModel is set. At HEAD it pushes ErrorGuard's pose stack
 * and then its matrix, calls applyModelTransform with the entity and the partial ticks from the
 * render state, and records the push in matrixPushed. At RETURN the flag is cleared and the two
 * are popped in reverse order.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.feather.GuiceServices;
import net.selvotro.feather.PlayerModelModule;
import net.selvotro.feather.ErrorGuard;
import net.selvotro.feather.RenderStateAccess;
import net.minecraft.class_10034;
import net.minecraft.class_11659;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_583;
import net.minecraft.class_979;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_979.class)
public abstract class HumanoidRenderMixin<S extends class_10034, M extends class_583<S>> extends class_3887<S, M> {

  @Unique
  private static final Provider<PlayerModelModule> renderModule = GuiceServices.getProvider(
      PlayerModelModule.class
  );

  public HumanoidRenderMixin(final class_3883<S, M> parent) {
    super(parent);
  }

  /**
   * Per-instance flag that ties the RETURN pop to a HEAD push; every submit call on the same layer
   * instance shares it.
   */
  @Unique
  private boolean matrixPushed = false;

  @Inject(method = "submit(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;ILnet/minecraft/client/renderer/entity/state/HumanoidRenderState;FF)V",
          at = @At("HEAD"))
  private void onSubmitHead(class_4587 matrices, class_11659 queue, int light, S state, float limbAngle, float limbDistance, CallbackInfo ci) {
    PlayerModelModule module = renderModule.get();
    if (module.isLoaded() && ((PlayerModelModule.PlayerModelSettings) module.getConfig()).adjustModel) {
      // The render state is cast to RenderStateAccess to reach the entity and partial ticks stored
      // on it.
      final RenderStateAccess entityState = ((RenderStateAccess) state);
      final class_1297 entity = entityState.feather$getEntity();
      // Non-living entities return before anything is pushed, so matrixPushed stays false and the
      // RETURN handler does nothing.
      if (!(entity instanceof class_1309)) return;
      ErrorGuard.pushPoseStack(matrices);
      ErrorGuard.pushMatrix();
      module.applyModelTransform(((class_1309) entity), entityState.feather$getPartialTicks());
      matrixPushed = true;

    }
  }


  @Inject(method = "submit(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;ILnet/minecraft/client/renderer/entity/state/HumanoidRenderState;FF)V",
  at = @At("RETURN"))
  private void onSubmitReturn(CallbackInfo ci) {
    if (!matrixPushed) return;
    // Cleared before popping so the next submit starts from false.
    matrixPushed = false;
    ErrorGuard.popMatrix();
    ErrorGuard.popPoseStack();
  }
}
