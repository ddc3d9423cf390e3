/*
 * Skips class_979's method_17161 entirely when ElytraModule reports that the entity behind the
 * render state has a cosmetic. The entity is read through the EntityAccess view of the render
 * state and passed to hasCosmetic.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.sugar.Local;

import net.selvotro.feather.ElytraModule;
import net.selvotro.feather.EntityAccess;
import net.selvotro.feather.GuiceServices;
import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_10034;
import net.minecraft.class_1297;
import net.minecraft.class_583;
import net.minecraft.class_979;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_979.class)
public class HumanoidRenderStateMixin <S extends class_10034, M extends class_583<S>> {

    @Unique
    private static final Provider<ElytraModule> elytraProvider = GuiceServices.getProvider(ElytraModule.class);

    @Inject(
            method = "method_17161(Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;ILnet/minecraft/class_10034;FF)V",
            at = @At("HEAD"),
            cancellable = true
    )
    private void skipElytraRender(CallbackInfo ci, @Local(argsOnly = true) S humanoidRenderState) {
        class_1297 entity = ((EntityAccess)humanoidRenderState).feather$getEntity();
        if (elytraProvider.get().hasCosmetic(entity)) {
            // The cancel happens at HEAD, so the ElytraLayerMixin hook later in this method, after
            // method_22903, does not run for that call either.
            ci.cancel();
        }
    }

}
