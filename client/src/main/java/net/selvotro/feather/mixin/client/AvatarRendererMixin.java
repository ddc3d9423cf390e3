/*
 * Runs at the start of method_4177 on every call. It cancels that call when the render state's
 * entity is a PlayerAccessor and CosmeticLayerRenderer2 reports a non-null cloak for it. In every
 * other case the method runs unchanged.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.sugar.Local;

import net.selvotro.feather.CosmeticLayerRenderer2;
import net.selvotro.feather.EntityAccess;
import net.selvotro.feather.GuiceServices;
import net.selvotro.feather.PlayerAccessor;
import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_10055;
import net.minecraft.class_1297;
import net.minecraft.class_972;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Cancels method_4177 for players that have a cloak from CosmeticLayerRenderer2. Players without one
 * keep the vanilla path.
 */
@Mixin(class_972.class)
public class AvatarRendererMixin {

    /**
     * Resolved once per mixed-in instance, while get() is called again on every render check.
     */
    @Unique
    private final Provider<CosmeticLayerRenderer2> cosmeticRenderer = GuiceServices.getProvider(CosmeticLayerRenderer2.class);

    @Inject(method = "method_4177(Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;ILnet/minecraft/class_10055;FF)V", at = @At("HEAD"), cancellable = true)
    private void cancelForEntity(CallbackInfo ci, @Local(argsOnly = true) class_10055 avatarRenderState) {
        // The cast requires the render state to implement EntityAccess. The entity it returns may
        // be null, and the instanceof test below treats null as a non-player.
        class_1297 entity = ((EntityAccess) avatarRenderState).feather$getEntity();
        // The instanceof test comes first, so getCloak is only asked about player entities.
        if (entity instanceof PlayerAccessor
                && cosmeticRenderer.get().getCloak(entity) != null) {
            ci.cancel();
        }
    }
}
