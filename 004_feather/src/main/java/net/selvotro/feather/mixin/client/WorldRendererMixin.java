/*
 * Registers every PoseStack created with new inside method_62214 of class_761 with ErrorGuard, and
 * clears all registered pose stacks when that method returns.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.selvotro.feather.ErrorGuard;
import net.minecraft.class_4587;
import net.minecraft.class_761;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_761.class)
public class WorldRendererMixin {

  @WrapOperation(
      method = "method_62214",
      at = @At(
          value = "NEW",
          target = "()Lcom/mojang/blaze3d/vertex/PoseStack;"
      )
  )
  private class_4587 wrapNewPoseStack(Operation<class_4587> original) {
    class_4587 stack = original.call();
    ErrorGuard.pushPoseStack(stack);
    return stack;
  }

  @Inject(
      method = "method_62214",
      at = @At("RETURN")
  )
  private void onWorldRenderEnd(CallbackInfo ci) {
      // Clearing at RETURN drops the stacks registered during this call, so none carry into the
      // next call.
      ErrorGuard.clearPoseStacks();
  }
}
