/*
 * Wraps the first method_62100 call in method_73000 so that only the model whose render state
 * belongs to MobOverlay's target mob is drawn with an altered tint. The entity is recovered by
 * casting a class_10017 state to EntityAccess. A match sets mobOverlayEnabled and poseStack on the
 * module before the original call and clears the flag after it, so the flag is true only while
 * that one model is submitted.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.selvotro.feather.EntityAccess;
import net.selvotro.feather.MobOverlay;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.IrisCompat;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_10017;
import net.minecraft.class_11661;
import net.minecraft.class_11683;
import net.minecraft.class_1297;
import net.minecraft.class_3879;
import net.minecraft.class_4587;
import net.minecraft.class_4588;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Draws the mob overlay through the main entity render pipeline by tinting the
 * target mob's model when it is submitted.
 */
@Mixin(class_11683.class)
public class MobOverlayMixin {
    @Shadow
    @Final
    private class_4587 field_61827;

    @Unique
    private static final ValueHolder<MobOverlay> mobOverlayHolder = ModuleRegistry2.lazy(MobOverlay.class);

    @WrapOperation(method = "method_73000", at = @At(ordinal = 0, value = "INVOKE", target = "Lnet/minecraft/class_3879;method_62100(Lnet/minecraft/class_4587;Lnet/minecraft/class_4588;III)V"))
    private void applyMobOverlay(class_3879<?> model, class_4587 poseStack, class_4588 vertexConsumer, int lightCoords, int overlayCoords, int tintedColor, Operation<Void> original,
                                 @Local(argsOnly = true) class_11661.class_11670<?> modelSubmit
    ) {
        MobOverlay mobOverlay = mobOverlayHolder.getValue();
        boolean shouldOverlay = false;
        // No tint is applied during an Iris shadow pass, and the module is left untouched when it
        // is missing or disabled.
        if (mobOverlay != null && mobOverlay.isEnabled() && !IrisCompat.IrisApiBridge.isRenderingShadowPass()) {
            Object state = modelSubmit.comp_4506();
            if (state instanceof class_10017) {
                EntityAccess access = (EntityAccess) state;
                class_1297 entity = access.feather$getEntity();
                if (entity != null && entity.equals(mobOverlay.getTargetMob())) {
                    shouldOverlay = true;
                    mobOverlay.ensureBuilder();
                    mobOverlay.mobOverlayEnabled = true;
                    // The stored pose stack is the shadowed field_61827, not the poseStack
                    // argument of the wrapped call.
                    mobOverlay.poseStack = field_61827;
                }
            }
        }

        if (shouldOverlay) {
            tintedColor = mobOverlay.applyOverlayTint(tintedColor);
        }

        // The original call always runs, with the tinted colour only for the target; any other
        // state type or entity gets the colour unchanged.
        original.call(model, poseStack, vertexConsumer, lightCoords, overlayCoords, tintedColor);

        if (shouldOverlay) {
            mobOverlay.mobOverlayEnabled = false;
        }
    }
}
