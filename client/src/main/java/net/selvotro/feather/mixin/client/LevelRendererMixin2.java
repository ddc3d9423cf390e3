/*
 * Ties StatePools and name-tag links to class_761. The whole method_72917 call runs inside a
 * StatePools activate/deactivate pair. Within it, each class_10017 returned by method_72914 is
 * given the captured class_1297 through EntityAccess. method_3244 clears all pools at its head.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.sugar.Local;

import net.selvotro.feather.EntityAccess;
import net.selvotro.feather.StatePools;
import net.minecraft.class_10017;
import net.minecraft.class_11658;
import net.minecraft.class_1297;
import net.minecraft.class_4184;
import net.minecraft.class_4604;
import net.minecraft.class_638;
import net.minecraft.class_761;
import net.minecraft.class_9779;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_761.class)
public abstract class LevelRendererMixin2 {

    /**
     * Ensure that state pools are active while the wrapped render runs, and deactivate
     * them afterwards, even if rendering throws.
     *
     * @param original    The next handler in the pipeline (usually the vanilla implementation)
     */
    @WrapMethod(method = "method_72917")
    private void wrapRender(
        final class_4184 pCamera, final class_4604 pFrustum, final class_9779 pDeltaTracker,
        final class_11658 pCameraRenderState,
        final Operation<Void> original
    ) {
        // Activation comes before the original call, so StatePools is already active for every
        // method_72914 call handled below.
        StatePools.activate();
        try {
            original.call(pCamera, pFrustum, pDeltaTracker, pCameraRenderState);
        } finally {
            StatePools.deactivate();
        }
    }

    @ModifyExpressionValue(
        method = "method_72917",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/class_761;method_72914(Lnet/minecraft/class_1297;F)Lnet/minecraft/class_10017;"
        )
    )
    private class_10017 attachNameTagEntity(class_10017 state, @Local class_1297 entity) {
        // A null state is returned without a link. A non-null state must be castable to
        // EntityAccess, or the cast throws here.
        if (state != null) {
            ((EntityAccess) state).feather$setNameTagEntity(entity);
        }

        return state;
    }

    @Inject(method = "method_3244", at = @At("HEAD"))
    private void onSetLevel(@Nullable class_638 pLevel, CallbackInfo ci) {
        // This runs at the head of method_3244, before the original body, and also when the level
        // is null. The pools are therefore emptied every time a level is set.
        StatePools.clearAll();
    }

}
