/*
 * Answers five boolean queries on class_1297 from a shadow player context's local player instead
 * of the entity itself. Each handler looks up the context with PlayerContextRegistry.getForEntity.
 * A null result lets the original method run unchanged. Otherwise a capability check runs first,
 * and then the forwarded value is set as the return value, which ends the original call. The three
 * fluid queries require WORLD_COLLISION_READ, while method_5681 and method_5765 require
 * PLAYER_READ.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.PlayerContextRegistry;
import net.selvotro.feather.ModPermission;
import net.selvotro.feather.ShadowPlayerContext;
import net.minecraft.class_1297;
import net.minecraft.class_3611;
import net.minecraft.class_6862;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1297.class)
public abstract class EntityFluidStateMixin {

    @Inject(method = "method_5771", at = @At("HEAD"), cancellable = true)
    private void forwardIsInLava(CallbackInfoReturnable<Boolean> cir) {
        // The cast goes through Object because the mixin class is not statically a class_1297,
        // though at runtime this is the target instance.
        ShadowPlayerContext context = PlayerContextRegistry.getForEntity((class_1297) (Object) this);

        if (context == null) {
            return;
        }

        // The check comes before forwarding. If requireCapability throws, the exception leaves the
        // original method and no value is substituted.
        context.requireCapability(
            ModPermission.WORLD_COLLISION_READ,
            "Entity.isInLava"
        );

        // Calling setReturnValue in this cancellable HEAD injection skips the original body, so
        // for registered entities their own fluid state is never consulted.
        cir.setReturnValue(context.getLocalPlayer().method_5771());
    }

    @Inject(method = "method_5799", at = @At("HEAD"), cancellable = true)
    private void forwardIsInWater(CallbackInfoReturnable<Boolean> cir) {
        ShadowPlayerContext context = PlayerContextRegistry.getForEntity((class_1297) (Object) this);

        if (context == null) {
            return;
        }

        context.requireCapability(
            ModPermission.WORLD_COLLISION_READ,
            "Entity.isInWater"
        );

        cir.setReturnValue(context.getLocalPlayer().method_5799());
    }

    @Inject(method = "method_5681", at = @At("HEAD"), cancellable = true)
    private void forwardIsSwimming(CallbackInfoReturnable<Boolean> cir) {
        ShadowPlayerContext context = PlayerContextRegistry.getForEntity((class_1297) (Object) this);

        if (context == null) {
            return;
        }

        // Unlike the fluid checks, method_5681 and method_5765 are gated on PLAYER_READ.
        context.requireCapability(
            ModPermission.PLAYER_READ,
            "Entity.isSwimming"
        );

        cir.setReturnValue(context.getLocalPlayer().method_5681());
    }

    @Inject(method = "method_5765", at = @At("HEAD"), cancellable = true)
    private void forwardIsPassenger(CallbackInfoReturnable<Boolean> cir) {
        ShadowPlayerContext context = PlayerContextRegistry.getForEntity((class_1297) (Object) this);

        if (context == null) {
            return;
        }

        context.requireCapability(
            ModPermission.PLAYER_READ,
            "Entity.isPassenger"
        );

        cir.setReturnValue(context.getLocalPlayer().method_5765());
    }

    @Inject(method = "method_5777", at = @At("HEAD"), cancellable = true)
    private void forwardIsEyeInFluid(
        class_6862<class_3611> fluidTag,
        CallbackInfoReturnable<Boolean> cir
    ) {
        ShadowPlayerContext context = PlayerContextRegistry.getForEntity((class_1297) (Object) this);

        if (context == null) {
            return;
        }

        context.requireCapability(
            ModPermission.WORLD_COLLISION_READ,
            "Entity.isEyeInFluid"
        );

        // The fluid tag is passed through unchanged, so the local player is tested against the
        // same tag the caller asked about.
        cir.setReturnValue(context.getLocalPlayer().method_5777(fluidTag));
    }
}
